/*
 * Wraps a single city name, which toString returns unchanged.
 */
package com.talvitix.checkup.models;

public class City {
	
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
