/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.talvitix.checkup.adapters;

public class HazardSpinnerAdapter {

}
