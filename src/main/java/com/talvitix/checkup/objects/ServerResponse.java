/*
 * Server reply with an integer Code, a Message and Data as a string.
 */
package com.talvitix.checkup.objects;

public class ServerResponse {

    public int Code;
    public String Message;
    public String Data;
}
