package com.talvitix.checkup.googlegeocoding;

import java.util.List;

/**
 * The reverse-geocoding reply: its status and its results, best match first.
 */
public class GoogleAddressObject {

    public String status;
    public List<Result> results;

    public String getStatus() {
        return status;
    }

    public static class Result {

        public List<AddressComponent> address_components;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }
    }
}
