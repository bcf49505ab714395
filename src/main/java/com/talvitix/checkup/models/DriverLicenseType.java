/*
 * Pairs a driver licence type's string id with its name and does not override toString.
 */
package com.talvitix.checkup.models;

public class DriverLicenseType{
	public String id;
	public String name;
}
