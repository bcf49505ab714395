/*
 * Pairs a license type title with a checked flag for selection.
 */
package com.talvitix.checkup.objects;

public class LicenseTypeItem {
    public String title;
    public boolean checked;
}
