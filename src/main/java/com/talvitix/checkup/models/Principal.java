/*
 * Pairs an int id with a name; toString returns only the name.
 */
package com.talvitix.checkup.models;

public class Principal {
	
	public int Id;
	public String Name;
	
	@Override
	public String toString() {
		return Name;
	}
	
}
