/*
 * Drives the report screens through MainActivity as a user would under Robolectric, and checks the
 * JSON the app posts to the test server. Each test logs in, walks from the category screen to one
 * form, and fills it through small helpers that tap, pick spinner items, set dates and times and
 * supply a gallery photo, then saves. Before saving it records how many entries the server held
 * under the report's path; sent() waits for one more and returns the newest. Most tests then check
 * which screen the app returns to.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.EnvironmentFragment;
import com.talvitix.checkup.fragments.main.EnvironmentReportFragment;
import com.talvitix.checkup.fragments.main.EventReportFragment;
import com.talvitix.checkup.fragments.main.HazardReportFragment;
import com.talvitix.checkup.fragments.main.ManagerReportFragment;
import com.talvitix.checkup.fragments.main.NewIdeaFragment;
import com.talvitix.checkup.fragments.main.SOSFragment;
import com.talvitix.checkup.fragments.main.SafetyFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

/** The safety and environment reports, the suggestion box and SOS, run from the app's start. */
public class ReportJobsTest extends AppTestCase {

    /**
     * Phone number each test logs in with through startLoggedIn; the site picks and the ids
     * asserted below depend on the data the server holds for this user.
     */
    private static final String USER = "0501234567";

    /**
     * Runs every task queued on the main looper, so clicks, spinner selections and posted
     * callbacks have taken effect before the next step reads the UI.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view with this id under root, then drains the main looper so the click's handlers
     * have run before the caller goes on.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The user taps a label, its spinner opens, and the user picks the item at pos. */
    private static void pick(View root, int label, int spinner, int pos) {
        // Tapping the label first follows the user's path; the selection is then made on the
        // spinner itself, and draining the looper lets its selection listener run.
        tap(root, label);
        ((Spinner) root.findViewById(spinner)).setSelection(pos);
        idle();
    }

    /** Company 1, region 11, site 112 of the seeded companies. */
    private static void pickSite(View root) {
        // Positions 0, 0 and 1 come out as company id 1, region id 11 and site id 112, the values
        // the hazard, event and manager tests assert in the sent JSON.
        pick(root, R.id.switchCar, R.id.companiesSpinner, 0);
        pick(root, R.id.choose_region, R.id.regions_spinner, 0);
        pick(root, R.id.choose_site, R.id.sites_spinner, 1);
    }

    private static void setTime(int hour, int minute) {
        // The latest dialog must be a time picker, as it is after the date picks on these forms,
        // or the cast throws; updateTime followed by the positive button commits the values, so 9
        // and 5 become T09:05:00 in DateEvent.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The user taps a photo slot, picks the gallery, and chooses a picture there. */
    private static void choosePhoto(MainActivity main, View root, int slot) {
        // Camera and storage rights are granted before the tap, so the photo slot finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(root, slot);
        // Item 1 of the source list is the gallery; the form then starts a GET_CONTENT activity
        // for result, whose action is checked next.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "door.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A MediaStore row gives the picture a content Uri that the app's ContentResolver can
        // open, like one returned by a gallery.
        Uri picture = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a new stream on each call, so the app can open the Uri more than
        // once and read the whole 40 by 30 JPEG each time.
        shadowOf(gallery).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the pending GET_CONTENT request with RESULT_OK and the picture Uri as its data.
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /**
     * Polls until the server holds more entries under path than before, then returns the last one;
     * with before 3 it waits for at least 4 entries and returns the entry at index size minus 1.
     */
    private static JsonObject sent(String path, int before) {
        waitUntil(path + " stored", () -> server.stored(path).size() > before);
        List<JsonObject> all = server.stored(path);
        return all.get(all.size() - 1);
    }

    /**
     * Logs in, expects the category screen, and opens the safety menu from which the hazard, event
     * and manager tests start.
     */
    private static MainActivity safetyMenu() {
        MainActivity main = startLoggedIn(USER);
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewSecuritySafety);
        shown(main, SafetyFragment.class);
        return main;
    }

    @Test
    public void hazardReportIsSentWithTheChosenSiteAndAPhoto() {
        MainActivity main = safetyMenu();
        click(main, R.id.report_hazard);
        View form = shown(main, HazardReportFragment.class).getView();
        // Counted before saving so sent() can tell this report apart from entries stored by
        // earlier tests.
        int before = server.stored("Email/HazardReport").size();

        // Saving before any site is picked must be refused with the no-site toast.
        click(main, R.id.action_save);
        assertEquals(main.getString(R.string.no_site_selected), ShadowToast.getTextOfLatestToast());

        pickSite(form);
        // These two choices come out as Rank equal to the high string and WasResolved true.
        click(main, R.id.high_risk);
        click(main, R.id.handled);
        type(form, R.id.event_subject, "כבל חשוף");
        type(form, R.id.event_area, "חדר חשמל");
        type(form, R.id.event_description, "כבל חשמל חשוף ליד הדלת");
        type(form, R.id.improvments, "לבודד את הכבל");
        // Slot image1 yields the upload named hazard_1.jpg that is looked for in _files below.
        choosePhoto(main, form, R.id.image1);
        click(main, R.id.action_save);

        // The form's fields sit under Report, while _files lists the uploaded photos at the top
        // level of the stored entry.
        JsonObject data = sent("Email/HazardReport", before), r = data.getAsJsonObject("Report");
        assertEquals(1, r.get("CompanyId").getAsInt());
        assertEquals(11, r.get("RegionId").getAsInt());
        assertEquals(112, r.get("SiteId").getAsInt());
        assertEquals(main.getString(R.string.high), r.get("Rank").getAsString());
        assertTrue(r.get("WasResolved").getAsBoolean());
        assertEquals("כבל חשוף", r.get("Title").getAsString());
        assertTrue(data.get("_files").toString(), data.get("_files").toString().contains("hazard_1.jpg"));
        shown(main, SafetyFragment.class);
    }

    @Test
    public void exceptionalEventIsSentWithItsTypeDateTimeAndThePlaceFromThePosition() {
        MainActivity main = safetyMenu();
        click(main, R.id.report_event);
        View form = shown(main, EventReportFragment.class).getView();
        int before = server.stored("Email/ExceptionalEventReport").size();

        pickSite(form);
        // Location permission and an enabled GPS provider are set up before the auto-location tap;
        // simulateLocation then delivers the position to the form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(form, R.id.set_auto_location);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.973);
        fix.setLongitude(34.7925);
        shadowOf(gps).simulateLocation(fix);
        TextView place = form.findViewById(R.id.location);
        // The address text appears some time after the position arrives, so the test polls the
        // field instead of reading it once.
        waitUntil("the address of the position", () -> place.getText().toString().equals("ראשון לציון הרצל 80"));
        // Spinner position 2 is sent as EventTypeId 3, and its label is also written into the
        // choose_event_type text.
        pick(form, R.id.choose_event_type, R.id.event_types_spinner, 2);
        assertEquals("כמעט תאונה", ((TextView) form.findViewById(R.id.choose_event_type)).getText().toString());
        type(form, R.id.event_subject, "מלגזה כמעט פגעה בעובד");
        type(form, R.id.event_description, "המלגזה נסעה לאחור בלי צופר");
        tap(form, R.id.event_date_holder);
        // Months are zero-based as in Calendar: month 2 and day 14 become -03-14 in DateEvent.
        pickDate(2026, 2, 14);
        setTime(9, 5);
        type(form, R.id.damage, "אין נזק");
        click(main, R.id.action_save);

        JsonObject r = sent("Email/ExceptionalEventReport", before).getAsJsonObject("Report");
        assertEquals(3, r.get("EventTypeId").getAsInt());
        assertEquals("כמעט תאונה", r.get("EventType").getAsString());
        assertEquals("2026-03-14T09:05:00", r.get("DateEvent").getAsString());
        assertEquals(112, r.get("SiteId").getAsInt());
        assertEquals("ראשון לציון הרצל 80", r.get("Address").getAsString());
        shown(main, SafetyFragment.class);
    }

    @Test
    public void environmentEventIsSentWithItsLists() {
        MainActivity main = startLoggedIn(USER);
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewBuilding);
        shown(main, EnvironmentFragment.class);
        click(main, R.id.evironment_report);
        View form = shown(main, EnvironmentReportFragment.class).getView();
        int before = server.stored("Email/EnvironmentEventReport").size();

        pickSite(form);
        type(form, R.id.location, "אזור התעשייה");
        type(form, R.id.damage_location, "ליד המחסן");
        // The three spinners here feed EnvironmentEventType, Title and ReportSource in the sent
        // report.
        pick(form, R.id.choose_event_type, R.id.event_types_spinner, 0);
        pick(form, R.id.choose_event_title, R.id.event_title_spinner, 2);
        pick(form, R.id.choose_report_source, R.id.report_source_spinner, 1);
        type(form, R.id.event_description, "שמן נשפך על הקרקע");
        tap(form, R.id.event_date_holder);
        pickDate(2026, 0, 5);
        setTime(14, 30);
        type(form, R.id.reporter_details, "דני כהן");
        // Answering yes to HasReported lets the user pick the authority, which is sent as
        // AuthorityName.
        tap(form, R.id.HasReported_Yes);
        pick(form, R.id.choose_report_to, R.id.report_to_spinner, 0);
        tap(form, R.id.HasAFine_No);
        tap(form, R.id.HasCourtSummon_No);
        type(form, R.id.FineReceiverIdentity, "אין");
        tap(form, R.id.HasFactoryHalt_No);
        // The damage list allows several choices: items 0 and 2 are checked, and DamageType joins
        // their labels with a comma and space in list order.
        tap(form, R.id.damageDetails);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        type(form, R.id.damageDetailsRemarks, "כתם של שני מטרים");
        // Action position 1 and status position 0 are sent as FixActions and FixStatus.
        pick(form, R.id.ImmidiateAction, R.id.ImmidiateAction_spinner, 1);
        type(form, R.id.ImmidiateActionRemarks, "נאסף בחול");
        pick(form, R.id.ImmidiateActionStatus, R.id.ImmidiateActionStatus_spinner, 0);
        type(form, R.id.RepairResposible, "מנהל האתר");
        tap(form, R.id.RepairETA_holder);
        // The repair date has no time step, so DateFix carries midnight: month 0 and day 20 become
        // -01-20T00:00:00.
        pickDate(2026, 0, 20);
        type(form, R.id.GeneralRemarks, "אין");
        click(main, R.id.action_save);

        JsonObject r = sent("Email/EnvironmentEventReport", before).getAsJsonObject("Report");
        assertEquals("שפך חומרים", r.get("EnvironmentEventType").getAsString());
        assertEquals("אוויר", r.get("Title").getAsString());
        assertEquals("תושב", r.get("ReportSource").getAsString());
        assertEquals("המשרד להגנת הסביבה", r.get("AuthorityName").getAsString());
        assertEquals("זיהום קרקע, מפגע ריח", r.get("DamageType").getAsString());
        assertEquals("איסוף שפך", r.get("FixActions").getAsString());
        assertEquals("בוצע", r.get("FixStatus").getAsString());
        assertEquals("2026-01-05T14:30:00", r.get("DateEvent").getAsString());
        assertEquals("2026-01-20T00:00:00", r.get("DateFix").getAsString());
        shown(main, EnvironmentFragment.class);
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives its fragments,
     * android:switcher:<pager id>:<index>; a page the adapter has not created yet comes back null.
     */
    private static View page(ManagerReportFragment report, int index) {
        Fragment page = report.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        return page.getView();
    }

    @Test
    public void managerReportSendsItsEntriesWithAPrincipalEach() {
        MainActivity main = safetyMenu();
        click(main, R.id.manager_report);
        ManagerReportFragment report = shown(main, ManagerReportFragment.class);
        int before = server.stored("Email/ManagerReport").size();

        // The first page takes the site and worker count, which are sent once on the report rather
        // than on each entry.
        View first = page(report, 0);
        pickSite(first);
        type(first, R.id.number_of_workers, "12");
        type(first, R.id.event_subject, "פיגום לא יציב");
        type(first, R.id.event_description, "חסר חיזוק בקומה שנייה");
        type(first, R.id.event_area, "בניין א");
        tap(first, R.id.add_record);
        // Adding a record without a principal is refused with principal_empty, so the first entry
        // is only added by the second add_record.
        assertEquals(main.getString(R.string.principal_empty), ShadowToast.getTextOfLatestToast());
        pick(first, R.id.choose_principle, R.id.principals_spinner, 1);
        tap(first, R.id.no);
        tap(first, R.id.add_record);

        // After a record is added, page 0 holds a blank form for the next entry and the saved
        // entry moves to page 1, as the previous and next checks below show.
        View second = page(report, 0);
        assertEquals("", ((TextView) second.findViewById(R.id.event_subject)).getText().toString());
        type(second, R.id.event_subject, "שילוט חסר");
        type(second, R.id.event_description, "אין שלט אזהרה בכניסה");
        type(second, R.id.event_area, "שער ראשי");
        pick(second, R.id.choose_principle, R.id.principals_spinner, 2);
        click(main, R.id.previous);
        assertEquals("פיגום לא יציב", ((TextView) page(report, 1).findViewById(R.id.event_subject)).getText().toString());
        click(main, R.id.next);
        assertEquals("שילוט חסר", ((TextView) page(report, 0).findViewById(R.id.event_subject)).getText().toString());

        tap(page(report, 0), R.id.end_report);
        // The confirmation dialog's fields are reached through the root view of its send button.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.send_report).getRootView();
        type(confirm, R.id.end_manager_report_safety, "האתר דורש תיקונים");
        type(confirm, R.id.end_manager_report_email, "safety@example.com");
        tap(confirm, R.id.send_report);

        JsonObject r = sent("Email/ManagerReport", before).getAsJsonObject("Report");
        assertEquals(112, r.get("SiteId").getAsInt());
        assertEquals(12, r.get("EmployeesNumber").getAsInt());
        assertEquals("האתר דורש תיקונים", r.get("Summary").getAsString());
        // Entries keep the order they were added: principal position 1 is sent as PrincipalId 2
        // and position 2 as PrincipalId 3, and tapping no set IsSure false on the first entry.
        assertEquals(2, r.getAsJsonArray("Entries").size());
        JsonObject e1 = r.getAsJsonArray("Entries").get(0).getAsJsonObject();
        JsonObject e2 = r.getAsJsonArray("Entries").get(1).getAsJsonObject();
        assertEquals("פיגום לא יציב", e1.get("Title").getAsString());
        assertEquals(2, e1.get("PrincipalId").getAsInt());
        assertEquals(false, e1.get("IsSure").getAsBoolean());
        assertEquals("שילוט חסר", e2.get("Title").getAsString());
        assertEquals(3, e2.get("PrincipalId").getAsInt());
        shown(main, SafetyFragment.class);
    }

    @Test
    public void suggestionIsSentWithItsSubject() {
        MainActivity main = startLoggedIn(USER);
        shown(main, CategoryFragment.class);
        click(main, R.id.ideaImageButton);
        View form = shown(main, NewIdeaFragment.class).getView();
        int before = server.stored("SuggestionBox").size();

        // Subject position 2 is sent as the string 3; the first next press, with the message still
        // empty, is refused with fill_message.
        pick(form, R.id.subjectRelativeLayout, R.id.subjectSpinner, 2);
        tap(form, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_message), ShadowToast.getTextOfLatestToast());
        type(form, R.id.messageEditText, "כדאי להוסיף תזכורת לטיפול");
        tap(form, R.id.nextButton);

        JsonObject d = sent("SuggestionBox", before);
        assertEquals("3", d.get("SuggestionSubject").getAsString());
        assertEquals("כדאי להוסיף תזכורת לטיפול", d.get("SuggestionMessage").getAsString());
        // The confirmation layout shows only after the send, so the test polls before tapping its
        // ok.
        waitUntil("confirmation", () -> form.findViewById(R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        tap(form, R.id.ideaReceivedOkRelativeLayout);
        shown(main, CategoryFragment.class);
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
        // Pressing SOS posts an entry under Hazard and asks for the call permission; the test
        // waits for both.
        sent("Hazard", before);
        waitUntil("call permission asked", () -> shadowOf(main).getLastRequestedPermission() != null
                && Manifest.permission.CALL_PHONE.equals(shadowOf(main).getLastRequestedPermission().requestedPermissions[0]));

        // Robolectric records permission requests without answering them, so the test grants
        // CALL_PHONE and calls onRequestPermissionsResult itself with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected number follows the device clock: Friday or Saturday gives one number, while
        // other days give one for hours 8 to 17, another for 18 to 22 and a fourth for the rest;
        // at 10:00 on a Monday the first weekday branch applies.
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK), hour = c.get(Calendar.HOUR_OF_DAY);
        String number = day == Calendar.FRIDAY || day == Calendar.SATURDAY ? "035550103"
                : hour >= 8 && hour < 18 ? "035550100" : hour >= 18 && hour < 23 ? "035550101" : "035550102";
        assertEquals("tel:" + number, call.getDataString());
    }
}
