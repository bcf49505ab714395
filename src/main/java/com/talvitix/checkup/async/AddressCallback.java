/*
 * Callback that receives a resolved Address once a location lookup finishes.
 */
package com.talvitix.checkup.async;

import com.talvitix.checkup.objects.Address;

public interface AddressCallback {

    void gotLocation(Address address);
}
