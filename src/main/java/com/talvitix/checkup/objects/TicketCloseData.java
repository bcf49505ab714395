/*
 * Groups the closing details for one ticket, keyed by TicketId: location as text and coordinates,
 * findings, details, summary, new status and time, all as strings.
 */
package com.talvitix.checkup.objects;

public class TicketCloseData {
    public String Location_lat;
    public String TicketId;
    public String Service_provider_Details;
    public String Location_long;
    public String Location;
    public String Service_provider_Findings;
    public String Service_provider_Summary_Report;
    public String User_Close_Details;
    public String Service_provider_Ticket_new_Status;
    public String Service_provider_time;
}
