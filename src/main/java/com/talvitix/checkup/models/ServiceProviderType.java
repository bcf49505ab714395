/*
 * Pairs a service provider type's string id with its name; toString returns only the name.
 */
package com.talvitix.checkup.models;

public class ServiceProviderType {

	public String name;
	public String id;
	
	@Override
	public String toString() {
		return name;
	}
}
