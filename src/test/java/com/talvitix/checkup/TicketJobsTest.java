/*
 * Drives the app's ticket flows from end to end under Robolectric against an in-process server: a
 * road-service call with a photo, a paid category that stops at payment, the ticket list and
 * ticket screen, rating, changing a care date, cancelling, and a provider closing a ticket. Each
 * test first seeds the server by posting straight to the backend's handler as one of three phone
 * accounts. It then starts the main activity logged in and walks the screens by clicking views and
 * waiting for fragments, adapters or stored requests. Assertions read both the UI and what the
 * server stored under each request path, so most checks wait for a count or a ticket field to
 * change. The helpers at the end navigate from the category screen to the vehicle home and the
 * tickets list, build list rows from the adapter, and feed a gallery pick through a shadowed
 * content resolver.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.DateFragment;
import com.talvitix.checkup.fragments.main.ImageFragment;
import com.talvitix.checkup.fragments.main.RateFeedbackFragment;
import com.talvitix.checkup.fragments.main.ServiceCallFragment;
import com.talvitix.checkup.fragments.main.TicketCancelFragment;
import com.talvitix.checkup.fragments.main.TicketCloseFragment;
import com.talvitix.checkup.fragments.main.TicketFragment;
import com.talvitix.checkup.fragments.main.TicketsFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.managers.UserManager;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Road-service call, tickets, rating, date change, cancel and close. */
public class TicketJobsTest extends AppTestCase {

    /**
     * Three separate accounts: the one that opens tickets, the provider that closes them, and one
     * for which the car-not-start category leads to a payment screen. Because post() logs in as
     * whichever phone it is given, each test seeds its data first and only then calls
     * startLoggedIn.
     */
    private static final String USER = "0501234567", PROVIDER = "0539876543", BASIC_PLAN = "0502223344";

    @Test
    public void roadServiceCallGoesOutWithItsPhotoAndShowsReceived() {
        MainActivity main = startLoggedIn(USER);
        ServiceCallFragment call = openServiceCall(main);
        click(main, R.id.fuelRunOut);
        // Choosing a category fills the description text, and the test only requires that it
        // mention 350.
        assertTrue(text(main, R.id.descTextView).contains("350"));
        // Pressing next before an address is typed must give the fill_location toast, so this
        // check comes before the fields are filled.
        click(main, R.id.nextButton);
        assertEquals(main.getString(R.string.fill_location), ShadowToast.getTextOfLatestToast());

        type(call.getView(), R.id.serviceCallAddressEditText, "הרצל 12 חולון");
        type(call.getView(), R.id.serviceCallNoteEditText, "נגמר הדלק ליד הצומת");
        pickPhoto(main, R.id.image1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image1dot).getVisibility());
        // The baseline is taken before the click, so the wait detects the one new request whatever
        // the server already held.
        int before = server.stored("TicketOpen").size();
        click(main, R.id.nextButton);
        waitUntil("the call to go out", () -> server.stored("TicketOpen").size() > before);
        JsonObject sent = last(server.stored("TicketOpen"));
        JsonObject calling = sent.getAsJsonObject("calling");
        // The request nests the form fields under "calling" and carries the picked photo in
        // "_files", one entry per filled slot.
        assertEquals("100", calling.get("IconFromApp").getAsString());
        assertEquals("הרצל 12 חולון", calling.get("User_Location").getAsString());
        assertEquals("נגמר הדלק ליד הצומת", calling.get("FreeText").getAsString());
        assertEquals(1, sent.getAsJsonArray("_files").size());
        waitUntil("the received screen", () -> visible(main, R.id.callReceivedRelativeLayout));
    }

    @Test
    public void aPaidCategoryWaitsForPaymentWhileTheTowIsFree() {
        MainActivity main = startLoggedIn(BASIC_PLAN);
        ServiceCallFragment call = openServiceCall(main);
        int before = server.stored("TicketOpen").size();
        // The category is picked after the baseline, and the payment screen appears without any
        // request going out, as the check after the cancelled result confirms.
        click(main, R.id.carNotStart);
        type(call.getView(), R.id.serviceCallAddressEditText, "ז'בוטינסקי 150 פתח תקווה");
        pickPhoto(main, R.id.image1);
        click(main, R.id.nextButton);
        assertTrue(visible(main, R.id.needPaymentReceivedRelativeLayout));
        click(main, R.id.goToPayRelativeLayout);
        // The next activity started for a result must be the payment screen, with the "id" and
        // "price" extras asserted exactly as 14 and 180.
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("14", pay.intent.getStringExtra("id"));
        assertEquals(180f, pay.intent.getFloatExtra("price", 0), 0);
        // The billing page never reports the payment as made; the user leaves it.
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        // Idling the main looper delivers the cancelled result before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving payment unfinished must send no ticket, so the count still equals the baseline.
        assertEquals(before, server.stored("TicketOpen").size());

        // Going back keeps the typed address and the picked photo, which is why the tow request
        // below still carries one file.
        click(main, R.id.backRelativeLayout);
        click(main, R.id.roadCarStuck);
        click(main, R.id.nextButton);
        waitUntil("the tow call to go out", () -> server.stored("TicketOpen").size() > before);
        JsonObject tow = last(server.stored("TicketOpen"));
        assertEquals("115", tow.getAsJsonObject("calling").get("IconFromApp").getAsString());
        assertEquals("the photo outlives the unpaid visit", 1, tow.getAsJsonArray("_files").size());
        waitUntil("the received screen", () -> visible(main, R.id.callReceivedRelativeLayout));
        // The vehicle home's ticket badge, hidden while there was no open ticket, comes back with the tow call.
        click(main, R.id.ticketReceivedOkRelativeLayout);
        shown(main, VehicleFragment.class);
        waitUntil("the ticket badge", () -> visible(main, R.id.ticketBadgeRelativeLayout));
        assertEquals("1", text(main, R.id.ticketBadgeTextView));
    }

    @Test
    public void ticketListAndTicketShowStatusDatesImagesAndNavigation() {
        // The ticket is seeded with one JPEG before the app starts, so the list loads it on the
        // first fetch.
        String id = openRoadTicket("105", "המצבר ריק", new Backend.Upload("TicketOpenImage_1.jpg", "image/jpeg", jpeg()));
        MainActivity main = startLoggedIn(USER);
        ListView list = openTickets(main);
        // The test expects the newest ticket in row 0.
        View row = row(list, 0);
        // The date line reads as today's date in dd.MM.yy, then " | ", and ends with the
        // call_number label, a space and the id.
        assertTrue(text(row, R.id.dateTextView).startsWith(new SimpleDateFormat("dd.MM.yy").format(new Date()) + " | "));
        assertTrue(text(row, R.id.dateTextView).endsWith(main.getString(R.string.call_number) + " " + id));
        assertEquals("שירותי דרך - רכב לא מניע", text(row, R.id.titleTextView));
        assertEquals(main.getString(R.string.ticket_open), text(row, R.id.ticketStatusTextView));
        assertEquals("המצבר ריק", text(row, R.id.userNoteTextView));
        // Ticket 7001 is not posted here, yet it must already be in the list, closed and with its
        // closing note.
        int seeded = position(list, "7001");
        assertEquals(main.getString(R.string.ticket_close), text(row(list, seeded), R.id.ticketStatusTextView));
        assertEquals("הוחלף מצבר", text(row(list, seeded), R.id.closingNoteTextView));

        // Clicking a row opens the single-ticket screen for that row's ticket.
        list.performItemClick(row, 0, 0);
        TicketFragment ticket = shown(main, TicketFragment.class);
        assertEquals(id, text(ticket.getView(), R.id.ticketNumberTextView));
        // The provider location shown ends with the fixed address that openRoadTicket posts.
        assertTrue(text(ticket.getView(), R.id.providerLocationTextView).endsWith("דרך מנחם בגין 120 תל אביב-יפו"));
        click(main, R.id.navigateButton);
        // The navigate button starts an activity whose data is a navigation URI, and the
        // coordinates are pinned to the exact string.
        assertEquals("waze://?ll=32.0723,34.7925&navigate=yes", shadowOf(main).getNextStartedActivity().getDataString());

        ticket.getView().findViewById(R.id.user_image1).performClick();
        ImageFragment image = shown(main, ImageFragment.class);
        // The image screen receives the server's stored URL for the user's first picture as its
        // "image_url" argument.
        assertEquals(ticketOnServer(id).get("clint_Url_For_PIC_1").getAsString(), image.getArguments().getString("image_url"));
    }

    @Test
    public void aClosedTicketIsRatedAndThenShowsAsRated() {
        String id = openRoadTicket("110", "פנצ'ר בגלגל קדמי");
        JsonObject close = new JsonObject();
        close.addProperty("TicketId", id);
        close.addProperty("Service_provider_Summary_Report", "הוחלף גלגל");
        // The provider closes the ticket through the backend before the user logs in, so the list
        // already shows it as rateable.
        post(PROVIDER, "TicketClose", close);
        MainActivity main = startLoggedIn(USER);
        ListView list = openTickets(main);
        row(list, 0).findViewById(R.id.rateRelativeLayout).performClick();
        RateFeedbackFragment rate = shown(main, RateFeedbackFragment.class);
        // Pressing next with no ratings gives the please_rate_all toast.
        click(main, R.id.nextButton);
        assertEquals(main.getString(R.string.please_rate_all), ShadowToast.getTextOfLatestToast());

        ((RatingBar) rate.getView().findViewById(R.id.ratingBar1)).setRating(3);
        // A rating of 3 on the first bar reveals the "why" section, whose answer is sent as
        // Answer_1_text.
        assertTrue(visible(main, R.id.whyLinearLayout));
        type(rate.getView(), R.id.answer1EditText, "ההמתנה הייתה ארוכה");
        ((RatingBar) rate.getView().findViewById(R.id.ratingBar2)).setRating(5);
        ((Switch) rate.getView().findViewById(R.id.recommendSwitch)).setChecked(true);
        click(main, R.id.nextButton);
        // The wait is on the ticket's User_Feedback flag; the stored feedback request is read only
        // after it flips.
        waitUntil("the rating to be kept", () -> ticketOnServer(id).get("User_Feedback").getAsBoolean());
        JsonObject sent = last(server.stored("TicketFeedback"));
        assertEquals("3", sent.get("Rating1").getAsString());
        assertEquals("5", sent.get("Rating2").getAsString());
        // The ratings go out as strings, while the recommend switch goes out as the boolean
        // Rating6.
        assertTrue(sent.get("Rating6").getAsBoolean());
        assertEquals("ההמתנה הייתה ארוכה", sent.get("Answer_1_text").getAsString());
        waitUntil("the thanks", () -> visible(main, R.id.callReceivedRelativeLayout));
        click(main, R.id.ticketReceivedOkRelativeLayout);

        // After the OK the container already holds the vehicle home, so openTickets only taps the
        // tickets tile.
        list = openTickets(main);
        assertEquals(main.getString(R.string.feedback_received), text(row(list, 0), R.id.rateTextView));
    }

    @Test
    public void ticketOptionsChangeTheCareDate() {
        JsonObject care = new JsonObject();
        care.addProperty("CareType", 155);
        care.addProperty("CityID", "5000");
        care.addProperty("CallBack", true);
        care.addProperty("SpecialNote", "רעש מהבלמים");
        // A care-day request also creates a ticket; the reply's data is its id.
        String id = post(USER, "CareSaveDay", care);
        MainActivity main = startLoggedIn(USER);
        ListView list = openTickets(main);
        list.performItemClick(row(list, 0), 0, 0);
        TicketFragment ticket = shown(main, TicketFragment.class);
        // The options panel stays hidden until the options button is pressed.
        assertFalse(visible(main, R.id.optionsRelativeLayout));
        click(main, R.id.optionTicketButton);
        assertTrue(visible(main, R.id.optionsRelativeLayout));
        // This care ticket offers both cancel and change date, while the road ticket in the cancel
        // test hides change date.
        assertTrue(visible(main, R.id.cancelTicketRelativeLayout));
        ticket.getView().findViewById(R.id.changeDateRelativeLayout).performClick();

        DateFragment date = shown(main, DateFragment.class);
        assertEquals(main.getString(R.string.change_care_day), text(date.getView(), R.id.headerTitleTextView));
        // The open days load asynchronously, so the first day's date text must be filled before a
        // slot is tapped.
        waitUntil("the open days", () -> text(date.getView(), R.id.day1dateTextView).length() > 0);
        date.getView().findViewById(R.id.day1MorningLinearLayout).performClick();
        waitUntil("the new date", () -> ticketOnServer(id).get("CareDate").getAsString().length() > 0);
        // The date the server kept must equal the one sent in the TicketChangeDate request.
        assertEquals(ticketOnServer(id).get("CareDate").getAsString(), last(server.stored("TicketChangeDate")).get("CareDate").getAsString());
        waitUntil("the confirmation", () -> date.getView().findViewById(R.id.callChangedRelativeLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOpenTicketIsCancelledWithAReason() {
        String id = openRoadTicket("100", "נתקעתי בלי דלק");
        MainActivity main = startLoggedIn(USER);
        ListView list = openTickets(main);
        list.performItemClick(row(list, 0), 0, 0);
        TicketFragment ticket = shown(main, TicketFragment.class);
        click(main, R.id.optionTicketButton);
        // A road-service ticket offers no date change.
        assertFalse(visible(main, R.id.changeDateRelativeLayout));
        ticket.getView().findViewById(R.id.cancelTicketRelativeLayout).performClick();

        TicketCancelFragment cancel = shown(main, TicketCancelFragment.class);
        assertEquals(id, text(cancel.getView(), R.id.ticketNumberTextView));
        click(main, R.id.nextButton);
        // An empty reason gives the fill_comment toast and sends nothing.
        assertEquals(main.getString(R.string.fill_comment), ShadowToast.getTextOfLatestToast());
        type(cancel.getView(), R.id.reasonEditText, "הסתדרתי לבד");
        click(main, R.id.nextButton);
        waitUntil("the cancel", () -> ticketOnServer(id).get("Ticket_Status").getAsString().equals("3"));
        // A cancel goes out on the TicketClose path, with the reason in User_Close_Details.
        assertEquals("הסתדרתי לבד", last(server.stored("TicketClose")).get("User_Close_Details").getAsString());
        waitUntil("the confirmation", () -> visible(main, R.id.callReceivedRelativeLayout));
        click(main, R.id.ticketReceivedOkRelativeLayout);

        shown(main, TicketsFragment.class);
        // The tickets fragment builds a new list view, so the adapter wait is repeated on that new
        // view.
        ListView reloaded = main.findViewById(R.id.ticketsListView);
        waitUntil("the list", () -> reloaded.getAdapter() != null);
        assertEquals(main.getString(R.string.ticket_close), text(row(reloaded, 0), R.id.ticketStatusTextView));
        assertEquals("הקריאה בוטלה", text(row(reloaded, 0), R.id.statusStepTextView));
    }

    @Test
    public void theProviderClosesATicketWithFindingsSummaryAndPhoto() {
        String id = openRoadTicket("105", "הרכב לא מניע בחניון");
        MainActivity main = startLoggedIn(PROVIDER);
        ListView list = openTickets(main);
        // The provider's list shows the user's ticket in row 0, and the last word of the date line
        // is its id.
        assertEquals(id, lastWord(text(row(list, 0), R.id.dateTextView)));
        row(list, 0).findViewById(R.id.closeButton).performClick();

        TicketCloseFragment close = shown(main, TicketCloseFragment.class);
        click(main, R.id.nextButton);
        // Pressing next with neither spinner chosen gives the select_finding_and_status toast.
        assertEquals(main.getString(R.string.select_finding_and_status), ShadowToast.getTextOfLatestToast());
        ((Spinner) close.getView().findViewById(R.id.findingsSpinner)).setSelection(1);
        ((Spinner) close.getView().findViewById(R.id.statusSpinner)).setSelection(0);
        // Selecting finding index 1 copies its label into findingsTextView, and that label is what
        // the server stores as Service_provider_Findings.
        assertEquals("מצבר ריק", text(close.getView(), R.id.findingsTextView));
        type(close.getView(), R.id.summaryEditText, "הוחלף מצבר");
        type(close.getView(), R.id.detailsEditText, "מצבר 60 אמפר");
        pickPhoto(main, R.id.image1);
        click(main, R.id.nextButton);
        waitUntil("the close", () -> ticketOnServer(id).get("Ticket_Status").getAsString().equals("3"));
        JsonObject closed = ticketOnServer(id);
        assertEquals("מצבר ריק", closed.get("Service_provider_Findings").getAsString());
        assertEquals("מצבר 60 אמפר", closed.get("Service_provider_Details").getAsString());
        // The provider's photo reaches the server as a stored picture URL.
        assertTrue(closed.has("Service_provider_Url_For_PIC_1"));
        waitUntil("the confirmation", () -> visible(main, R.id.callReceivedRelativeLayout));
        click(main, R.id.ticketReceivedOkRelativeLayout);

        shown(main, TicketsFragment.class);
        ListView reloaded = main.findViewById(R.id.ticketsListView);
        waitUntil("the list", () -> reloaded.getAdapter() != null);
        assertEquals(main.getString(R.string.ticket_close), text(row(reloaded, 0), R.id.ticketStatusTextView));
        assertEquals("הוחלף מצבר", text(row(reloaded, 0), R.id.closingNoteTextView));
    }

    // ------------------------------------------------------------------ helpers

    private static ServiceCallFragment openServiceCall(MainActivity main) {
        openVehicleHome(main);
        click(main, R.id.open_call);
        ServiceCallFragment call = shown(main, ServiceCallFragment.class);
        // The wait ends once the latest dialog, the one shown while the screen loads its price
        // list, is no longer showing.
        waitUntil("the price list", () -> !ShadowDialog.getLatestDialog().isShowing());
        return call;
    }

    private static void openVehicleHome(MainActivity main) {
        shown(main, CategoryFragment.class);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
    }

    /** The vehicle home's tickets tile, and the list once it has loaded. */
    private static ListView openTickets(MainActivity main) {
        // The vehicle home is skipped when it is already in the container, as it is after a
        // confirmation's OK.
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleFragment)) {
            openVehicleHome(main);
        }
        click(main, R.id.ticketsLinearLayout);
        TicketsFragment tickets = shown(main, TicketsFragment.class);
        ListView list = tickets.getView().findViewById(R.id.ticketsListView);
        // The adapter is set only when the tickets have loaded, so a null adapter means the fetch
        // is still in flight.
        waitUntil("the tickets", () -> list.getAdapter() != null);
        return list;
    }

    /** The row the list shows at this position. */
    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter with a null convert view, so the test does not
        // depend on which rows are laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int position(ListView list, String ticketId) {
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // The match is on a space plus the id at the end of the date line, so id 7001 cannot
            // match a row ending in 17001.
            if (text(row(list, i), R.id.dateTextView).endsWith(" " + ticketId)) return i;
        }
        throw new AssertionError("no row for ticket " + ticketId);
    }

    /** The user picks the gallery for the slot and the device's gallery hands back a photo. */
    private static void pickPhoto(MainActivity main, int imageId) {
        // Both permissions are granted before the tap; the rest of this helper expects the tap to
        // open the source chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, imageId);
        // Item 1 of the chooser is the gallery, and the intent it starts must be
        // ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri photo = Uri.parse("content://gallery/photo/1");
        // Registering the provider under the "gallery" authority lets the content URI resolve, and
        // its getType reports image/jpeg.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        byte[] bytes = jpeg();
        // The supplier builds a new stream on each open, so the app can read the photo more than
        // once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Idling delivers the picked result to the activity before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's photo gallery: its pictures are JPEGs (their bytes are registered with the resolver). */
    public static class Gallery extends ContentProvider {
        /**
         * Only getType answers; query returns null, and insert, delete and update change nothing,
         * since the bytes come from the resolver's registered stream.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap compressed as a JPEG at quality 90 gives a small but valid JPEG
        // for every upload and gallery pick.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A road-service ticket the user opened earlier (on another visit), with its photos. */
    private static String openRoadTicket(String icon, String note, Backend.Upload... photos) {
        JsonObject calling = new JsonObject();
        calling.addProperty("IconFromApp", icon);
        calling.addProperty("User_Location", "דרך מנחם בגין 120 תל אביב-יפו");
        calling.addProperty("FreeText", note);
        JsonObject data = new JsonObject();
        data.add("calling", calling);
        // Returns the reply's data, which the tests use as the new ticket's id.
        return post(USER, "TicketOpen", data, photos);
    }

    /** Posts to the server as the logged-in user of this phone; answers the reply's Data. */
    private static String post(String phone, String path, JsonObject data, Backend.Upload... files) {
        // Logging in first makes the token in the envelope belong to that phone, and it leaves
        // that account as the logged-in user.
        logIn(phone);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("AccessToken", UserManager.getToken());
        envelope.add("Data", data);
        // The backend's handler is called directly with the path, the envelope and the uploads as
        // a list.
        Backend.Reply reply = server.backend().handle(path, envelope, Arrays.asList(files));
        // Any code other than 100 fails the test, with the server's message as the failure text.
        assertEquals(reply.message, 100, reply.code);
        return reply.data;
    }

    private static JsonObject ticketOnServer(String id) {
        // Tickets are searched linearly by their "Id" string, and a missing id fails the test.
        for (JsonObject t : server.tickets()) if (t.get("Id").getAsString().equals(id)) return t;
        throw new AssertionError("no ticket " + id);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastWord(String text) {
        // With no space in the text, lastIndexOf gives -1 and the whole string is returned.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    private static JsonObject last(List<JsonObject> list) {
        // An empty list fails the test with an assertion instead of an index error.
        assertTrue(list.size() > 0);
        return list.get(list.size() - 1);
    }
}
