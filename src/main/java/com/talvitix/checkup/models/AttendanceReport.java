/*
 * Plain data holder pairing an integer absence id with a location string, with no behavior.
 */
package com.talvitix.checkup.models;

public class AttendanceReport{
	public int AbsenceId;
	public String Location;
}
