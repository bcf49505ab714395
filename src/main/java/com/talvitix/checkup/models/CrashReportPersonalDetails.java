/*
 * One person's record inside a crash report, used for each of the four parties. It carries
 * contact, car, licence, insurance and several email fields.
 */
package com.talvitix.checkup.models;

public class CrashReportPersonalDetails {

    /**
     * The first nine strings start non-null, so they are never null unless reassigned, while every
     * field after DeviceType starts null or false.
     */
    public String firstName = "";
    public String lastName = "";
    public String UserNumber = "";
    public String PhoneNumber = "";
    public String CarNumber = "";
    public String IdNumber = "";
    /**
     * CarModel starts as a single space, not an empty string.
     */
    public String CarModel = " ";
    public String Id = "";
    /**
     * DeviceType starts as "1" rather than empty.
     */
    public String DeviceType = "1";
    public String CarType;
    public boolean IsCar;
    public String Address;
    public String AttendanceId;
    public String Email;
    public String Company;
    public String CarLicenseExpirationDate;
    public String CarServiceProviderBrandName;
    public String InsuranceExpirationDate;
    public String InsuranceNumber;
    public String InsuranceCompany;
    public String LicenseTypes;
    public boolean IsEnvironmentEvent;
    public boolean IsExceptionalEvent;
    public String CarAccidentLeasingCompanyEmail;
    public String CarAccidentPersonalEmail;
    public String More;
    public String PushToken;
    public String DeviceId;
    public boolean IsBusinessUser;
    public String LicenseNumber;
    public String LicenseExpirationDate;
    public boolean IsAttendance;
    public String PolicyNumber;
    public String CallCenterEmail;
    public String ContactPersonEmail;
    public String CarOfficerEmail;
    public boolean Is100;
    public boolean Is700;
}
