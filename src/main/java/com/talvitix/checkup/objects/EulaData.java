/*
 * Holds one boolean, refuse, which stays false unless set.
 */
package com.talvitix.checkup.objects;

public class EulaData {

    public boolean refuse;


}
