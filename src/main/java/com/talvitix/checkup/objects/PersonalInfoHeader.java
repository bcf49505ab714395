/*
 * Header row model holding a single int type set by its constructor.
 */
package com.talvitix.checkup.objects;

public class PersonalInfoHeader {
    public int type;
    public PersonalInfoHeader(int type) {
        this.type = type;
    }
}
