/*
 * Static helpers that keep the login token and the user's personal details in shared preferences,
 * the details as Gson JSON. They also hold a blank-string check and result codes.
 */
package com.talvitix.checkup.managers;

import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;

public class UserManager {
    public static String getToken() {
        return SharedData.getInstance().getPrefString("token", "");
    }

    /**
     * Never returns null: a missing, empty or unparsable stored value yields a new
     * PersonalDetails.
     */
    public static PersonalDetails getExistingUser() {
        PersonalDetails user = null;
        String str = SharedData.getInstance().getPrefString("userkey", "");
        try {
            user = SingletonGson.getInstance().fromJson(str, PersonalDetails.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) {
            user = new PersonalDetails();
        }
        return user;
    }

    public static void storeUser(PersonalDetails user) {
        SharedData.getInstance().setPrefString("userkey", SingletonGson.getInstance().toJson(user).toString());
    }

    public static void storeToken(String token) {
        SharedData.getInstance().setPrefString("token", token);
    }



    public static boolean hasAllData() {
        PersonalDetails user = getExistingUser();
        return true;
    }



    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isNullOfEmpty(String s) {
        return (s == null || s.trim().length() == 0);
    }

    public final static class WrongDataCodes {
        public static final int RESULT_OK = 0;
        public static final int RESULT_BAD_EMAIL = 1;
    }
}
