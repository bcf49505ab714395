/*
 * Search input: coordinates as strings, a service type and a city.
 */
package com.talvitix.checkup.objects;

public class SearchNavigateData {

    public String lan;
    public String lng;
    public String serviceType;
    public String city;
}
