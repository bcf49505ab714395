/*
 * Service provider record with contact, address, GPS coordinates, opening hours by day group and a
 * distance, all held as strings.
 */
package com.talvitix.checkup.objects;

public class ServiceProvider {

    public String id;
    public String Manager_Name;
    public String Manager_EMail;
    public String GPS_Long;
    public String GPS_Lat;
    public String Service_Address;
    public String Service_City;
    public String Telephone_Number;
    public String Open_Time_Sunday_Thursday;
    public String Open_Time_Friday;
    public String Open_Time_Saturday;
    public String Open_Time_holoday;
    public String Service_Type;
    public String Service_name;
    public String DistanceCalc;
}
