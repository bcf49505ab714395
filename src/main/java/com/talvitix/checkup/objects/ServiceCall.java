/*
 * Carries a call type number and a reason string.
 */
package com.talvitix.checkup.objects;

public class ServiceCall {

    public int callType;
    public String reason;
}
