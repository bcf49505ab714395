/*
 * Pairs an entitled flag with a text string, both public fields.
 */
package com.talvitix.checkup.objects;

public class CareEntitlementData {

    public boolean entitled;
    public String text;
}
