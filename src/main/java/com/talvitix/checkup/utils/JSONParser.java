/*
 * Turns a server reply into a ServerResponse. Code is required; Data and Message are copied as
 * strings only when present. Malformed JSON or a missing Code returns null instead of throwing, so
 * callers must check for null.
 */
package com.talvitix.checkup.utils;

import com.talvitix.checkup.objects.ServerResponse;

import org.json.JSONObject;

public class JSONParser {



    public static ServerResponse parseResponse(String response){

        try{
            JSONObject json = new JSONObject(response);
            ServerResponse serverResponse = new ServerResponse();  
            serverResponse.Code = json.getInt("Code");

            if (json.has("Data")) {
                serverResponse.Data = json.getString("Data");
            }

            if (json.has("Message")) {
                serverResponse.Message = json.getString("Message");
            }




            return serverResponse;
        }catch (Exception e){
            return null;
        }
    }

}
