/*
 * Result of a coupon check: a validity flag, error text, a URL, a description and a float final
 * price.
 */
package com.talvitix.checkup.models;

public class CouponCheck {

    public boolean Valid;
    public String Error;
    public String URL;
    public String Description;
    public float FinalPrice;
}
