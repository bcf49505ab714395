/*
 * A named phone entry whose number is a string, with int id and type fields.
 */
package com.talvitix.checkup.models;

public class Phone {
	
	public String name;
	public String phone;
	public int Id;
	public int type;

}
