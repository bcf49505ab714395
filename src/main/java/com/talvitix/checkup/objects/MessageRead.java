/*
 * Carries one message ID, as a string, and nothing else.
 */
package com.talvitix.checkup.objects;

public class MessageRead {

    public String messageID;
}
