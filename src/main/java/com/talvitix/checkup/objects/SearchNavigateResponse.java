/*
 * Holds the list of ServiceProvider results under tblServiceProvidersTireShop.
 */
package com.talvitix.checkup.objects;

import java.util.List;

public class SearchNavigateResponse {

    public List<ServiceProvider> tblServiceProvidersTireShop;
}
