/*
 * Wraps a list of manufacturers, each carrying its model types, under the field ManufacturerBrand.
 */
package com.talvitix.checkup.models;

import java.util.List;

public class ManufactureList {
	
	public List<ManufactureWithModels> ManufacturerBrand;

}
