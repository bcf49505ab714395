/*
 * Login request fields; DeviceType defaults to "1", appSourceID to "2", and smsVerification starts
 * as an empty string rather than null.
 */
package com.talvitix.checkup.objects;

public class LoginData {

    public String MobilePhone;
    public String LicenseNumber;
    public String DeviceId;
    public String DeviceType ="1";
    public String UserEmail;
    public String Kodan;
    public String smsVerification= "";



    /**
     * representing the app source ID
     */
    public String appSourceID = "2";
}
