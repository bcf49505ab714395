package com.talvitix.checkup.objects;

/**
 * Incident icon from the database
 */
public class IconFromAppItem {
    public int id;
    public String clientID;
    /**
     * parent and ticketTypeID are zero until assigned.
     */
    public int parent;
    public int ticketTypeID;
    public String name;
}
