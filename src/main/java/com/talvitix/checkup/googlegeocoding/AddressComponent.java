package com.talvitix.checkup.googlegeocoding;

import java.util.List;

/**
 * One part of a geocoded address, such as its locality, route or street number.
 */
public class AddressComponent {

    public String long_name;
    public String short_name;
    public List<String> types;

    public String getLong_name() {
        return long_name;
    }

    public List<String> getTypes() {
        return types;
    }
}
