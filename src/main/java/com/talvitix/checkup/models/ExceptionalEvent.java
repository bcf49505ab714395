/*
 * Field set for an exceptional event report: when and where it happened, damage, the involved and
 * extra parties, whether it was reported, and its company, region and site ids.
 */
package com.talvitix.checkup.models;

public class ExceptionalEvent{
	public String Address;
	public String DamageDescription;
	public String DamageLocation;
	public String DateEvent;
	public String Description;
	/**
	 * The type is kept both as this string and as the int EventTypeId.
	 */
	public String EventType;
	public String ExtraPartyCarNumber;
	public String ExtraPartyCompany;
	public String ExtraPartyName;
	public String InvolvedArbelNumber;
	public String InvolvedCarNumber;
	public String InvolvedName;
	public String ReportedTo;
	public boolean ReportedYN;
	public String Title;
	
	public int EventTypeId;
	public int RegionId;
    public int SiteId;
    public int CompanyId;

}
