/*
 * Sets up app-wide services when the process starts and holds in-memory data that screens share
 * through getters and setters: the last address, the last raw Location, and the latest
 * search/navigation, ticket message and care-days responses. attachBaseContext runs before
 * onCreate, so ACRA crash reporting is in place before any other setup. onCreate then initializes
 * SharedData, ImageManager, the temp folder, ServerManager and CrashReportManager in that order,
 * and finally a StrictMode VM policy. The analytics Tracker is created lazily on first request and
 * cached for every caller.
 */
package com.talvitix.checkup;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;

import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.CareDays;
import com.talvitix.checkup.objects.SearchNavigateResponse;
import com.talvitix.checkup.objects.TicketMessage;
import com.talvitix.checkup.utils.Constants;
import com.talvitix.checkup.utils.SharedData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA posts crash reports to this form URI once ACRA.init has run in attachBaseContext.
 */
@ReportsCrashes(formUri = "https://crash-reports.example/api/ReportClientCrashes")
public class CarLeasingApplication extends Application {
    private static CarLeasingApplication appInstance;
    /**
     * Public, so callers can also write it directly without setLocation(Address); it is null until
     * one of them does.
     */
    public  Address currentLocation;
    SearchNavigateResponse searchNavigateResponse;
    TicketMessage ticketMessage;
    CareDays careDays;
    /**
     * Kept apart from currentLocation: only setLocation(Location) writes it and only
     * getLastLocationLatLong reads it.
     */
    Location LatLonglocation;
    private Tracker mTracker;

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate()
    {
        super.onCreate();
        SharedData.getInstance(getApplicationContext());
        ImageManager.init(getApplicationContext());
        try {
            // Any failure to create the temp folder is only printed, and startup carries on with
            // the remaining setup.
            initDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerManager.init(getApplicationContext());
        CrashReportManager.init();
        // Installing this policy replaces the whole VM policy with one that only detects file URI
        // exposure, so any penalty the platform's default policy attached to that check no longer
        // applies.
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    public Address getLastLocation(){
        return currentLocation;
    }
    public void setLocation(Address currentLocation){
        this.currentLocation = currentLocation;
    }

    public SearchNavigateResponse getSearchNavigateResponse() {
        return searchNavigateResponse;
    }
    public void setSearchNavigateResponse(SearchNavigateResponse searchNavigateResponse){
        this.searchNavigateResponse = searchNavigateResponse;
    }

    public TicketMessage getTicketMessageResponse() {
        return ticketMessage;
    }
    public void setTicketMessageResponse(TicketMessage ticketMessage){
        this.ticketMessage = ticketMessage;
    }

    public CareDays getCareDaysResponse() {
        return careDays;
    }
    public void setCareDaysResponse(CareDays careDays){
        this.careDays = careDays;
    }

    public Location getLastLocationLatLong(){
        return LatLonglocation;
    }

    /**
     * Overload picked by argument type: a Location lands in LatLonglocation, while
     * setLocation(Address) fills currentLocation.
     */
    public void setLocation(Location currentLocation){
        this.LatLonglocation = currentLocation;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so crashes during the rest of startup can still be reported.
        ACRA.init(this);
    }

    private void initDir() throws IOException {
        File tmp = new File(Constants.TEMP_PATH);
        // mkdirs also creates any missing parent folders of TEMP_PATH.
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized, so two threads racing on the first call still end up sharing one Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }
}
