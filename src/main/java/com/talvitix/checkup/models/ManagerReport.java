/*
 * Manager report with an employee count, summary, tracking issue, names, email, location ids and a
 * list of entries, parcelable for passing between Android components. Each entry is itself
 * parcelable, but the report writes its whole entry list as one Gson JSON string and reads it back
 * with a TypeToken. Entries therefore travel under their JSON field names, not through the entry's
 * own writeToParcel. A newly built report starts with one blank entry.
 */
package com.talvitix.checkup.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvitix.checkup.utils.SingletonGson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManagerReport implements Parcelable {
	
	public int EmployeesNumber;
	public String Summary;
	public String TrackingIssue;
	public String Names;
	public String Email;
	public int RegionId;
	public int CompanyId;
	public int SiteId;
	public List<ManagerReportEntry> Entries;
	
	/**
	 * Seeds one blank entry so a fresh report's list is never empty; the Parcel constructor does
	 * not do this.
	 */
	public ManagerReport(){
		Entries = new ArrayList<ManagerReport.ManagerReportEntry>();
		Entries.add(new ManagerReportEntry());
	}
	
	/**
	 * One finding in the report, with a title, description, location, suggestions, certainty and
	 * resolved flags, and a principal id and name.
	 */
	public static class ManagerReportEntry implements Parcelable{
		
		public long entryId;
		public String Title;
		public boolean IsSure = true;
		public String Description;
		public boolean WasResolved = false;
		public String Location;
		public String Suggestions;
		public int PrincipalId;
		public String PrincipalName;
			
		/**
		 * Defaults are empty strings, a null PrincipalName, IsSure true and WasResolved false.
		 * entryId is the creation time in milliseconds, so two entries made in the same
		 * millisecond share an id.
		 */
		public ManagerReportEntry(){
			Location = "";
			Title = "";
			Description = "";
			Suggestions = "";
			PrincipalName = null;
			IsSure = true;
			WasResolved = false;
			entryId = System.currentTimeMillis();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Reads in exactly the order writeToParcel writes: two booleans as bytes, five strings,
		 * PrincipalId, then entryId.
		 */
		public ManagerReportEntry(Parcel in) {
			IsSure = in.readByte() != 0;
			WasResolved = in.readByte() != 0;
			Location = in.readString();
			Title = in.readString();
			Description = in.readString();
			Suggestions = in.readString();
			PrincipalName = in.readString();
			PrincipalId = in.readInt();
            entryId = in.readLong();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Each boolean is written as one byte of 1 or 0, and the reader treats any nonzero
			// byte as true.
			dest.writeByte((byte)(IsSure ? 1 : 0));
			dest.writeByte((byte)(WasResolved ? 1 : 0));
			dest.writeString(Location);
			dest.writeString(Title);
			dest.writeString(Description);
			dest.writeString(Suggestions);
			dest.writeString(PrincipalName);
			dest.writeInt(PrincipalId);
            dest.writeLong(entryId);
		}
		
		public static final Parcelable.Creator<ManagerReportEntry> CREATOR = new Parcelable.Creator<ManagerReportEntry>() {
			public ManagerReportEntry createFromParcel(Parcel in) {
				return new ManagerReportEntry(in);
			}

			public ManagerReportEntry[] newArray(int size) {
				return new ManagerReportEntry[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must mirror the Parcel constructor, including CompanyId before RegionId.
		dest.writeInt(EmployeesNumber);
		dest.writeString(Summary);
		dest.writeString(TrackingIssue);
		dest.writeString(Names);
		dest.writeString(Email);
		dest.writeInt(CompanyId);
		dest.writeInt(RegionId);
		dest.writeInt(SiteId);
        dest.writeString(SingletonGson.getInstance().toJson(Entries).toString());
	}
	
	public static final Parcelable.Creator<ManagerReport> CREATOR = new Parcelable.Creator<ManagerReport>() {
		public ManagerReport createFromParcel(Parcel in) {
			return new ManagerReport(in);
		}

		public ManagerReport[] newArray(int size) {
			return new ManagerReport[size];
		}
	};

	/**
	 * Unlike the no-arg constructor, this adds no blank entry; Entries holds exactly what the JSON
	 * contained.
	 */
	public ManagerReport(Parcel in) {
		EmployeesNumber = in.readInt();
		Summary = in.readString();
		TrackingIssue = in.readString();
		Names = in.readString();
		Email = in.readString();
		CompanyId = in.readInt();
		RegionId = in.readInt();
		SiteId = in.readInt();
		// The TypeToken keeps the element type, so Gson builds ManagerReportEntry objects rather
		// than generic maps.
		Type type = new TypeToken<List<ManagerReportEntry>>() {}.getType();
		Entries = SingletonGson.getInstance().fromJson(in.readString(), type);
	}
}
