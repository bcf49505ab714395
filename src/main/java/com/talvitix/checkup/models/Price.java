/*
 * Priced item with an id, name, description, active flag, float price and int type; toString
 * returns the name.
 */
package com.talvitix.checkup.models;

public class Price
{
	public int id;
	public String Name;
	public String Description;
	public boolean active;
	public float Price;
	public int Type;

	@Override
	public String toString()
	{
		return Name;
	}
}
