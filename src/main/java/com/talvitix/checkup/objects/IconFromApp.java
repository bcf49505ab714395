/*
 * Holds a single string id and nothing else.
 */
package com.talvitix.checkup.objects;

public class IconFromApp {
    public String id;
}
