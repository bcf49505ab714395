/*
 * Listener pair for spinner open and close events, neither taking any arguments.
 */
package com.talvitix.checkup.interfaces;

public interface OnSpinnerEventsListener {

    void onSpinnerOpened();

    void onSpinnerClosed();

}
