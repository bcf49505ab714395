/*
 * Wraps a list of Price items under a field that is also named PriceList.
 */
package com.talvitix.checkup.models;

import java.util.List;

public class PriceList {
	
	public List <Price> PriceList;

}
