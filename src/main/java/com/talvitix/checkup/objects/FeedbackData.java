/*
 * Field bag for feedback: free-text answers, personal details, a ticket ID and rating fields of
 * mixed boolean, string and integer types.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.PersonalDetails;

public class FeedbackData {

    public String Answer_1_text;
    public String Answer_open_text;

    public PersonalDetails PersonalDetails;
    public String TicketId;
    public boolean Rating6;
    public boolean Rating7;
    public String Rating1;
    public String Rating2;
    public int Rating3 =0;
    public int Rating4 = 0;
    public int Rating5 = 0;

}
