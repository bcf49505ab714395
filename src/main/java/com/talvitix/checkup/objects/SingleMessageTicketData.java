/*
 * Carries a message type and a message ID, both as strings.
 */
package com.talvitix.checkup.objects;

public class SingleMessageTicketData {
    public String msgType;
    public String msgID;
}
