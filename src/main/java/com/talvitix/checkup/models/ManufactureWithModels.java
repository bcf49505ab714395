/*
 * One manufacturer with an int id, a name and its list of tblCarModelTypes entries; toString
 * returns the name.
 */
package com.talvitix.checkup.models;

import java.util.List;

public class ManufactureWithModels{
	public int id;
	public String name;
	public List<tblCarModelTypes> tblCarModelTypes;
	
	@Override
	public String toString() {
		return name;
	}
}
