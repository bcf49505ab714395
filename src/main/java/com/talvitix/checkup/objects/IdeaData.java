/*
 * Carries the subject and message text of an idea.
 */
package com.talvitix.checkup.objects;

public class IdeaData {

    public String Message;
    public String Subject;

}
