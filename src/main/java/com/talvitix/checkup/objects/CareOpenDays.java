/*
 * Carries a license number and a city ID, both as strings.
 */
package com.talvitix.checkup.objects;

public class CareOpenDays {

    public String LicenseNumber;
    public String CityID;

}
