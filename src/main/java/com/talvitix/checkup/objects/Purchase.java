/*
 * Purchase record with name, price string, payment count and price list IDs.
 */
package com.talvitix.checkup.objects;

public class Purchase {
    public int id;
    public String name;
    public int userID;
    public String price;
    public int paymentsCount;
    public String priceListIDs;
}
