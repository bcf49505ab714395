/*
 * Drives the main activity of a logged-in user against the test server from AppTestCase: the home
 * tiles and their permissions, the vehicle home with its badges, banner and refresh, the module
 * action bars, the side drawer, the terms dialog, reading messages, and opening a message or
 * ticket from a push. Most tests begin with start, then click a view, check with shown which
 * fragment is on screen, and return with back. Effects on the server are checked by counting what
 * it stored before an action, then waiting until one more entry arrives and reading that entry.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.NewAccountActivity;
import com.talvitix.checkup.activities.Splash;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.ClubMessagesFragment;
import com.talvitix.checkup.fragments.main.ContactFragment;
import com.talvitix.checkup.fragments.main.EnvironmentFragment;
import com.talvitix.checkup.fragments.main.GarageServicesFragment;
import com.talvitix.checkup.fragments.main.MessageFragment;
import com.talvitix.checkup.fragments.main.MessagesFragment;
import com.talvitix.checkup.fragments.main.MyCarFragment;
import com.talvitix.checkup.fragments.main.NewIdeaFragment;
import com.talvitix.checkup.fragments.main.PersonalInfoFragment;
import com.talvitix.checkup.fragments.main.QaAFragment;
import com.talvitix.checkup.fragments.main.SOSFragment;
import com.talvitix.checkup.fragments.main.SafetyFragment;
import com.talvitix.checkup.fragments.main.SearchNavigateFragment;
import com.talvitix.checkup.fragments.main.ServiceCallFragment;
import com.talvitix.checkup.fragments.main.TicketFragment;
import com.talvitix.checkup.fragments.main.TicketsFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.utils.SharedData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The home screens, drawer, action bars, terms, messages and a push opened. */
public class HomeJobsTest extends AppTestCase {

    /**
     * Phone number of the main test user; its init data from the server gives the expected badge
     * counts, default car and drawer rows.
     */
    private static final String USER = "0501234567";

    /** A user who agreed to the terms before. */
    private MainActivity start(String phone) {
        // eula false means the terms were already agreed, which is the value agreeing stores in
        // the terms test, so no terms dialog covers the home screen.
        SharedData.getInstance().setPrefBoolean("eula", false);
        MainActivity main = startLoggedIn(phone);
        shown(main, CategoryFragment.class);
        return main;
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        // Idling the main looper runs the queued fragment pop, so the next shown check sees the
        // screen underneath.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /** A badge's number, "0" while it is hidden. */
    private static String badge(MainActivity main, int layout, int number) {
        return main.findViewById(layout).getVisibility() == View.VISIBLE ? text(main, number) : "0";
    }

    private static String permissionError() {
        // The message the app shows when the user's modules don't allow a menu.
        return RuntimeEnvironment.getApplication().getString(R.string.PermissionMessage);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the last one is no longer showing, so an old
        // dismissed dialog is not mistaken for a new message.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void homeTilesOpenTheMenusTheirModulesAllow() {
        MainActivity main = start(USER);
        JsonObject user = server.backend().initFor(USER).getAsJsonObject("vwUserDetail");
        // The home badge is the sum of unread messages and open tickets in this user's init data,
        // e.g. 3 unread and 2 open tickets should show 5.
        int expected = user.get("UnreadMessagesCount1").getAsInt() + user.get("OpenTicketCount").getAsInt();
        // The badge fills in only after init returns, so it is waited for rather than read at
        // once.
        waitUntil("badge", () -> badge(main, R.id.badgeRelativeLayout, R.id.badgeTextView).equals(String.valueOf(expected)));

        // Each row pairs the clicked view with the fragment it must open; the car tile and the
        // transportation layout both open the vehicle home.
        Object[][] tiles = {{R.id.TextViewSecuritySafety, SafetyFragment.class},
                {R.id.TextViewBuilding, EnvironmentFragment.class}, {R.id.TextViewCar, VehicleFragment.class},
                {R.id.transportationRelativeLayout, VehicleFragment.class},
                {R.id.profileImageButton, PersonalInfoFragment.class}, {R.id.ideaImageButton, NewIdeaFragment.class},
                {R.id.messageImageButton, MessagesFragment.class}};
        for (Object[] tile : tiles) {
            click(main, (Integer) tile[0]);
            shown(main, (Class) tile[1]);
            // Each tile must lead back to the category home, so a broken back stack fails at the
            // tile that caused it.
            back(main);
            shown(main, CategoryFragment.class);
        }

        // A service provider without the safety and building modules gets the permission error.
        MainActivity provider = start("0539876543");
        click(provider, R.id.TextViewSecuritySafety);
        assertEquals(permissionError(), latestDialogMessage());
        // Dismissed so the next check sees a new dialog, since latestDialogMessage ignores dialogs
        // that are no longer showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(provider, R.id.TextViewBuilding);
        assertEquals(permissionError(), latestDialogMessage());
        // A refused menu must leave the category home in place.
        assertTrue(provider.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        // A car with no recorded expiry dates still shows in the personal details.
        click(provider, R.id.profileImageButton);
        // 55-123-88 is the provider's car number in the server data; it must show even though that
        // car has no expiry dates.
        assertEquals("55-123-88", text(shown(provider, PersonalInfoFragment.class).getView(), R.id.car_number));
    }

    @Test
    public void vehicleHomeTilesBannerAndRefresh() {
        MainActivity main = start(USER);
        click(main, R.id.TextViewCar);
        VehicleFragment vehicle = shown(main, VehicleFragment.class);
        JsonObject user = server.backend().initFor(USER).getAsJsonObject("vwUserDetail");
        // The ticket badge must match the open ticket count from init, compared as a string.
        waitUntil("badges from init", () -> badge(main, R.id.ticketBadgeRelativeLayout, R.id.ticketBadgeTextView)
                .equals(user.get("OpenTicketCount").getAsString()));

        // Another device reads a club message; the next return to this home refreshes the badges through init.
        final int[] code = {0};
        // Marks message 601 read directly through the server manager, outside any screen; the
        // callback copies the reply code, and 100 is the code the test waits for.
        ServerManager.getInstance().updateMessageRead("601", (c, m, d) -> code[0] = c);
        waitUntil("read elsewhere", () -> code[0] == 100);

        // Each tile opens its screen and going back returns to the vehicle home; those returns are
        // what should trigger the init refresh checked after the loop.
        Object[][] tiles = {{R.id.sosLinearLayout, SOSFragment.class}, {R.id.treatment_day, GarageServicesFragment.class},
                {R.id.open_call, ServiceCallFragment.class}, {R.id.searchNavigate, SearchNavigateFragment.class},
                {R.id.quickGuide, MessagesFragment.class}, {R.id.ticketsLinearLayout, TicketsFragment.class},
                {R.id.messagesLinearLayout, ClubMessagesFragment.class}};
        for (Object[] tile : tiles) {
            click(main, (Integer) tile[0]);
            shown(main, (Class) tile[1]);
            back(main);
            shown(main, VehicleFragment.class);
        }
        // Init is read again after the loop, so the expected count already reflects message 601
        // being read.
        JsonObject now = server.backend().initFor(USER).getAsJsonObject("vwUserDetail");
        waitUntil("badges refreshed", () -> badge(main, R.id.msgBadgeRelativeLayout, R.id.msgBadgeTextView)
                .equals(now.get("UnreadMessagesCount1").getAsString()));

        click(main, R.id.crash_report);
        // Crash report is started for a result, while the plan button uses a plain start carrying
        // isFromUpdate true.
        assertEquals(CrashReportActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(main, R.id.my_package);
        Intent plan = shadowOf(main).getNextStartedActivity();
        assertEquals(NewAccountActivity.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getBooleanExtra("isFromUpdate", false));

        // Clicks on banner 501 are counted before the click, so the check holds whatever count the
        // server already had.
        int clicks = server.backend().bannerClicks(501);
        click(main, R.id.mainBannerRelativeLayout);
        // One click both opens the banner's link and reports the click to the server.
        assertEquals("https://www.car-leasing.example/", shadowOf(main).getNextStartedActivity().getDataString());
        waitUntil("banner click reported", () -> server.backend().bannerClicks(501) == clicks + 1);

        // Back on the vehicle home's own back button returns to the category home.
        click(main, R.id.backLinearLayout);
        shown(main, CategoryFragment.class);
        // The vehicle home must be removed from the activity, not merely covered.
        assertFalse(vehicle.isAdded());
    }

    @Test
    public void moduleMenusShowTheirActionBars() {
        MainActivity main = start(USER);
        click(main, R.id.TextViewSecuritySafety);
        shown(main, SafetyFragment.class);
        // A module menu shows a custom bar with a back button, unlike the category root, which has
        // no bar.
        assertNotNull(custom(main, R.id.action_back));
        assertTrue(main.getSupportActionBar().isShowing());

        custom(main, R.id.action_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, CategoryFragment.class);
        assertFalse("the root has no bar", main.getSupportActionBar().isShowing());

        click(main, R.id.TextViewBuilding);
        shown(main, EnvironmentFragment.class);
        assertNotNull(custom(main, R.id.action_back));
        back(main);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        ArrayList<View> title = new ArrayList<>();
        // Exactly one view titled רכב shows the vehicle bar replaced the environment bar instead
        // of being added beside it.
        main.getSupportActionBar().getCustomView().findViewsWithText(title, "רכב", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the vehicle bar, not the environment's", 1, title.size());

        // The other bars (their screens are tested with their own jobs, or have no way in) are set all the same.
        main.displayHRActionbar();
        assertNotNull(custom(main, R.id.action_back));
        main.displayServiceActionbar();
        main.setActionIndicator(1);
        assertNotNull(custom(main, R.id.middle_indicator));
        main.displayNormalActionbar();
        assertNotNull(custom(main, R.id.action_save));
        main.displayReportActionbar(R.string.hazard_title);
        assertEquals(main.getString(R.string.hazard_title), ((TextView) custom(main, R.id.title)).getText().toString());
        main.showManagerReportActionbar();
        main.showNext(false);
        // showNext(false) hides the next button as INVISIBLE, so it keeps its space in the bar.
        assertEquals(View.INVISIBLE, custom(main, R.id.next).getVisibility());
        main.displayAttendanceReportActionbar();
        assertNotNull(main.getSupportActionBar().getCustomView());
    }

    private static View custom(MainActivity main, int id) {
        // Looks up a control in the action bar's current custom view, which each display method
        // replaces.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The side-menu tile starts the drawer's slide; with no frames drawn here, the slide is finished at once. */
    private static DrawerLayout openDrawer(MainActivity main) {
        click(main, R.id.sideMenuLinearLayout);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.RIGHT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        return drawer;
    }

    private static String rowName(ListView list, int position) {
        // Builds the row view straight from the adapter, so a row's text can be read even when the
        // list has not laid it out.
        return text(list.getAdapter().getView(position, null, list), R.id.drawer_itemName);
    }

    @Test
    public void drawerShowsUserAndCarAndOpensItsRows() {
        MainActivity main = start(USER);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        DrawerLayout drawer = openDrawer(main);
        ListView list = main.findViewById(R.id.left_drawer);
        // Row 0 shows the user's name and row 1 the default car's brand and model.
        assertEquals("דנה לוי", rowName(list, 0));
        JsonObject car = null;
        // The expected car is the one init flags as default.
        for (com.google.gson.JsonElement c : server.backend().initFor(USER).getAsJsonArray("vwCar"))
            if (c.getAsJsonObject().get("defaultCar").getAsBoolean()) car = c.getAsJsonObject();
        assertEquals(car.get("ManufacturerBrand").getAsString() + " " + car.get("Model").getAsString(), rowName(list, 1));

        // Row 3 is left out of the loop because it shares the app instead of opening a screen; it
        // is checked after the loop.
        Object[][] rows = {{0, PersonalInfoFragment.class}, {1, MyCarFragment.class}, {2, QaAFragment.class},
                {4, ContactFragment.class}};
        for (Object[] row : rows) {
            int position = (Integer) row[0];
            list.performItemClick(list.getChildAt(position), position, position);
            // The drawer is closed without animation before the shown screen is checked, the same
            // way openDrawer opens it.
            drawer.closeDrawer(Gravity.RIGHT, false);
            if (shown(main, (Class) row[1]) instanceof QaAFragment)
                assertNotNull(shadowOf((WebView) main.findViewById(R.id.qaWebView)).getLastLoadedUrl());
            back(main);
            shown(main, VehicleFragment.class);
            // The drawer is reopened for the next row; the same list view is reused.
            openDrawer(main);
        }
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share row starts a chooser wrapping an intent whose text is the share_app string.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void termsAreAskedUntilAgreedAndDisagreeClosesTheApp() {
        MainActivity main = startLoggedIn(USER);
        // No eula value is set here, so the terms dialog is up at start with the blue cover
        // visible behind it.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.blueFrameLayout).getVisibility());
        // Reports are counted from before, so index before holds this test's refusal and before +
        // 1 its agreement.
        int before = server.stored("termOfUseRefusal").size();
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("refusal reported", () -> server.stored("termOfUseRefusal").size() == before + 1);
        assertTrue(server.stored("termOfUseRefusal").get(before).get("refuse").getAsBoolean());
        // Refusing is reported with refuse true and finishes the activity.
        assertTrue(main.isFinishing());

        // The next start asks again; agreeing is reported and not asked again.
        main = startLoggedIn(USER);
        terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("agreement reported", () -> server.stored("termOfUseRefusal").size() == before + 2);
        assertFalse(server.stored("termOfUseRefusal").get(before + 1).get("refuse").getAsBoolean());
        // Agreeing hides the cover, keeps the activity open and leaves eula reading false.
        assertEquals(View.GONE, main.findViewById(R.id.blueFrameLayout).getVisibility());
        assertFalse(main.isFinishing());
        assertFalse(SharedData.getInstance().getPrefBoolean("eula", true));
    }

    private static List<Message> listed(ListView list) {
        List<Message> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Message items are kept; other adapter items are skipped.
            if (item instanceof Message) out.add((Message) item);
        }
        return out;
    }

    /** Opens the first unread message of the list, checks it is shown and reported read, and goes back. */
    private static void readFirstUnread(MainActivity main, Class<?> listType) {
        ListView list = main.findViewById(R.id.messagesListView);
        // The list fills only after the server replies, so it waits for at least one message.
        waitUntil("messages listed", () -> list.getAdapter() != null && !listed(list).isEmpty());
        Message unread = null;
        int position = 0;
        // position is the first unread message's index among the listed messages and is then used
        // as the list position to click.
        for (Message m : listed(list)) {
            if (!m.opened) { unread = m; break; }
            position++;
        }
        assertNotNull("an unread message", unread);
        // Read reports are counted before the click, so the new one lands at index reads.
        int reads = server.stored("UpdateMessageOpen").size();
        list.performItemClick(list.getChildAt(position), position, position);
        MessageFragment message = shown(main, MessageFragment.class);
        assertEquals(unread.title, text(message.getView(), R.id.titleTextView));
        // Opening the message must report it read, with its id as messageID.
        waitUntil("read reported", () -> server.stored("UpdateMessageOpen").size() == reads + 1);
        assertEquals(unread.id, server.stored("UpdateMessageOpen").get(reads).get("messageID").getAsString());

        back(main);
        shown(main, (Class) listType);
        final String id = unread.id;
        // Going back must reload the list so the message just read shows as opened.
        waitUntil("list refreshed", () -> {
            for (Message m : listed(list)) if (m.id.equals(id)) return m.opened;
            return false;
        });
    }

    @Test
    public void messagesListOpenAndRefreshAfterReading() {
        MainActivity main = start(USER);
        click(main, R.id.messageImageButton);
        shown(main, MessagesFragment.class);
        readFirstUnread(main, MessagesFragment.class);
        // Back to the category home before the vehicle home's club messages get the same check.
        back(main);

        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        click(main, R.id.messagesLinearLayout);
        shown(main, ClubMessagesFragment.class);
        readFirstUnread(main, ClubMessagesFragment.class);
    }

    private MainActivity openPush(String type, String id) {
        logIn(USER);
        // Tutorial and terms are marked done so the launch from Splash ends in the main activity
        // carrying the push extras.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        SharedData.getInstance().setPrefBoolean("eula", false);
        Intent tap = launcher();
        // In the test below, msgType 1 opens a message and 2 a ticket, with msgID the item to
        // fetch.
        tap.putExtra("msgType", type).putExtra("msgID", id);
        launch(Splash.class, tap);
        return follow(MainActivity.class);
    }

    @Test
    public void pushOpensTheMessageOrTheTicket() {
        // Fetch requests are counted first, so the one made for this push is at index fetches.
        int fetches = server.stored("SingleMessageTicket").size();
        MainActivity main = openPush("1", "603");
        MessageFragment message = shown(main, MessageFragment.class);
        // The title appears only after the single-item fetch returns, so it is waited for.
        waitUntil("message fetched", () -> "תזכורת טיפול".equals(text(message.getView(), R.id.titleTextView)));
        assertEquals("603", server.stored("SingleMessageTicket").get(fetches).get("msgID").getAsString());

        back(main);
        shown(main, CategoryFragment.class);

        main = openPush("2", "7002");
        TicketFragment ticket = shown(main, TicketFragment.class);
        // The ticket screen shows number 7002 once the ticket is fetched.
        waitUntil("ticket fetched", () -> "7002".equals(text(ticket.getView(), R.id.ticketNumberTextView)));

        // An item the user cannot see shows the server's error.
        openPush("3", "7002");
        // Only the error dialog is checked, so the activity this push opens is not kept.
        waitUntil("error shown", () -> "ההודעה לא נמצאה".equals(latestDialogMessage()));
    }
}
