/*
 * Parcelable message record covering plain, rich and payment messages in one class. The Parcel
 * constructor and writeToParcel move the same fields in the same order, with booleans packed as
 * single bytes. webpageName, youtubeName and priceListID are not written, so a copy rebuilt from a
 * parcel holds null or 0 for them.
 */
package com.talvitix.checkup.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    public boolean opened;
    public String typeValueID;
    public String title;
    public String text1;
    public String webpageURL;
    public String webpageName;
    public String youtubeURL;
    public String youtubeName;
    public boolean ltr;
    //for messages
    public String id;
    public String text2;
    public String template;
    //for rich message
    public String SubmitDate;
    public String mediaURL1;
    public String mediaURL2;
    public String uesrID;
    public String appSourceID;
    //for payment message
    public String paymentText;
    public String paymentDescription;
    public int paymentType;
    public float Price;
    public boolean payment;
    public String paymentName;
    public int priceListID;

    public int position;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding a field means inserting
     * the read and the write at the same position on both sides, or every later field is misread.
     */
    public Message(Parcel in) {
        id=in.readString();
        // A byte of 1 becomes true and 0 false; any non-zero byte reads as true.
        opened = in.readByte() != 0;
        typeValueID = in.readString();
        title = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        webpageURL = in.readString();
        youtubeURL = in.readString();
        template =in.readString();
        SubmitDate = in.readString();
        ltr = in.readByte() != 0;
        appSourceID = in.readString();
        uesrID=in.readString();
        mediaURL1 =in.readString();
        mediaURL2 = in.readString();
        payment = in.readByte() != 0;
        paymentName= in.readString();
        paymentText=in.readString();
        Price=in.readFloat();
        paymentDescription=in.readString();
        paymentType=in.readInt();
        position =in.readInt();
    }

    /**
     * Writes each boolean as byte 1 or 0 so the constructor's non-zero check restores it; Price
     * goes out as a float, paymentType and position as ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (opened ? 1 : 0));
        dest.writeString(typeValueID);
        dest.writeString(title);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeString(webpageURL);
        dest.writeString(youtubeURL);
        dest.writeString(template);
        dest.writeString(SubmitDate);
        dest.writeByte((byte) (ltr ? 1 : 0));
        dest.writeString(appSourceID);
        dest.writeString(uesrID);
        dest.writeString(mediaURL1);
        dest.writeString(mediaURL2);
        dest.writeByte((byte) (payment ? 1 : 0));
        dest.writeString(paymentName);
        dest.writeString(paymentText);
        dest.writeFloat(Price);
        dest.writeString(paymentDescription);
        dest.writeInt(paymentType);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
