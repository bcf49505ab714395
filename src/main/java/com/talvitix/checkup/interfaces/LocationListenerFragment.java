/*
 * Single-method callback through which a caller passes an updated Address object.
 */
package com.talvitix.checkup.interfaces;

import com.talvitix.checkup.objects.Address;

public interface LocationListenerFragment {

    void onAddressChanged(Address currentAddress);

}
