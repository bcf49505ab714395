/*
 * Field set for an environmental event report: damage, fine, authority and fix details, plus the
 * company, region and site ids it belongs to. Flags end in YN, and all dates are held as strings.
 */
package com.talvitix.checkup.models;

public class EnvironmentEvent{
	public String AuthorityName;
	public boolean CourtYN;
	public int DamageDetailsId;
	public String DamageDescription;
	public String DamageLocation;
	public String DamageType;
	public String DateEvent;
	public int FineAmount;
	public String FineNumber;
	public boolean FineYN;
	public String FixActions;
	public String GeneralComments;
	public String PersonFined;
	public String ReportSource;
	public boolean ReportedToAuthorityYN;
	public String ReporterDetails;
	public String ResponsibleName;
	
	/**
	 * The type is stored both as this int id and as the EnvironmentEventType string, and the two
	 * are independent.
	 */
	public int EventTypeId;
	public String Title;
	public String Description;
	public int RegionId;
	public String EnvironmentEventType;
    public int ReportToId;
    public boolean SiteStoppedYN;
    public String ComplaintDescription;
    public String FixActionsComments;
    public int SiteId;
    public int CompanyId;
    public String Address;
    public String DateFix;
    public String FixStatus;
}
