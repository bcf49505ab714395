/*
 * Pairs one Message with one Ticket under table-style field names.
 */
package com.talvitix.checkup.objects;

public class SingleTicketMessage {

    public Message tblMessage;
    public Ticket tblTicket;
}
