/*
 * Debug logging under one fixed tag; DEBUG is false, so every call currently does nothing.
 */
package com.talvitix.checkup.utils;

import android.util.Log;

public class CustomLogger {


    private static final boolean DEBUG = false;

    private static final String TAG = "CheckUp";


    public static void log(String message) {
        if(DEBUG) {
            Log.d(TAG, message);
        }
    }


    public static void log(String tag, String message) {
        if (DEBUG) {
            // The caller's tag becomes a message prefix, not the log tag.
            Log.d(TAG, tag + " >> " + message);
        }
    }
}
