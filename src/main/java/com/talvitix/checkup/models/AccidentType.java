/*
 * Holds an accident type's string id and name; toString returns only the name.
 */
package com.talvitix.checkup.models;

public class AccidentType {
	public String id;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
