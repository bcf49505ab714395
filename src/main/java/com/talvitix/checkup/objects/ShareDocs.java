/*
 * Pairs an email string with an integer car ID.
 */
package com.talvitix.checkup.objects;

public class ShareDocs {
    public String email;
    public int carID;
}
