package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.HazardReportFragment;
import com.talvitix.checkup.fragments.main.SOSFragment;
import com.talvitix.checkup.fragments.main.SafetyFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Issue 9: the safety and environment reports, the suggestion box and SOS, run from the app's start. */
public class ReportJobsTest extends AppTestCase {

    private static final String USER = "0501234567";

    /** The user taps a label, its spinner opens, and the user picks the item at pos. */
    private static void pick(Activity a, int label, int spinner, int pos) {
        click(a, label);
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject sent(String path, int before) {
        waitUntil(path + " stored", () -> server.stored(path).size() > before);
        List<JsonObject> all = server.stored(path);
        return all.get(all.size() - 1);
    }

    private static MainActivity safetyMenu() {
        MainActivity main = startLoggedIn(USER);
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewSecuritySafety);
        shown(main, SafetyFragment.class);
        return main;
    }

    @Test
    public void hazardReportIsSentWithTheChosenSite() {
        MainActivity main = safetyMenu();
        click(main, R.id.report_hazard);
        HazardReportFragment form = shown(main, HazardReportFragment.class);
        int before = server.stored("Email/HazardReport").size();

        click(main, R.id.action_save);
        assertEquals(main.getString(R.string.no_site_selected), ShadowToast.getTextOfLatestToast());

        pick(main, R.id.switchCar, R.id.companiesSpinner, 0);
        pick(main, R.id.choose_region, R.id.regions_spinner, 0);
        pick(main, R.id.choose_site, R.id.sites_spinner, 1);
        click(main, R.id.high_risk);
        click(main, R.id.handled);
        type(form.getView(), R.id.event_subject, "כבל חשוף");
        type(form.getView(), R.id.event_area, "חדר חשמל");
        type(form.getView(), R.id.event_description, "כבל חשמל חשוף ליד הדלת");
        type(form.getView(), R.id.improvments, "לבודד את הכבל");
        click(main, R.id.action_save);

        JsonObject r = sent("Email/HazardReport", before).getAsJsonObject("Report");
        assertEquals(112, r.get("SiteId").getAsInt());
        assertEquals(11, r.get("RegionId").getAsInt());
        assertEquals(1, r.get("CompanyId").getAsInt());
        assertEquals(main.getString(R.string.high), r.get("Rank").getAsString());
        assertTrue(r.get("WasResolved").getAsBoolean());
        assertEquals("כבל חשוף", r.get("Title").getAsString());
        shown(main, SafetyFragment.class);
    }

    @Test
    public void sosReportsThePositionAndDialsTheCallCentreOnceTheCallPermissionIsGranted() {
        MainActivity main = startLoggedIn(USER);
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        click(main, R.id.sosLinearLayout);
        shown(main, SOSFragment.class);
        int before = server.stored("Hazard").size();

        click(main, R.id.sosRelativeLayout);
        sent("Hazard", before);
        waitUntil("call permission asked", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK), hour = c.get(Calendar.HOUR_OF_DAY);
        String number = day == Calendar.FRIDAY || day == Calendar.SATURDAY ? "035550103"
                : hour >= 8 && hour < 18 ? "035550100" : hour >= 18 && hour < 23 ? "035550101" : "035550102";
        assertEquals("tel:" + number, call.getDataString());
    }
}
