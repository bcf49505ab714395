/*
 * Pairs a numeric ticket id with a new care date string.
 */
package com.talvitix.checkup.objects;

public class TicketUpdate {
    public String CareDate;
    public int TicketID;
}
