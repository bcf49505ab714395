/*
 * Service provider type with a string id and name, plus the City list in
 * serviceProvidersTireShop_city; toString returns the name.
 */
package com.talvitix.checkup.models;

import java.util.List;

public class ServiceProviderTypeWithCity {
	
	public String name;
	public String id;
	public List<City> serviceProvidersTireShop_city;
	
	@Override
	public String toString() {
		return name;
	}
}
