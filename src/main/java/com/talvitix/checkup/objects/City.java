package com.talvitix.checkup.objects;

/**
 * Represents a city in the database
 */
public class City {

    /**
     * clientID is a String kept apart from the int id.
     */
    public String clientID;
    public int id;
    public int parentID;
    public String name;

}
