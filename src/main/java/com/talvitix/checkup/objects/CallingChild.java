/*
 * Package-private Parcelable that carries an array of IconFromAppData through an Android Parcel,
 * writing it and reading it back as a typed array.
 */
package com.talvitix.checkup.objects;

import android.os.Parcel;
import android.os.Parcelable;

class CallingChild implements Parcelable {
    IconFromAppData[] mObjList;
    public static final Creator<CallingChild> CREATOR = new Creator<CallingChild>() {
        @Override
        public CallingChild createFromParcel(Parcel in) {
            return new CallingChild(in);
        }

        @Override
        public CallingChild[] newArray(int size) {
            return new CallingChild[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(mObjList, 0);
    }

    /**
     * Uses IconFromAppData.CREATOR to rebuild each element, so it must match the element type that
     * writeToParcel wrote.
     */
    private void readFromParcel(Parcel in) {
        mObjList = in.createTypedArray(IconFromAppData.CREATOR);
    }

    private CallingChild(Parcel in) {
        readFromParcel(in);
    }

}
