/*
 * Drives the accident screens end to end under Robolectric, as a user would: each test logs in,
 * goes from the category screen to the vehicle home and into CrashReportActivity, then taps, types
 * and signs. The private helpers fill form lists, take a camera photo by writing a JPEG where the
 * camera intent asks, draw a signature stroke and read back the report the test server stored. The
 * stored count is read before each send because the server keeps every report of the class, so
 * each test reads the newest report after its own send. Validation rules are checked by pressing
 * Next or Send early and asserting the alert or toast.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.fragments.crashreport.CallHelpFragment;
import com.talvitix.checkup.fragments.crashreport.CarDamageFragment;
import com.talvitix.checkup.fragments.crashreport.CasualtyFragment;
import com.talvitix.checkup.fragments.crashreport.CrashEventInfoFragment;
import com.talvitix.checkup.fragments.crashreport.DetailsHelpFragment;
import com.talvitix.checkup.fragments.crashreport.ExplainFragment;
import com.talvitix.checkup.fragments.crashreport.InsuranceHelpFragment;
import com.talvitix.checkup.fragments.crashreport.RealTimeFragment;
import com.talvitix.checkup.fragments.crashreport.RealTimePreviewFragment;
import com.talvitix.checkup.fragments.crashreport.RightsHelpFragment;
import com.talvitix.checkup.fragments.crashreport.RightsWebViewFragment;
import com.talvitix.checkup.fragments.crashreport.SelectCrashFragment;
import com.talvitix.checkup.fragments.crashreport.ShareHelpFragment;
import com.talvitix.checkup.fragments.crashreport.SignatureFragment;
import com.talvitix.checkup.fragments.crashreport.ThirdPartyFragment;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.KilometerFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

/** The accident report, real-time report, help guide and rights page, from the vehicle home. */
public class AccidentJobsTest extends AppTestCase {

    /**
     * Kept from openAccidentFlow so the first test can hand the flow's result back to the main
     * activity and see what it opens next.
     */
    private MainActivity main;

    /**
     * Runs before every test, so in each test the media store authority resolves to MediaScanner.
     */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** From the launcher to the vehicle home, and its accident button to the flow's entry screen. */
    private CrashReportActivity openAccidentFlow() {
        main = startLoggedIn("0501234567");
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        click(main, R.id.crash_report);
        CrashReportActivity crash = follow(CrashReportActivity.class);
        shown(crash, SelectCrashFragment.class);
        return crash;
    }

    /** Types into the rows of a form list, one value a row (null leaves a row as it is). */
    private static void fill(Activity a, int listId, String... values) {
        ListView list = a.findViewById(listId);
        // Rows appear with the list's layout pass, not at once, so this waits for at least one row
        // a value; rows past the last value are left untouched.
        waitUntil("rows", () -> list.getChildCount() >= values.length);
        for (int i = 0; i < values.length; i++) {
            // Example: fill(a, id, null, "x") types only into the second row.
            if (values[i] != null) box(list, i).setText(values[i]);
        }
    }

    /** The text box of a form row (the adapter replaces its id by the row's position). */
    private static EditText box(ListView list, int row) {
        return find(list.getChildAt(row));
    }

    /**
     * Depth-first search that checks the view itself, then its children in order, and returns the
     * first EditText; null when the tree holds none, so box then returns null too.
     */
    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The user taps a photo slot and picks the camera; the camera writes the photo and returns OK. */
    private static void takePhoto(CrashReportActivity crash, int imageId) throws Exception {
        // Both permissions are granted before the tap, so no permission request stands between the
        // tap and the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(crash, imageId);
        // Item 0 of the newest dialog is the camera choice, which must start an image-capture
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app picks where the photo goes; writing a real 40x30 JPEG at that path leaves a
        // readable file for it when it handles the result.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Delivers OK for the same intent; idling the main looper then runs whatever the activity
        // posted while handling it.
        shadowOf(crash).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke across the signature pad. */
    private static void sign(CrashReportActivity crash) {
        // The pad is the frame's first child, and the events go to it directly.
        View pad = ((ViewGroup) crash.findViewById(R.id.signatureFrameLayout)).getChildAt(0);
        // One timeline for the stroke: down at (20,20), move to (80,50) 40 ms later, up at
        // (120,30) 80 ms later, a complete gesture with real movement.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /** The report the server stored after the given number of earlier ones (the server lives for the class). */
    private static JsonObject sentReport(int before) {
        // Polls until the count passes the one taken before Send, then returns the newest entry;
        // e.g. with 2 stored earlier it waits for a third and returns index 2.
        waitUntil("the report stored", () -> server.stored("Accident").size() > before);
        List<JsonObject> all = server.stored("Accident");
        return all.get(all.size() - 1);
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown, so an assertEquals against an expected message fails
        // instead of throwing.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void thirdPartyAccidentIsSentWithPhotoAndSignatureAndLeadsToCare() throws Exception {
        CrashReportActivity crash = openAccidentFlow();
        // Report accident, then third party: the branch that asks for police, other-driver and
        // third-party details.
        click(crash, R.id.reportAccidentRelativeLayout);
        shown(crash, ExplainFragment.class);
        click(crash, R.id.thirdPartyRelativeLayout);
        shown(crash, CrashEventInfoFragment.class);

        // The list1 rows are city, street and number; the report later carries them joined with
        // single spaces in calling.Location.
        fill(crash, R.id.list1, "חיפה", "הנמל", "12");
        // Rule: without a description the step does not go on.
        click(crash, R.id.nextButton);
        assertEquals(crash.getString(R.string.user_details_not_filled), alertMessage());
        // The alert keeps the user on the same step.
        shown(crash, CrashEventInfoFragment.class);
        fill(crash, R.id.list2, "התנגשות ברמזור");
        click(crash, R.id.policeInvolveSwitch);
        fill(crash, R.id.list3, "חיפה", "רס\"ל לוי");
        click(crash, R.id.whoDriveSwitch); // someone else drove: the other driver's details are asked
        fill(crash, R.id.list4, "דן כהן", "123456782", "7654321", "0521112222");
        // The place photo taken here is expected later as Accident_Place_1.jpg among the sent
        // files.
        takePhoto(crash, R.id.image1);
        click(crash, R.id.nextButton);
        shown(crash, ThirdPartyFragment.class);
        // Back to the event: the other driver's id, licence and phone read back as typed.
        crash.onBackPressed();
        shown(crash, CrashEventInfoFragment.class);
        ListView drivers = crash.findViewById(R.id.list4);
        // Exactly four rows show the other-driver section is back after returning.
        waitUntil("driver rows", () -> drivers.getChildCount() == 4);
        assertEquals("123456782", box(drivers, 1).getText().toString());
        assertEquals("7654321", box(drivers, 2).getText().toString());
        assertEquals("0521112222", box(drivers, 3).getText().toString());
        click(crash, R.id.policeInvolveSwitch); // switches start as the layout sets them
        click(crash, R.id.whoDriveSwitch);
        ((Spinner) crash.findViewById(R.id.accidentTypeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(crash, R.id.nextButton);
        shown(crash, ThirdPartyFragment.class);

        // The third-party person, car and insurance lists; of these the report check reads only
        // the policy number.
        fill(crash, R.id.list1, "משה פרץ", "234567891", "moshe@example.com", "הרצל 5 חיפה", "0543334444");
        fill(crash, R.id.listView2, "מאזדה 3", "1234567");
        fill(crash, R.id.listView3, "הראל", "P-998877");
        click(crash, R.id.nextButton);
        shown(crash, CasualtyFragment.class);
        fill(crash, R.id.list1, "רות לוי");
        fill(crash, R.id.list2, "נוסע נוסף נפגע קל");
        fill(crash, R.id.list3, "אבי שמש");
        fill(crash, R.id.list4, "עוד עד בתחנה");
        click(crash, R.id.nextButton);
        shown(crash, CarDamageFragment.class);
        // Back to casualties: "more injured" and "more witnesses" are still there.
        crash.onBackPressed();
        shown(crash, CasualtyFragment.class);
        ListView more = crash.findViewById(R.id.list2);
        // The "more injured" list has one row, and it still holds the typed text after going
        // forward and back.
        waitUntil("more rows", () -> more.getChildCount() == 1);
        assertEquals("נוסע נוסף נפגע קל", box(more, 0).getText().toString());
        click(crash, R.id.nextButton);
        shown(crash, CarDamageFragment.class);
        // The remarks are plain fields of the window, not list rows, so type is used instead of
        // fill.
        type(crash.getWindow().getDecorView(), R.id.my_remarks, "פגוש קדמי שבור");
        type(crash.getWindow().getDecorView(), R.id.third_party_remarks, "דלת אחורית");
        click(crash, R.id.nextButton);
        shown(crash, SignatureFragment.class);
        // The signature step shows Send, not Next.
        assertEquals(View.VISIBLE, crash.findViewById(R.id.sendButton).getVisibility());

        // Rule: no report leaves without a signature.
        click(crash, R.id.sendButton);
        assertEquals(crash.getString(R.string.signature_missing), ShadowToast.getTextOfLatestToast());
        sign(crash);
        // Counted after the refused send, so sentReport waits for the one report the next press
        // stores.
        int before = server.stored("Accident").size();
        click(crash, R.id.sendButton);
        JsonObject report = sentReport(before);
        waitUntil("received screen", () -> crash.findViewById(R.id.reportReceivedRelativeLayout).getVisibility() == View.VISIBLE);

        // Event details travel in the calling object; third-party, injured and witness details
        // have their own objects, and the damage remark sits at the top level as CustomerDamge.
        JsonObject calling = report.getAsJsonObject("calling");
        assertEquals("התנגשות ברמזור", calling.get("FreeText").getAsString());
        assertEquals("חיפה הנמל 12", calling.get("Location").getAsString());
        // True because the police switch was clicked on again after returning to the event step.
        assertTrue(calling.get("PoliceInvolvement").getAsBoolean());
        assertEquals("דן כהן", calling.get("Other_Driver_Name").getAsString());
        assertEquals("123456782", calling.get("Other_Driver_ID").getAsString());
        assertEquals("7654321", calling.get("Other_Driver_License_Number").getAsString());
        assertEquals("0521112222", calling.get("Other_Driver_Mobile_Number").getAsString());
        assertEquals("the accident type chosen in the list", "2", calling.get("AccidentType").getAsString());
        assertEquals("P-998877", report.getAsJsonObject("ThirdPartDetails").get("PolicyNumber").getAsString());
        assertEquals("נוסע נוסף נפגע קל", report.getAsJsonObject("InjuredDetails").get("More").getAsString());
        assertEquals("עוד עד בתחנה", report.getAsJsonObject("WitnessDetails").get("More").getAsString());
        assertEquals("פגוש קדמי שבור", report.get("CustomerDamge").getAsString());
        // _files is read as JSON text, so both names are found without relying on its exact shape.
        String files = report.get("_files").toString();
        assertTrue(files, files.contains("Accident_Place_1.jpg") && files.contains("My_Signature.jpg"));

        // OK on the received screen closes the flow with RESULT_OK: the vehicle home opens care.
        click(crash, R.id.reportReceivedOkRelativeLayout);
        assertTrue(crash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crash).getResultCode());
        // The test delivers the finished flow's result to main itself; with RESULT_OK the vehicle
        // home shows KilometerFragment.
        shadowOf(main).receiveResult(crash.getIntent(), Activity.RESULT_OK, null);
        shown(main, KilometerFragment.class);
    }

    @Test
    public void ownCarDamageSkipsTheThirdPartySteps() {
        CrashReportActivity crash = openAccidentFlow();
        click(crash, R.id.reportAccidentRelativeLayout);
        // The own-damage branch: the event step hides the police section and the damage step hides
        // the third-party box.
        click(crash, R.id.damageReportRelativeLayout);
        shown(crash, CrashEventInfoFragment.class);
        assertEquals(View.GONE, crash.findViewById(R.id.policeRelativeLayout).getVisibility());
        fill(crash, R.id.list1, "תל אביב", "אבן גבירול", "30");
        fill(crash, R.id.list2, "שריטה בחניה");
        // Next goes straight from the event step to damage, past the third-party and casualty
        // steps.
        click(crash, R.id.nextButton);
        shown(crash, CarDamageFragment.class);
        assertEquals(View.GONE, crash.findViewById(R.id.thirdPartyDamageLayout).getVisibility());
        // Rule: the damage must be described.
        click(crash, R.id.nextButton);
        assertEquals(crash.getString(R.string.user_details_not_filled), alertMessage());
        type(crash.getWindow().getDecorView(), R.id.my_remarks, "שריטה בדלת הנהג");
        click(crash, R.id.nextButton);
        shown(crash, SignatureFragment.class);
        sign(crash);
        // Counted before Send so sentReport waits for this report only.
        int before = server.stored("Accident").size();
        click(crash, R.id.sendButton);
        // No photo was taken, so storage is asked for first; the user allows it and the report goes.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(crash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is handed to the activity with the request code it used, which lets the
        // waiting send go on.
        crash.onRequestPermissionsResult(shadowOf(crash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        JsonObject report = sentReport(before);
        waitUntil("received screen", () -> crash.findViewById(R.id.reportReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // This branch sends AccidentType "3" with no list pick.
        assertEquals("3", report.getAsJsonObject("calling").get("AccidentType").getAsString());
        assertEquals("שריטה בדלת הנהג", report.get("CustomerDamge").getAsString());
        assertTrue(report.get("_files").toString().contains("My_Signature.jpg"));
    }

    @Test
    public void realTimeReportSendsNoteAndPhoto() throws Exception {
        CrashReportActivity crash = openAccidentFlow();
        // Real-time path: a preview screen, then one note and one photo; no signature is drawn.
        click(crash, R.id.realTimeReportRelativeLayout);
        shown(crash, RealTimePreviewFragment.class);
        click(crash, R.id.continueRelativeLayout);
        shown(crash, RealTimeFragment.class);
        fill(crash, R.id.list1, "רכב חוסם את הצומת");
        takePhoto(crash, R.id.image1);
        int before = server.stored("Accident").size();
        click(crash, R.id.sendButton);
        JsonObject report = sentReport(before);
        // RealTime sets this report apart from full accident reports in the same Accident store.
        assertTrue(report.get("RealTime").getAsBoolean());
        assertEquals("רכב חוסם את הצומת", report.getAsJsonObject("calling").get("FreeText").getAsString());
        // Exactly one file, the photo, since nothing is signed on this path.
        assertEquals(1, report.getAsJsonArray("_files").size());
        waitUntil("received screen", () -> crash.findViewById(R.id.reportReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // The received screen shows its own text for real-time reports.
        assertEquals(crash.getString(R.string.realtime_success_sent),
                ((TextView) crash.findViewById(R.id.accidentReportSentTextView)).getText().toString());
    }

    @Test
    public void helpGuideCallsSharesDocumentsAndReturnsToTheEntry() {
        CrashReportActivity crash = openAccidentFlow();
        click(crash, R.id.helpGuideRelativeLayout);
        shown(crash, CallHelpFragment.class);
        // CALL_PHONE is granted so the tap starts the call intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(crash, R.id.fireRelativeLayout);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The fire row dials the number in the call intent's data.
        assertEquals("tel:102", call.getDataString());

        click(crash, R.id.nextButton);
        shown(crash, ShareHelpFragment.class);
        click(crash, R.id.shareMyDetailsRelativeLayout);
        // Share my details opens the e-mail panel on the same screen.
        assertEquals(View.VISIBLE, crash.findViewById(R.id.shareRelativeLayout).getVisibility());
        // Rule: a bad address is refused before anything is sent.
        type(crash.getWindow().getDecorView(), R.id.thirdPartyMailEditText, "not-an-email");
        click(crash, R.id.shareTextView);
        assertEquals(crash.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        type(crash.getWindow().getDecorView(), R.id.thirdPartyMailEditText, "other.driver@example.com");
        click(crash, R.id.shareTextView);
        // Waits for the share request sent after the valid address.
        waitUntil("documents shared", () -> server.stored("ShareDocs").size() == 1);
        JsonObject shared = server.stored("ShareDocs").get(0); // only this test shares
        assertEquals("other.driver@example.com", shared.get("email").getAsString());
        assertEquals(2001, shared.get("carID").getAsInt());
        // After a successful share the panel closes by itself.
        waitUntil("panel closed", () -> crash.findViewById(R.id.shareRelativeLayout).getVisibility() == View.GONE);

        click(crash, R.id.nextButton);
        shown(crash, DetailsHelpFragment.class);
        click(crash, R.id.nextButton);
        shown(crash, InsuranceHelpFragment.class);
        click(crash, R.id.nextButton);
        shown(crash, RightsHelpFragment.class);
        // On the last help step Next reads Finish, and pressing it returns to the entry screen
        // rather than closing the activity.
        assertEquals(crash.getString(R.string.finish),
                ((TextView) crash.findViewById(R.id.nextTextView)).getText().toString());
        click(crash, R.id.nextButton);
        shown(crash, SelectCrashFragment.class);
    }

    @Test
    public void rightsPageShowsTheRightsUrl() {
        CrashReportActivity crash = openAccidentFlow();
        // The rights page loads Constants.RIGHTS_URL in a WebView under the rights title; back
        // returns to the entry screen.
        click(crash, R.id.rightsRelativeLayout);
        shown(crash, RightsWebViewFragment.class);
        WebView page = crash.findViewById(R.id.rightsWebView);
        assertEquals(Constants.RIGHTS_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals(crash.getString(R.string.your_rights),
                ((TextView) crash.findViewById(R.id.titleTextView)).getText().toString());
        crash.onBackPressed();
        shown(crash, SelectCrashFragment.class);
    }
}


