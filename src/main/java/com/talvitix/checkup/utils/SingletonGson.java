package com.talvitix.checkup.utils;

import com.google.gson.Gson;

/**
 * One Gson for the whole app; the server's field names are the Java field names.
 */
public class SingletonGson {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
