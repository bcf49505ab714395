/*
 * Plain holder for an SMS verification request's phone, device, email, key and licence fields.
 */
package com.talvitix.checkup.objects;

public class SmsVerificationData {
    public String MobilePhone;
    public String DeviceId;
    public String DeviceType = "1";
    public String UserEmail;
    public String key = "";
    public String LicenseNumber;
}
