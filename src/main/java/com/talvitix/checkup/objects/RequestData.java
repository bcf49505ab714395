/*
 * Request payload for an event call with location, police and other-driver fields; most String
 * fields start non-null, APP_Source as "1" and most others as empty.
 */
package com.talvitix.checkup.objects;

public class RequestData {
    public String APP_Source="1";
    public boolean Driver;
    public String Driver_Text;
    public String AccidentType;
    public boolean ThirdPartyInvolved= true;
    public String CallingAsk="";
    //Event data
    public String Location="";
    public String DateBackToClient="";
    //police casse
    public boolean PoliceInvolvement;
    public String PoliceStation="";
    public String CapName="";
    public String street="";
    public String city="";
    public String streetNumber="";
    public String Location_long="";
    public String Location_lat="";
    public String Description="";
    //tow casse
    public String Other_Driver_Name;
    public String Other_Driver_ID;
    public String Other_Driver_Mobile_Number;
    public String Other_Driver_License_Number;

    public String EventDescription="";
    public String FreeText="";
    public String CarID="";
    public String IconFromApp="";
    public String User_Location="";
    public String LocationNote="";


    /**
     * Overwrites Location with city, street and streetNumber joined by single spaces; with city
     * "A", street "B" and streetNumber empty it gives "A B " with a trailing space. Call it after
     * setting those three fields.
     */
    public void setLocation(){
        this.Location=city+" "+street+" "+streetNumber;
    }

}
