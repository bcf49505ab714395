/*
 * Banner record with an int id and campaign type, a webpage URL and a media URL.
 */
package com.talvitix.checkup.models;

public class banners {

	public int id;
	public String webpageURL;
	public int campaignType;
	public String mediaURL1;

}
