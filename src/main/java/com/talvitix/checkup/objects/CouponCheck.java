/*
 * Carries a coupon code and price list IDs, both held as strings.
 */
package com.talvitix.checkup.objects;

public class CouponCheck {

    public String CouponCode;
    public String PriceListIDs;

}
