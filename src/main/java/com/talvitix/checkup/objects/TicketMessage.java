/*
 * Groups a ticket list with two message lists, their unread counts and an open-ticket count, with
 * the counts kept as strings.
 */
package com.talvitix.checkup.objects;

import java.util.List;

public class TicketMessage {
    public String UnreadMessagesCount1;
    public List<Ticket> tblTicket;
    public List<Message> tblMessage2;
    public List<Message> tblMessage1;
    public String UnreadMessagesCount2;
    public String OpenTicketCount;

}
