/*
 * Carries one ticket's data as public string and boolean fields and lets Android pass it between
 * components through a Parcel. writeToParcel flattens the fields into the parcel one after
 * another, and the Parcel constructor, reached through CREATOR, reads them back in exactly the
 * same sequence. The parcel stores no field names or tags, so the read order in the constructor
 * and the write order in writeToParcel must stay identical, while the declaration order of the
 * fields does not matter. Adding a field means adding a write and a read at matching positions in
 * both methods.
 */
package com.talvitix.checkup.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Ticket implements Parcelable
{
    /**
     * Ids, coordinates, times and counts are all held as strings, so any number parsing is left to
     * the code that uses them.
     */
    public String Id;
    public String IconFromApp;
    public String user_name;
    public String user_phone;
    public String licenceNumber;
    public String CarManufacturerBrand;
    public String CarModelType;
    public String CityID;
    public String APP_Source;
    public String Car_ID;
    public String Floor;
    public String GPS_Lat;
    public String GPS_Long;
    public String GPS_Location;
    public String PDF_mail_list_send;
    public String RoomTypeID;
    public String Service_name;
    public String Service_Address;
    public String Service_provider_car_Location_by_text;
    public String Service_provider_Details;
    public String Service_provider_Findings;
    public String Service_provider_Ticket_new_Status;
    public String Service_provider_Summary_Report;
    public String Service_provider_Url_For_PIC_1;
    public String Service_provider_Url_For_PIC_2;
    public String Service_provider_Url_For_PIC_3;
    public String Service_provider_Url_For_PIC_4;
    /**
     * This is one of three boolean fields, and each of them crosses the parcel as a single byte
     * rather than as a string.
     */
    public boolean Service_provider_PIC;
    public String Service_provider_building;
    public String Service_provider_safety;
    public String Service_provider_time;
    public String Service_provider_transportation;
    public String TireShop_Long;
    public String TireShop_Lat;
    public String Ticket_Location_County;
    public String Ticket_Location_Regin;
    public String User_Feedback_time;
    public String User_Feedback_Answer_1;
    public String User_Feedback_Answer_2;
    public String User_Feedback_Answer_3;
    public String User_Feedback_Answer_4;
    public String User_Feedback_Answer_5;
    public String User_Feedback_Answer_open_text;
    public String User_Feedback_Questions_1;
    public String User_Feedback_Questions_2;
    public String User_Feedback_Questions_3;
    public String User_Feedback_Questions_4;
    public String User_Feedback_Questions_5;
    public String User_Feedback_Questions_6;
    public String User_Feedback_Questions_7;
    public String BuildingID;
    public String client_time;
    public String User_ID;
    public String Ticket_Type;
    public String Ticket_Status;
    public String client_URL_for_PDF;
    public String clint_Url_For_Other_PIC_1;
    public String clint_Url_For_Other_PIC_2;
    public String clint_Url_For_Other_PIC_3;
    public String clint_Url_For_Other_PIC_4;
    public String Ticket_User_Message;
    public boolean User_Feedback;
    public String clint_Url_For_PIC_1 ;
    public String clint_Url_For_PIC_2 ;
    public String clint_Url_For_PIC_3 ;
    public String clint_Url_For_PIC_4   ;
    public boolean client_PIC  ;
    public String Service_provider_car_Location_GPS_lat;
    public String Service_provider_car_Location_GPS_long;

    public String Ticket_Status_Step;
    public String User_Location;

    public String Time_Block;
    public String CareDate;

    /**
     * Rebuilds a ticket from a parcel written by writeToParcel, reading every value at the
     * position it was written. A single missing or swapped read shifts every later field; for
     * example, dropping the read of APP_Source would put the Ticket_Type string into APP_Source
     * and move each following value one slot off. Since this is the only constructor, Java gives
     * the class no no-argument constructor, so every Ticket is built from a Parcel.
     */
    public Ticket(Parcel in) {
        Id = in.readString();
        APP_Source = in.readString();
        Ticket_Type = in.readString();
        IconFromApp = in.readString();
        Ticket_Status = in.readString();
        client_time = in.readString();
        User_ID = in.readString();
        Car_ID = in.readString();
        Ticket_Location_Regin = in.readString();
        Ticket_Location_County = in.readString();
        BuildingID = in.readString();
        Floor = in.readString();
        RoomTypeID = in.readString();
        GPS_Location = in.readString();
        Ticket_User_Message = in.readString();
        // The boolean was written as byte 1 or 0, so any nonzero byte reads back as true: a true
        // value becomes 1 on write, and 1 != 0 yields true here.
        client_PIC = in.readByte() != 0;
        clint_Url_For_PIC_1 = in.readString();
        clint_Url_For_PIC_2 = in.readString();
        clint_Url_For_PIC_3 = in.readString();
        clint_Url_For_PIC_4 = in.readString();
        client_URL_for_PDF = in.readString();
        PDF_mail_list_send = in.readString();
        Service_provider_time = in.readString();
        Service_provider_car_Location_by_text = in.readString();
        Service_provider_transportation = in.readString();
        Service_provider_safety = in.readString();
        Service_provider_building = in.readString();
        Service_provider_Findings = in.readString();
        Service_provider_Details = in.readString();
        Service_provider_PIC = in.readByte() != 0;
        Service_provider_Url_For_PIC_1 = in.readString();
        Service_provider_Url_For_PIC_2 = in.readString();
        Service_provider_Url_For_PIC_3 = in.readString();
        Service_provider_Url_For_PIC_4 = in.readString();
        Service_provider_Ticket_new_Status = in.readString();
        Service_provider_Summary_Report = in.readString();
        User_Feedback = in.readByte() != 0;
        User_Feedback_time = in.readString();
        User_Feedback_Answer_1 = in.readString();
        User_Feedback_Answer_2 = in.readString();
        User_Feedback_Answer_3 = in.readString();
        User_Feedback_Answer_4 = in.readString();
        User_Feedback_Answer_5 = in.readString();
        User_Feedback_Answer_open_text = in.readString();
        GPS_Lat = in.readString();
        GPS_Long = in.readString();
        User_Feedback_Questions_1 = in.readString();
        User_Feedback_Questions_2 = in.readString();
        User_Feedback_Questions_3 = in.readString();
        User_Feedback_Questions_4 = in.readString();
        User_Feedback_Questions_5 = in.readString();
        User_Feedback_Questions_6 = in.readString();
        User_Feedback_Questions_7 = in.readString();
        Service_provider_car_Location_GPS_lat = in.readString();
        Service_provider_car_Location_GPS_long = in.readString();
        user_name = in.readString();
        user_phone = in.readString();
        licenceNumber = in.readString();
        CarManufacturerBrand = in.readString();
        CarModelType = in.readString();
        Ticket_Status_Step = in.readString();
        User_Location = in.readString();

        Time_Block = in.readString();
        CareDate = in.readString();
        CityID = in.readString();
    }

    /**
     * Android looks for this static field, which must be named CREATOR, to rebuild tickets from a
     * parcel; createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(APP_Source);
        dest.writeString(Ticket_Type);
        dest.writeString(IconFromApp);
        dest.writeString(Ticket_Status);
        dest.writeString(client_time);
        dest.writeString(User_ID);
        dest.writeString(Car_ID);
        dest.writeString(Ticket_Location_Regin);
        dest.writeString(Ticket_Location_County);
        dest.writeString(BuildingID);
        dest.writeString(Floor);
        dest.writeString(RoomTypeID);
        dest.writeString(GPS_Location);
        dest.writeString(Ticket_User_Message);
        // Booleans go out as one byte, 1 for true and 0 for false, matching the readByte() != 0
        // checks in the constructor.
        dest.writeByte((byte) (client_PIC ? 1 : 0));
        dest.writeString(clint_Url_For_PIC_1);
        dest.writeString(clint_Url_For_PIC_2);
        dest.writeString(clint_Url_For_PIC_3);
        dest.writeString(clint_Url_For_PIC_4);
        dest.writeString(client_URL_for_PDF);
        dest.writeString(PDF_mail_list_send);
        dest.writeString(Service_provider_time);
        dest.writeString(Service_provider_car_Location_by_text);
        dest.writeString(Service_provider_transportation);
        dest.writeString(Service_provider_safety);
        dest.writeString(Service_provider_building);
        dest.writeString(Service_provider_Findings);
        dest.writeString(Service_provider_Details);
        dest.writeByte((byte) (Service_provider_PIC ? 1 : 0));
        dest.writeString(Service_provider_Url_For_PIC_1);
        dest.writeString(Service_provider_Url_For_PIC_2);
        dest.writeString(Service_provider_Url_For_PIC_3);
        dest.writeString(Service_provider_Url_For_PIC_4);
        dest.writeString(Service_provider_Ticket_new_Status);
        dest.writeString(Service_provider_Summary_Report);
        dest.writeByte((byte) (User_Feedback ? 1 : 0));
        dest.writeString(User_Feedback_time);
        dest.writeString(User_Feedback_Answer_1);
        dest.writeString(User_Feedback_Answer_2);
        dest.writeString(User_Feedback_Answer_3);
        dest.writeString(User_Feedback_Answer_4);
        dest.writeString(User_Feedback_Answer_5);
        dest.writeString(User_Feedback_Answer_open_text);
        dest.writeString(GPS_Lat);
        dest.writeString(GPS_Long);
        dest.writeString(User_Feedback_Questions_1);
        dest.writeString(User_Feedback_Questions_2);
        dest.writeString(User_Feedback_Questions_3);
        dest.writeString(User_Feedback_Questions_4);
        dest.writeString(User_Feedback_Questions_5);
        dest.writeString(User_Feedback_Questions_6);
        dest.writeString(User_Feedback_Questions_7);
        dest.writeString(Service_provider_car_Location_GPS_lat);
        dest.writeString(Service_provider_car_Location_GPS_long);

        dest.writeString(user_name);
        dest.writeString(user_phone);
        dest.writeString(licenceNumber);
        dest.writeString(CarManufacturerBrand);
        dest.writeString(CarModelType);

        dest.writeString(Ticket_Status_Step);
        dest.writeString(User_Location);
        dest.writeString(Time_Block);
        dest.writeString(CareDate);
        // CityID is written last and is also the last value the constructor reads, so a new field
        // appended here needs its read appended after CityID there.
        dest.writeString(CityID);
    }
}
