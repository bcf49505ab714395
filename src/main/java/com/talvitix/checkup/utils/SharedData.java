/*
 * Wraps the app's private preferences file in a process-wide singleton with typed getters and
 * setters and Gson-based object storage. The first getInstance(Context) call creates it; the
 * no-argument getInstance returns null before that. One editor is reused for every write, and each
 * setter calls apply, so values change in memory at once and reach disk asynchronously.
 */
package com.talvitix.checkup.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {

    private static final String PREFS_NAME = "prefs";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static SharedData instance;

    private SharedData(Context context)
    {
        if (appSharedPrefs==null)
            this.appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefsEditor==null)
            this.prefsEditor = appSharedPrefs.edit();
    }



    public static SharedData getInstance(Context context){
        // Once the instance exists, later contexts are ignored; only the first one opens the
        // preferences.
        if(instance==null)
            instance=new SharedData(context) ;
        return instance;
    }

    public static SharedData getInstance(){
        return instance;
    }



    public int getPrefInt(String constant, int defaultVal){
        return  appSharedPrefs.getInt(constant, defaultVal);
    }

    public void setPrefInt(String constant,int value){
        prefsEditor.putInt(constant, value);
        prefsEditor.apply();
    }


    public  <T> T getObject(String constant,Class<T> cls )
    {
        try
        {
            // A missing key is read as an empty string. That, malformed JSON or a type mismatch
            // all end in a null return instead of an exception.
            return  SingletonGson.getInstance().fromJson(appSharedPrefs.getString(constant, ""), cls);
        }catch (Exception e)
        {

        }
        return null;
    }

    public void setObject(String constant, Object object){
        // Gson writes a null object as the text null, which getObject reads back as null.
        String json = SingletonGson.getInstance().toJson(object).toString();
        prefsEditor.putString(constant, json);
        prefsEditor.apply();
    }




    public String getPrefString(String constant, String defaultVal){
        return  appSharedPrefs.getString(constant, defaultVal);
    }

    public boolean getPrefBoolean(String constant, boolean defaultVal){
        return  appSharedPrefs.getBoolean(constant, defaultVal);
    }


    public void setPrefString(String constant,String value){
        prefsEditor.putString(constant, value);
        prefsEditor.apply();
    }


    public void setPrefBoolean(String constant,boolean value){
        prefsEditor.putBoolean(constant, value);
        prefsEditor.apply();
    }

    /**
     * defaultValue is unboxed, so passing null throws NullPointerException.
     */
    public long getPrefLong(String constant, Long defaultValue){
        return  appSharedPrefs.getLong(constant, defaultValue);
    }


    public void setPrefLong(String constant,long value){
        prefsEditor.putLong(constant, value);
        prefsEditor.apply();
    }


    public void clearPreference(){
        // The editor applies clear before any puts, whatever the call order, so the eula flag set
        // next survives as false.
        prefsEditor.clear();
        this.setPrefBoolean("eula", false);
        prefsEditor.apply();
    }


    public void printSharedPrefToLog(){
    }


}
