/*
 * Hazard report with location, title, description, suggestions, a resolved flag, a string rank and
 * company, region and site ids.
 */
package com.talvitix.checkup.models;

public class HazardReport {
    public String Location;
    public String Title;
    public String Description;
    public String Suggestions;

    // Hazard special stuff
    public boolean WasResolved;
    public String Rank;

    public int RegionId;
    public int SiteId;
    public int CompanyId;
}
