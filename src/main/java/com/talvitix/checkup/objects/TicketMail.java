/*
 * Plain holder pairing a ticket id and location ids with an email address.
 */
package com.talvitix.checkup.objects;

public class TicketMail {
    public String Id;
    public String CityID;
    public String RegionID;
    public String IconFromApp;
    public String CountryID;
    public String EmailAddress;
}
