/*
 * Event type with a name and int id that can be passed through an Android Parcel. CREATOR rebuilds
 * instances through the Parcel constructor, which must read fields in the same order writeToParcel
 * writes them.
 */
package com.talvitix.checkup.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EventType implements Parcelable{
	public String Name;
	public int Id;

	@Override
	public String toString() {
		return Name;
	}

    public static final Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {
        public EventType createFromParcel(Parcel in) {
            return new EventType(in);
        }

        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };

    /**
     * This is the only constructor; it reads Name then Id, so reordering either side scrambles
     * both values.
     */
    public EventType(Parcel in) {
        Name = in.readString();
        Id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(Name);
        out.writeInt(Id);
    }
}
