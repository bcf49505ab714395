/*
 * Robolectric UI tests drive the logged-in app through the vehicle "my car" screen and the profile
 * screen, then check both what reached the shared server and what the app shows after a relaunch
 * from the launcher. Every test logs in as the same seeded user: a @Before step snapshots that
 * user's init data and an @After step posts the details and default car back, so other test
 * classes meet the seeded state. Helpers navigate to each screen, stand in for the camera by
 * writing a small PNG where the capture intent asks, and pick spinner items through the spinner's
 * private popup. Server state is read through server.backend().initFor and server.stored, app
 * state through the cached "initData" object.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.LoginActivity;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.NewAccountActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.ImageFragment;
import com.talvitix.checkup.fragments.main.MyCarFragment;
import com.talvitix.checkup.fragments.main.PersonalInfoFragment;
import com.talvitix.checkup.fragments.newaccount.SelectPlanFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** My car (photo, documents, default car, details, sharing) and personal details. */
public class MyCarJobsTest extends AppTestCase {

    /**
     * Phone number used as the login; per the assertions below, its seeded default car has Id 2001
     * and its second car has Id 2002.
     */
    private static final String CAR_USER = "0501234567";

    @Test
    public void myCarShowsTheCarAndTakesShowsAndRemovesItsPhotoAndDocuments() throws Exception {
        // Permissions are granted before the screen opens, because takePhoto expects the capture
        // intent to be the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startLoggedIn(CAR_USER);
        myCar(main);
        JsonObject car = defaultCar();
        assertEquals(str(car, "ManufacturerBrand") + " " + str(car, "Model"), text(main, R.id.modelHeaderTextView));
        assertEquals(str(car, "productionYear"), text(main, R.id.yearTextView));
        assertEquals(str(car, "licenceNumber"), text(main, R.id.licenseNumTextView));
        // These three values come from the seeded car and are not read from the server data here.
        assertEquals("32", text(main, R.id.frontAirPressureTextView));
        assertEquals("30", text(main, R.id.rearAirPressureTextView));
        assertEquals("5", text(main, R.id.pollutionRateTextView));
        // The server keeps the expiry as "yyyy-MM-dd'T'HH:mm:ss" and the screen shows it as
        // dd.MM.yy, so "2026-01-31T00:00:00" would show as "31.01.26".
        assertEquals(new SimpleDateFormat("dd.MM.yy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .parse(str(car, "licenseExpirationDate"))), text(main, R.id.licenseExpiredDateTextView));
        // Only the prefix is checked, so whatever follows the number does not matter.
        assertTrue(text(main, R.id.mileBetweenTretsTextView).startsWith("15,000"));

        takePhoto(main, R.id.imageRelativeLayout);
        // The test first waits for the server to hold a car photo, then for ImageManager to drop
        // its entry of type 49, so the next upload does not overlap this one.
        waitUntil("the car photo on the server", () -> !str(defaultCar(), "carImage").isEmpty());
        waitUntil("the car photo's upload to end", () -> ImageManager.getInstance().getImageByType(49) == null);
        // Parallel arrays: each document row sits at the same index as the icon that marks it as
        // taken.
        int[] docs = {R.id.viewCarLicenseRelativeLayout, R.id.viewDriverLicenseRelativeLayout,
                R.id.viewInsurancePolicyRelativeLayout};
        int[] icons = {R.id.carLicenseFontAwesomeTextView, R.id.driverLicenceIconFontAwesomeTextView,
                R.id.insurancePolicyFontAwesomeTextView};
        for (int i = 0; i < docs.length; i++) {
            takePhoto(main, docs[i]);
            // The icon id is copied into a local because the lambda cannot capture the changing
            // loop index.
            int icon = icons[i];
            waitUntil("document " + i + " marked as taken", () -> text(main, icon).equals(main.getString(R.string.v2_icon)));
        }
        // Only two of the three document fields are checked on the server here; the driver licence
        // is checked through its icon and the view step below.
        assertTrue(str(defaultCar(), "licenceImage").length() > 0);
        assertTrue(str(defaultCar(), "InsuranceImage").length() > 0);

        // A taken document is shown, or removed: the removal is an upload with no file.
        click(main, R.id.viewDriverLicenseRelativeLayout);
        // Item 0 of a taken document's dialog shows the image in ImageFragment, which gets the URL
        // through its "image_url" argument.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(shown(main, ImageFragment.class).getArguments().getString("image_url").length() > 0);
        main.onBackPressed();
        shown(main, MyCarFragment.class);
        click(main, R.id.viewCarLicenseRelativeLayout);
        // Item 1 of the same dialog removes the car licence.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitUntil("the car licence removed on the server", () -> str(defaultCar(), "licenceImage").isEmpty());
        // The removal is sent as UpdateCarImage with ImageType 2 and no "_files" entry, as the
        // comment above describes.
        JsonObject removal = last("UpdateCarImage");
        assertEquals(2, removal.get("ImageType").getAsInt());
        assertFalse(removal.has("_files"));

        // After the relaunch, the removed car licence is back to the plus icon and the other two
        // still show the taken icon.
        MainActivity again = restart();
        myCar(again);
        assertEquals(again.getString(R.string.plus_icon), text(again, R.id.carLicenseFontAwesomeTextView));
        assertEquals(again.getString(R.string.v2_icon), text(again, R.id.driverLicenceIconFontAwesomeTextView));
        assertEquals(again.getString(R.string.v2_icon), text(again, R.id.insurancePolicyFontAwesomeTextView));
        // The cached init data must carry the same car photo as the server.
        assertEquals(str(defaultCar(), "carImage"), init().getDefaultCar().carImage);

        // The user leaves the screen while a document uploads: the late answer is dropped.
        CountDownLatch hold = holdCalls();
        // The photo is taken and the screen is left before the latch is released, so the answer
        // arrives after the user has gone.
        takePhoto(again, R.id.viewCarLicenseRelativeLayout);
        again.onBackPressed();
        hold.countDown();
        waitUntil("the car licence's upload to end", () -> ImageManager.getInstance().getImageByType(55) == null);
        waitForCalls();
        // The upload itself still reaches the server, so the licence image is set again; only the
        // app's handling of the answer is dropped.
        assertFalse(str(defaultCar(), "licenceImage").isEmpty());
    }

    @Test
    public void changeCarMakesThePickedCarTheDefaultEvenWhenPickedAgain() {
        MainActivity main = startLoggedIn(CAR_USER);
        myCar(main);
        // The seeded default car is 2001 before any change.
        assertEquals("2001", init().getDefaultCar().Id);
        click(main, R.id.changeCarButton);
        // Position 1 of the cars spinner is the second car, 2002.
        pick(main, R.id.carsSpinner, 1);
        waitUntil("the second car as default on the server", () -> str(defaultCar(), "Id").equals("2002"));
        assertEquals("2002", init().getDefaultCar().Id);
        assertEquals("יונדאי i30", text(main, R.id.modelHeaderTextView));
        // The count is taken before the car that is already the default is picked again, so
        // exactly one more UpdateCarDefault post must follow.
        int posts = server.stored("UpdateCarDefault").size();
        click(main, R.id.changeCarButton);
        pick(main, R.id.carsSpinner, 1);
        waitUntil("the same pick sent again", () -> server.stored("UpdateCarDefault").size() == posts + 1);

        // After the relaunch, the header and licence number belong to car 2002.
        main = restart();
        myCar(main);
        assertEquals("יונדאי i30", text(main, R.id.modelHeaderTextView));
        assertEquals("98-765-43", text(main, R.id.licenseNumTextView));
    }

    @Test
    public void editedYearAndLicenceExpiryAreSavedAndShownAfterRestart() {
        MainActivity main = startLoggedIn(CAR_USER);
        myCar(main);
        // The licence number is shown but cannot be edited on this screen.
        assertFalse(main.findViewById(R.id.licenseNumTextView).isEnabled());
        // Position 3 of the year spinner is expected to be the current year minus 3; in 2025 that
        // would be 2022.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 3;
        click(main, R.id.manufactureYearRelativeLayout);
        pick(main, R.id.yearSpinner, 3);
        assertEquals(String.valueOf(year), text(main, R.id.yearTextView));
        click(main, R.id.licenseExpiredDateRelativeLayout);
        // pickDate takes a zero-based month as Calendar does, so 4 is May; a fresh pick shows
        // "15.5.2028", while the value reloaded after the relaunch shows "15.05.28".
        pickDate(2028, 4, 15);
        assertEquals("15.5.2028", text(main, R.id.licenseExpiredDateTextView));
        click(main, R.id.nextButton);
        shown(main, VehicleFragment.class);
        JsonObject sent = last("UpdateCarDetails");
        // The car, brand and model ids come from the seeded car, and the licence number is sent
        // unchanged.
        assertEquals(2001, sent.get("carID").getAsInt());
        assertEquals(year, sent.get("productionYear").getAsInt());
        assertEquals(1, sent.get("manufacturerBrandValueID").getAsInt());
        assertEquals(11, sent.get("modelTypeID").getAsInt());
        assertEquals("12-345-67", str(sent, "licenceNumber"));
        assertEquals("2028-05-15T00:00:00", str(sent, "licenseExpirationDate"));

        main = restart();
        myCar(main);
        assertEquals(String.valueOf(year), text(main, R.id.yearTextView));
        assertEquals("15.05.28", text(main, R.id.licenseExpiredDateTextView));
    }

    @Test
    public void shareDocsSendsToAValidAddressOnly() {
        MainActivity main = startLoggedIn(CAR_USER);
        myCar(main);
        click(main, R.id.sendRelativeLayout);
        // Tapping send opens the share panel on the same screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shareDocRelativeLayout).getVisibility());
        // The count is taken before the invalid attempt, so the single increase below proves that
        // the bad address sent nothing.
        int posts = server.stored("ShareDocs").size();
        // The address ends at "@" and is rejected with the bad_email toast.
        type(main.findViewById(R.id.container), R.id.thirdPartyMailEditText, "fleet.manager@");
        click(main, R.id.shareTextView);
        assertEquals(main.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        type(main.findViewById(R.id.container), R.id.thirdPartyMailEditText, "fleet.manager@mail.example");
        click(main, R.id.shareTextView);
        waitUntil("the documents shared", () -> server.stored("ShareDocs").size() == posts + 1);
        JsonObject sent = last("ShareDocs");
        assertEquals("fleet.manager@mail.example", str(sent, "email"));
        // carID is the cached default car's string Id sent as a number.
        assertEquals(Integer.parseInt(init().getDefaultCar().Id), sent.get("carID").getAsInt());
        // The panel closes only after the answer arrives, hence the wait.
        waitUntil("the panel closed", () -> main.findViewById(R.id.shareDocRelativeLayout).getVisibility() == View.GONE);
    }

    @Test
    public void personalDetailsAreSavedWithPhotoAndShownAfterRestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startLoggedIn(CAR_USER);
        profile(main);
        // Fields are typed into through the fragment container view.
        View root = main.findViewById(R.id.container);
        type(root, R.id.first_name, "מיכל");
        type(root, R.id.last_name, "ברק");
        type(root, R.id.id, "123456782");
        type(root, R.id.drivers_license_number, "8812345");
        click(main, R.id.date_of_birth);
        // Zero-based months: (1990, 2, 5) is 5 March 1990, sent as "1990-03-05T00:00:00" and shown
        // as "05.03.90"; (2030, 5, 15) is 15 June 2030.
        pickDate(1990, 2, 5);
        click(main, R.id.drivers_license_date);
        pickDate(2030, 5, 15);
        click(main, R.id.driver_license_type);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.list1);
        // The list fills after the dialog opens; more than four rows are needed so that index 4
        // exists.
        waitUntil("the licence types listed", () -> list.getChildCount() > 4);
        list.getChildAt(2).performClick(); // A, beside the stored B
        list.getChildAt(4).performClick(); // C1
        types.findViewById(R.id.save).performClick();
        // The main looper is run so that the dialog's save reaches the licence type field.
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen types are joined with a space after each one, the stored B included.
        assertEquals("A B C1 ", text(main, R.id.driver_license_type));
        takePhoto(main, R.id.imageRelativeLayout);

        // The count is taken before the rejected email, so only the valid attempt may post.
        int posts = server.stored("UpdatePersonalDetailsWithImage").size();
        type(root, R.id.email_name, "michal.barak@");
        click(main, R.id.nextButton);
        assertEquals(main.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        type(root, R.id.email_name, "michal.barak@mail.example");
        click(main, R.id.nextButton);
        shown(main, CategoryFragment.class);
        // The next tap sends exactly one post with details and photo, even though an attempt
        // failed before it.
        assertEquals(posts + 1, server.stored("UpdatePersonalDetailsWithImage").size());
        JsonObject sent = last("UpdatePersonalDetailsWithImage");
        JsonObject user = sent.getAsJsonObject("vwUserDetail");
        assertEquals("מיכל", str(user, "firstName"));
        assertEquals("1990-03-05T00:00:00", str(user, "BirthDay"));
        assertEquals("2030-06-15T00:00:00", str(user, "LicenseExpirationDate"));
        // The photo travels as a file named UserImage.jpg in the "_files" part of the request.
        assertTrue(sent.get("_files").toString().contains("UserImage.jpg"));

        main = restart();
        profile(main);
        assertEquals("מיכל", text(main, R.id.first_name));
        assertEquals("ברק", text(main, R.id.last_name));
        assertEquals("michal.barak@mail.example", text(main, R.id.email_name));
        assertEquals(CAR_USER, text(main, R.id.phone));
        assertEquals("123456782", text(main, R.id.id));
        assertEquals("05.03.90", text(main, R.id.date_of_birth));
        assertEquals("8812345", text(main, R.id.drivers_license_number));
        assertEquals("15.06.30", text(main, R.id.drivers_license_date));
        assertEquals("A B C1 ", text(main, R.id.driver_license_type));
        // The user cached by UserManager points to the uploaded image by its file name.
        assertTrue(UserManager.getExistingUser().userImage.contains("UserImage.jpg"));
    }

    @Test
    public void profileShowsThePlanOpensChangePlanAndLogsOut() {
        MainActivity main = startLoggedIn(CAR_USER);
        profile(main);
        TextView gold = main.findViewById(R.id.goldTextView);
        // The gold plan shows its price, 49, followed by the per-month string.
        assertEquals("49 " + main.getString(R.string.month_price), gold.getText().toString());
        click(main, R.id.changePlanRelativeLayout);
        // Changing plan starts NewAccountActivity on the plan selection screen.
        shown(follow(NewAccountActivity.class), SelectPlanFragment.class);

        click(main, R.id.logoutLinearLayout);
        // The positive button confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out empties the stored token and finishes the main activity.
        assertEquals("", UserManager.getToken());
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject seeded;

    @Before
    public void rememberTheUser() {
        // The user's server data is snapshotted before each test changes it.
        seeded = server.backend().initFor(CAR_USER);
    }

    /** The server is shared by every test class: the user's details and default car are put back. */
    @After
    public void restoreTheUser() {
        JsonObject data = new JsonObject();
        data.add("vwUserDetail", seeded.get("vwUserDetail"));
        // Only the default car is put back; JsonObject.add replaces by key, so if several cars
        // were marked default, the last one would win.
        for (JsonElement car : seeded.getAsJsonArray("vwCar")) {
            if (car.getAsJsonObject().get("defaultCar").getAsBoolean()) data.add("vwCar", car);
        }
        JsonObject envelope = new JsonObject();
        // The access token is read from the server's current data, not from the snapshot.
        envelope.addProperty("AccessToken", str(server.backend().initFor(CAR_USER).getAsJsonObject("vwUserDetail"), "AccessToken"));
        envelope.add("Data", data);
        // 100 is the answer code these tests treat as success.
        assertEquals(100, server.backend().handle("UpdatePersonalDetails", envelope, null).code);
    }

    /** The vehicle tile, then the vehicle screen's side menu, then its "my car" row. */
    private static void myCar(MainActivity main) {
        shown(main, CategoryFragment.class);
        click(main, R.id.transportationRelativeLayout);
        shown(main, VehicleFragment.class);
        click(main, R.id.sideMenuLinearLayout);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Row 1 of the side menu drawer is the "my car" row.
        drawer.performItemClick(null, 1, 1);
        shown(main, MyCarFragment.class);
        Spinner brands = main.findViewById(R.id.manufactureSpinner);
        // The screen counts as ready once the manufacturer spinner has an adapter.
        waitUntil("the manufacturer list", () -> brands.getAdapter() != null);
    }

    /** The profile button of the category screen. */
    private static void profile(MainActivity main) {
        shown(main, CategoryFragment.class);
        click(main, R.id.profileImageButton);
        shown(main, PersonalInfoFragment.class);
    }

    /** The app started again from its launcher; its preferences and the server keep their state. */
    private static MainActivity restart() {
        // The loop empties the queue of activities started earlier, so none of them is taken for
        // the relaunch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return fromLauncher();
    }

    /** The user opens the photo chooser, picks the camera and takes a photo. */
    private static void takePhoto(MainActivity main, int id) throws Exception {
        // MediaScanner is registered under the MediaStore authority so that the app's media store
        // calls resolve in the test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(main, id);
        // Item 0 of the photo chooser is the camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file in EXTRA_OUTPUT; its folders may not exist yet, so they
        // are created before writing.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A blank 64 by 48 RGB image is written as the photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        // The result carries no data intent, because the photo already sits at the path the app
        // gave.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks an item in the spinner's open drop-down list. */
    private static void pick(AppCompatActivity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        try {
            // Spinner has no public access to its drop-down, so the private mPopup field is read;
            // it must already be showing, which means the caller has clicked the spinner open.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow dropDown = (ListPopupWindow) popup.get(spinner);
            assertTrue(dropDown.isShowing());
            dropDown.getListView().performItemClick(null, position, position);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        // The main looper is run so that the selection's listeners fire before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static InitResponse init() {
        // The init response cached in shared data under "initData", as the app last stored it.
        return SharedData.getInstance().getObject("initData", InitResponse.class);
    }

    private static JsonObject defaultCar() {
        // The first car marked as default in the server's current data, or null if none is marked.
        for (JsonElement car : server.backend().initFor(CAR_USER).getAsJsonArray("vwCar")) {
            if (car.getAsJsonObject().get("defaultCar").getAsBoolean()) return car.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or JSON null reads as "", so the isEmpty and length checks work in both
        // cases.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
