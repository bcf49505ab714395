/*
 * Three-level tree in which a company holds regions and each region holds sites, every level with
 * an int id and a name that toString returns.
 */
package com.talvitix.checkup.models;

import java.util.List;

public class Company{
	/**
	 * No default list is created, so Regions and Sites stay null until assigned.
	 */
	public List<Region> Regions;
	public int Id;
	public String Name;

	public static class Region{
		public List<Site> Sites;
		public int Id;
		public String Name;
		
		@Override
		public String toString() {
			return Name;
		}
	}
	
	public static class Site{
		public int Id;
		public String Name;
		
		@Override
		public String toString() {
			return Name;
		}
	}

	@Override
	public String toString() {
		return Name;
	}
}
