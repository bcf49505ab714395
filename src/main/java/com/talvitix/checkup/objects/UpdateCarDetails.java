/*
 * Holds one car's details by carID: brand, model, year, licence number and expiry.
 */
package com.talvitix.checkup.objects;

public class UpdateCarDetails {

    public int carID;
    public int manufacturerBrandValueID;
    public int modelTypeID;
    public int productionYear;
    public String licenceNumber;
    public String licenseExpirationDate;
}
