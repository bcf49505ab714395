/*
 * Parcelable pairing an integer icon ID with a note; writeToParcel and the Parcel constructor must
 * keep the same int-then-string order.
 */
package com.talvitix.checkup.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class IconFromAppData implements Parcelable {
    public int IconFromApp;
    public String Note;

    public static final Creator<IconFromAppData> CREATOR = new Creator<IconFromAppData>() {
        @Override
        public IconFromAppData createFromParcel(Parcel in) {
            return new IconFromAppData(in);
        }

        @Override
        public IconFromAppData[] newArray(int size) {
            return new IconFromAppData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(IconFromApp);
        dest.writeString(Note);
    }

    /**
     * Reads IconFromApp then Note; reordering either side would shift the fields and misread the
     * parcel.
     */
    public IconFromAppData(Parcel in) {
        IconFromApp = in.readInt();
        Note = in.readString();
    }

    /**
     * Builds an item from plain values instead of a parcel.
     */
    public IconFromAppData(int IconFromApp, String note) {
        this.IconFromApp = IconFromApp;
        Note = note;
    }
}
