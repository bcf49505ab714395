/*
 * Single-method callback that receives a focus change as a boolean flag.
 */
package com.talvitix.checkup.interfaces;

public interface FocusChangedListenerFragment {

    void onFocusChanged(boolean hasFocus);

}
