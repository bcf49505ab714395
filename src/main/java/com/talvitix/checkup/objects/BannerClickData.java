/*
 * Carries the ID of a clicked banner as one integer field.
 */
package com.talvitix.checkup.objects;

public class BannerClickData {
    public int BannerID;
}
