/*
 * Holds CarID, KM and IconFromApp as three plain integer fields.
 */
package com.talvitix.checkup.objects;

public class CareEntitlement {

    public int CarID;
    public int KM;
    public int IconFromApp;
}
