package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.fragments.main.AddressFragment;
import com.talvitix.checkup.fragments.main.CareAreaFragment;
import com.talvitix.checkup.fragments.main.CareDelivery;
import com.talvitix.checkup.fragments.main.CareDetailsFragment;
import com.talvitix.checkup.fragments.main.CareGarageSelect;
import com.talvitix.checkup.fragments.main.CareOtherFragment;
import com.talvitix.checkup.fragments.main.CareReplacementCarFragment;
import com.talvitix.checkup.fragments.main.CareWashingPreview;
import com.talvitix.checkup.fragments.main.CareWashingType;
import com.talvitix.checkup.fragments.main.ContactFragment;
import com.talvitix.checkup.fragments.main.DateFragment;
import com.talvitix.checkup.fragments.main.GarageServicesFragment;
import com.talvitix.checkup.fragments.main.KilometerFragment;
import com.talvitix.checkup.fragments.main.QaAFragment;
import com.talvitix.checkup.fragments.main.SearchNavigateFragment;
import com.talvitix.checkup.fragments.main.SearchNavigateRsltFragment;
import com.talvitix.checkup.fragments.main.ThanksFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** Garage services and care bookings, car wash, search and navigate, contact, FAQ. */
public class CareJobsTest extends AppTestCase {

    @Test
    public void vipCarBookedAtAChosenGarageWithAReplacementCar() throws Exception {
        MainActivity main = vehicleScreen("0539876543"); // a VIP default car
        click(main, R.id.treatment_day);
        tap(shown(main, GarageServicesFragment.class), R.id.winterInspection);
        CareDelivery delivery = shown(main, CareDelivery.class);
        waitUntil("delivery price", () -> text(delivery, R.id.serviceCostTextView).contains("120"));
        tap(delivery, R.id.selfDeliveryRelativeLayout);

        CareGarageSelect garages = shown(main, CareGarageSelect.class);
        waitUntil("garages", () -> text(garages, R.id.rsltNumTextView).startsWith("2 "));
        pick(garages, R.id.citiesSpinner, "ירושלים");
        waitUntil("garages in the city", () -> text(garages, R.id.rsltNumTextView).startsWith("1 "));
        View garage = row(garages, 0);
        assertEquals("מרכז שירות תלפיות", text(garage, R.id.fullNameTextView));
        garage.findViewById(R.id.selectGarageRelativeLayout).performClick();

        DateFragment day = shown(main, DateFragment.class);
        waitUntil("open days", () -> text(day, R.id.day1HourMorningTextView).equals("08:00-10:00"));
        tap(day, R.id.day1MorningLinearLayout);
        elapse(1000);
        CareDetailsFragment details = shown(main, CareDetailsFragment.class);
        tap(details, R.id.brakesRelativeLayout);
        type(details.getView(), R.id.otherEditText, "רעש בבלימה");
        takePhoto(main, details, R.id.careImageView1);
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.image1dot).getVisibility());
        tap(details, R.id.nextButton);
        tap(shown(main, CareReplacementCarFragment.class), R.id.immediatelyRelativeLayout);

        ThanksFragment thanks = shown(main, ThanksFragment.class);
        assertEquals("מרכז שירות תלפיות", text(thanks, R.id.addressTextView));
        tap(thanks, R.id.nextButton);
        waitUntil("booking received", () -> visible(thanks, R.id.callReceivedRelativeLayout));
        JsonObject booking = last("CareSaveDay");
        assertEquals("175", booking.get("CareType").getAsString());
        assertEquals("307", booking.get("ServiceProvidersTireShopID").getAsString());
        assertTrue(booking.get("NeedReplaceCar").getAsBoolean());
        assertFalse(booking.get("NeedDeliveryService").getAsBoolean());
        assertEquals(1, booking.get("Brakes").getAsInt());
        assertEquals("רעש בבלימה", booking.get("SpecialNote").getAsString());
        assertTrue(booking.get("date").getAsString().endsWith("T08:00:00"));
        assertTrue(booking.get("_files").toString().contains("CarCareImage_1.jpg"));
    }

    @Test
    public void deliveryForTheTestWaitsForThePaymentOfItsFee() {
        MainActivity main = vehicleScreen("0501234567");
        click(main, R.id.treatment_day);
        CountDownLatch hold = holdCalls();
        tap(shown(main, GarageServicesFragment.class), R.id.testService);
        shown(main, CareDelivery.class);
        // The user goes home while the price loads, and Android closes the screen: its late answer is dropped.
        main = closedInBackground(main, hold::countDown);
        CareDelivery delivery = shown(main, CareDelivery.class);
        waitUntil("test price", () -> text(delivery, R.id.serviceCostTextView).contains("250"));
        assertEquals(View.GONE, delivery.getView().findViewById(R.id.selfDeliveryRelativeLayout).getVisibility());
        tap(delivery, R.id.needDeliveryRelativeLayout);

        AddressFragment address = shown(main, AddressFragment.class);
        tap(address, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_address), ShadowToast.getTextOfLatestToast());
        type(address.getView(), R.id.cityNameEditText, "חיפה");
        type(address.getView(), R.id.streetNameEditText, "הנמל");
        type(address.getView(), R.id.streetNumNameEditText, "7");
        tap(address, R.id.nextButton);
        DateFragment day = shown(main, DateFragment.class);
        waitUntil("open days", () -> text(day, R.id.day2HourMorningTextView).startsWith("08"));
        tap(day, R.id.day2MorningLinearLayout);
        elapse(1000);

        ThanksFragment thanks = shown(main, ThanksFragment.class);
        assertEquals("הנמל 7 - חיפה", text(thanks, R.id.addressTextView));
        int booked = server.stored("CareSaveDay").size();
        tap(thanks, R.id.nextButton);
        assertTrue(visible(thanks, R.id.needPaymentReceivedRelativeLayout));
        tap(thanks, R.id.goToPayRelativeLayout);
        PaymentActivity payment = follow(PaymentActivity.class);
        assertEquals("11", payment.getIntent().getStringExtra("id"));
        assertEquals(250f, payment.getIntent().getFloatExtra("price", 0), 0);
        // The billing service takes no payment here: the user leaves it, and nothing is booked.
        click(payment, R.id.backRelativeLayout);
        shadowOf(main).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(booked, server.stored("CareSaveDay").size());
        assertFalse(visible(thanks, R.id.callReceivedRelativeLayout));
    }

    @Test
    public void malfunctionWithNoteAndPhotoBookedAtAGarage() throws Exception {
        MainActivity main = vehicleScreen("0501234567");
        click(main, R.id.treatment_day);
        GarageServicesFragment services = shown(main, GarageServicesFragment.class);
        tap(services, R.id.carCareSchedule);
        CareDelivery periodic = shown(main, CareDelivery.class);
        assertEquals(150, periodic.getArguments().getInt("care_type"));
        tap(periodic, R.id.backRelativeLayout);
        waitUntil("garage services again", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) == services);

        tap(services, R.id.carMalfunction);
        CareOtherFragment malfunction = shown(main, CareOtherFragment.class);
        tap(malfunction, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_comment), ShadowToast.getTextOfLatestToast());
        type(malfunction.getView(), R.id.otherCommentEditText, "נורת מנוע מהבהבת");
        takePhoto(main, malfunction, R.id.image1);
        tap(malfunction, R.id.nextButton);
        tap(shown(main, CareDelivery.class), R.id.selfDeliveryRelativeLayout);
        CareGarageSelect garages = shown(main, CareGarageSelect.class);
        waitUntil("garages", () -> text(garages, R.id.rsltNumTextView).startsWith("2 "));
        row(garages, 0).findViewById(R.id.selectGarageRelativeLayout).performClick();
        DateFragment day = shown(main, DateFragment.class);
        waitUntil("open days", () -> text(day, R.id.day1HourMorningTextView).startsWith("08"));
        tap(day, R.id.day1MorningLinearLayout);
        elapse(1000);
        tap(shown(main, CareDetailsFragment.class), R.id.nextButton);
        ThanksFragment thanks = shown(main, ThanksFragment.class);
        tap(thanks, R.id.nextButton);
        waitUntil("booking received", () -> visible(thanks, R.id.callReceivedRelativeLayout));

        JsonObject booking = last("CareSaveDay");
        assertEquals("155", booking.get("CareType").getAsString());
        assertEquals("נורת מנוע מהבהבת", booking.get("OtherUserMsg").getAsString());
        assertTrue(booking.get("_files").toString().contains("CarCareOtherImage_1.jpg"));
        JsonObject ticket = server.tickets().get(server.tickets().size() - 1);
        assertTrue(ticket.get("Ticket_User_Message").getAsString().contains("נורת מנוע מהבהבת"));
    }

    @Test
    public void carWashBookedAtTheFoundAddressWithItsPrice() {
        MainActivity main = vehicleScreen("0501234567");
        allowLocation(main);
        click(main, R.id.treatment_day);
        tap(shown(main, GarageServicesFragment.class), R.id.carAccessory);
        CareWashingPreview preview = shown(main, CareWashingPreview.class);
        assertEquals("נציג יחזור אליך לתיאום איסוף הרכב", text(preview, R.id.serviceAreaMoreTextView));
        CountDownLatch hold = holdCalls();
        tap(preview, R.id.selfDeliveryRelativeLayout);
        shown(main, CareWashingType.class);
        // The user goes home while the prices load, and Android closes the screen: its late answer is dropped.
        main = closedInBackground(main, hold::countDown);
        CareWashingType types = shown(main, CareWashingType.class);
        waitUntil("wash prices", () -> text(types, R.id.plusFinalPriceTextView).equals("90 ₪"));
        assertEquals("25%", text(types, R.id.plusDiscountPriceTextView));
        tap(types, R.id.plusRelativeLayout);
        elapse(1000);

        AddressFragment address = shown(main, AddressFragment.class);
        tap(address, R.id.findLocationButton);
        moveTo(main, 32.0721, 34.7928);
        waitUntil("found address", () -> text(address, R.id.streetNameEditText).equals("דרך מנחם בגין"));
        assertEquals("120", text(address, R.id.streetNumNameEditText));
        assertEquals("תל אביב-יפו", text(address, R.id.cityNameEditText));
        type(address.getView(), R.id.addressCommentEditText, "חניון קומה 2");
        tap(address, R.id.nextButton);
        DateFragment day = shown(main, DateFragment.class);
        assertEquals(main.getString(R.string.wash_date), text(day, R.id.headerTitleTextView));
        waitUntil("open days", () -> text(day, R.id.day1HourMorningTextView).startsWith("08"));
        tap(day, R.id.day1MorningLinearLayout);
        elapse(1000);

        ThanksFragment thanks = shown(main, ThanksFragment.class);
        assertEquals("90 ₪", text(thanks, R.id.basicFinalPriceTextView));
        tap(thanks, R.id.nextButton);
        waitUntil("booking received", () -> visible(thanks, R.id.callReceivedRelativeLayout));
        JsonObject booking = last("CareSaveDay");
        assertEquals("160", booking.get("CareType").getAsString());
        assertTrue(booking.get("NeedDeliveryService").getAsBoolean());
        assertEquals(1602, booking.getAsJsonArray("CallingChild").get(0).getAsJsonObject().get("IconFromApp").getAsInt());
        assertEquals("דרך מנחם בגין", booking.get("User_LocationStreet").getAsString());
        assertEquals("חניון קומה 2", booking.get("LocationNote").getAsString());
    }

    @Test
    public void nearestProviderOfATypeIsCalledAndNavigatedTo() {
        MainActivity main = vehicleScreen("0501234567");
        allowLocation(main);
        click(main, R.id.searchNavigate);
        SearchNavigateFragment search = shown(main, SearchNavigateFragment.class);
        moveTo(main, 32.0853, 34.7818);
        pick(search, R.id.typesSpinner, "פנצ'ריה");
        tap(search, R.id.searchButton);

        SearchNavigateRsltFragment results = shown(main, SearchNavigateRsltFragment.class);
        waitUntil("results", () -> text(results, R.id.rsltNumTextView).startsWith("2 "));
        View nearest = row(results, 0);
        assertEquals("פנצ'ריית השלום", text(nearest, R.id.fullNameTextView));
        assertEquals("צמיגי הדרום", text(row(results, 1), R.id.fullNameTextView));
        assertEquals("פנצ'ריה", text(nearest, R.id.typeTextView));
        assertTrue(text(nearest, R.id.distanceTextView).matches("1\\.\\d .+"));
        nearest.findViewById(R.id.moreDetailsLinearLayout).performClick();
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.expandLinearLayout).getVisibility());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        nearest.findViewById(R.id.phoneTextView).performClick();
        assertEquals("tel:036004455", started(Intent.ACTION_CALL).getDataString());
        nearest.findViewById(R.id.navigateImageButton).performClick();
        assertEquals("waze://?ll=32.0700,34.7870&navigate=yes", started(Intent.ACTION_VIEW).getDataString());

        int clicks = server.backend().bannerClicks(502);
        tap(results, R.id.mainBannerRelativeLayout);
        assertEquals("https://www.car-rental.example/", started(Intent.ACTION_VIEW).getDataString());
        waitUntil("banner click reported", () -> server.backend().bannerClicks(502) == clicks + 1);
    }

    @Test
    public void contactMessageWithPhotoIsSent() throws Exception {
        MainActivity main = mainScreen("0501234567");
        drawerRow(main, 4);
        ContactFragment contact = shown(main, ContactFragment.class);
        tap(contact, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_subject), ShadowToast.getTextOfLatestToast());
        pick(contact, R.id.subjectSpinner, "אפליקציה");
        tap(contact, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_message), ShadowToast.getTextOfLatestToast());
        type(contact.getView(), R.id.messageEditText, "מסך הטיפולים עובד יפה");
        takePhoto(main, contact, R.id.image1);
        tap(contact, R.id.nextButton);
        waitUntil("message received", () -> visible(contact, R.id.callReceivedRelativeLayout));

        JsonObject message = last("SuggestionBox");
        assertEquals("2", message.get("SuggestionSubject").getAsString());
        assertEquals("מסך הטיפולים עובד יפה", message.get("SuggestionMessage").getAsString());
        assertTrue(message.get("_files").toString().contains("ContactUsImage.jpg"));
    }

    @Test
    public void faqShowsTheHelpPage() {
        MainActivity main = mainScreen("0501234567");
        drawerRow(main, 2);
        QaAFragment faq = shown(main, QaAFragment.class);
        assertEquals("https://help.example/faq.html?0",
                shadowOf((WebView) faq.getView().findViewById(R.id.qaWebView)).getLastLoadedUrl());
    }

    @Test
    public void careAfterAnAccidentChecksTheKilometresAndBooksInTheChosenArea() {
        MainActivity main = vehicleScreen("0501234567");
        click(main, R.id.crash_report);
        Intent report = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        // The accident report's received screen is confirmed: the report returns RESULT_OK.
        shadowOf(main).receiveResult(report, Activity.RESULT_OK, null);

        KilometerFragment kilometres = shown(main, KilometerFragment.class);
        tap(kilometres, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_kilometer), ShadowToast.getTextOfLatestToast());
        // More kilometres than the request's number holds are refused the same way.
        type(kilometres.getView(), R.id.kilometerEditText, "99999999999");
        ShadowToast.reset();
        tap(kilometres, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_kilometer), ShadowToast.getTextOfLatestToast());
        type(kilometres.getView(), R.id.kilometerEditText, "41000");
        tap(kilometres, R.id.nextButton);
        waitUntil("entitlement refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("42000"));
        type(kilometres.getView(), R.id.kilometerEditText, "43500");
        tap(kilometres, R.id.nextButton);

        CareAreaFragment area = shown(main, CareAreaFragment.class);
        tap(area, R.id.nextButton);
        assertEquals(main.getString(R.string.choose_city_from_list), ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView city = area.getView().findViewById(R.id.cityAutoCompleteTextView);
        city.setText("חיפ");
        waitUntil("city suggestions", () -> city.getAdapter().getCount() == 1);
        city.showDropDown(); // as the device drops the suggestions down under the focused field
        elapse(100);
        city.setListSelection(0); // the user taps the suggestion
        elapse(100);
        city.performCompletion();
        tap(area, R.id.nextButton);

        DateFragment day = shown(main, DateFragment.class);
        waitUntil("open days", () -> text(day, R.id.day1HourMorningTextView).startsWith("08"));
        tap(day, R.id.day1MorningLinearLayout);
        elapse(1000);
        tap(shown(main, CareDetailsFragment.class), R.id.nextButton);
        ThanksFragment thanks = shown(main, ThanksFragment.class);
        tap(thanks, R.id.nextButton);
        waitUntil("booking received", () -> visible(thanks, R.id.callReceivedRelativeLayout));
        JsonObject booking = last("CareSaveDay");
        assertEquals("170", booking.get("CareType").getAsString());
        assertEquals("43500", booking.get("Kilometer").getAsString());
        assertEquals("4000", booking.get("CityID").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app logged in and accepts the terms dialog. */
    private static MainActivity mainScreen(String phone) {
        MainActivity main = startLoggedIn(phone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The car screen, opened from the category tiles. */
    private static MainActivity vehicleScreen(String phone) {
        MainActivity main = mainScreen(phone);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        return main;
    }

    /** Opens the side menu and taps one of its rows. */
    private static void drawerRow(MainActivity main, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        ListView menu = main.findViewById(R.id.left_drawer);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows the location and the GPS is on. */
    private static void allowLocation(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The GPS reports a fix at this place. */
    private static void moveTo(MainActivity main, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started with this action (others started before it are skipped). */
    private static Intent started(String action) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue("no " + action + " started", next != null);
        } while (!action.equals(next.getAction()));
        return next;
    }

    /** Clicks a view of the given screen (several screens stay stacked in the container). */
    private static void tap(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment screen, int id) {
        return text(screen.getView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean visible(Fragment screen, int id) {
        return screen.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the device's clock run (the screens move on after a short timer). */
    private static void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 100));
    }

    /** The user picks the item shown as the given text from the spinner's popup. */
    private static void pick(Fragment screen, int spinnerId, String shown) {
        Spinner spinner = screen.getView().findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(shown)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + shown);
    }

    /** A row of the screen's result list, as its adapter builds it. */
    private static View row(Fragment screen, int position) {
        ListView list = screen.getView().findViewById(R.id.providersListView);
        return list.getAdapter().getView(position, null, list);
    }

    /** The user taps a photo slot, allows the camera, chooses it, and the camera writes a picture. */
    private static void takePhoto(MainActivity main, Fragment screen, int id) throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera;
        do {
            camera = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
