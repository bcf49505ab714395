/*
 * Car model type with an int id and a name; toString returns the name.
 */
package com.talvitix.checkup.models;

public class tblCarModelTypes{
	public int id;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
