/*
 * Plain field bag for a care callback request: car, city and location details, user notes, chosen
 * IconFromAppData items and personal details, with no behavior of its own.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.PersonalDetails;

public class CareCallBackData {

    public boolean NeedDeliveryService;
    public boolean NeedReplaceCar;
    public String Location;
    public String date;
    public String CarID;
    public String CityID;
    public String Kilometer;
    public String SpecialNote;
    public IconFromAppData[] CallingChild;
    public int CareType;
    public boolean CallBack;
    public String ServiceProvidersTireShopID;
    public String Location_lat;
    public String Location_long;
    public String User_Location;
    public String User_LocationCity;
    public String User_LocationStreet;
    public String User_LocationNumber;
    public String APP_Source;
    public int Time_Block;
    public String LocationNote;
    public PersonalDetails personalDetails;

    /**
     * Each int here has a same-named UserMsg string on the next line; OtherUserMsg has no int
     * counterpart.
     */
    public int Tires, Bolbs, Wipers, Brakes, Aircondition;
    public String TiresUserMsg, BolbsUserMsg, WipersUserMsg, BrakesUserMsg,AirconditionUserMsg ,OtherUserMsg;
}
