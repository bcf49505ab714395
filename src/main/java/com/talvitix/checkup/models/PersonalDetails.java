/*
 * User profile record: names, ids, phone number with country code, access token, emails, licence
 * data, per-platform version strings, unread-message and open-ticket counts, and boolean flags for
 * each module.
 */
package com.talvitix.checkup.models;

public class PersonalDetails{
	public String firstName;
	public String lastName;
	public String Id;
	public String PhoneNumber_Country_Code;
	public String PhoneNumber;
	public String AccessToken;
	public String TransportionEmail;
	public String splash246text;
	public String IPhoneVersion;
	public String AndroidVersion;
	public String Email;
	public String ManagerEmail;
	public String BirthDay;
	public String userImage;
	/**
	 * Module flags default to false, so a module stays off unless its field is set true.
	 */
	public boolean CarModule;
	/**
	 * The counters are plain ints that default to zero.
	 */
	public int UnreadMessagesCount1;
	public int UnreadMessagesCount2;
	public String UserNumber;
	public String CompanyName;
	public boolean MyMessagesModule;
	public String PushToken;
	public String IdNumber;
	public String role;
	public String Kodan;
	public String DriverLicenseType;
	public String licenceImage;
	public String LicenseNumber;
	public String LicenseExpirationDate;
	public int OpenTicketCount;
	public boolean SafetyModule;
	public boolean ServiceProviderSafetyModule;
	public boolean BuildingModule;
	public boolean ServiceProviderBuildingModule;
	public boolean ServiceProviderCarModule;
}
