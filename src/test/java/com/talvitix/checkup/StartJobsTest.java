/*
 * Drives the app from Splash through its routing rules, the tutorial, SMS login, the terms screen,
 * the new-account profile and car steps, plan selection and payment, as activities started under
 * Robolectric against the backend server. Before each test the server is restarted from its seed,
 * because these flows change it, for example by giving the new user a car; it is stopped after the
 * class. Helpers at the end read the next started activity, wait for a showing alert, tap views
 * inside fragments, walk to the SMS, terms and new-account screens, and feed camera photos. Tests
 * check both the screens reached and the requests the server stored.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.GreetingActivity;
import com.talvitix.checkup.activities.LoginActivity;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.NewAccountActivity;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.activities.SmsVerificationActivity;
import com.talvitix.checkup.activities.Splash;
import com.talvitix.checkup.activities.TutorialActivity;
import com.talvitix.checkup.fragments.main.PersonalInfoFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.fragments.newaccount.AvisPremiumPlanFragment;
import com.talvitix.checkup.fragments.newaccount.GoldServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.PlatinumServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.SelectPlanFragment;
import com.talvitix.checkup.fragments.newaccount.SelectServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.StarterServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.TyreDealServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.TyreFixServicePlanFragment;
import com.talvitix.checkup.fragments.newaccount.UpdateMyCarFragment;
import com.talvitix.checkup.fragments.newaccount.UpdateProfileFragment;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** Start routing, tutorial, login by SMS, terms, new account (profile, car), plan and payment. */
public class StartJobsTest extends AppTestCase {

    /**
     * NEW_USER has no car and is routed to the new-account flow; GOLD_USER is routed to the main
     * screen and sees gold marked on the plan screen.
     */
    private static final String NEW_USER = "0527654321", GOLD_USER = "0501234567";

    /** The flows here give the carless user a car: each test, and the classes after this one, start from the seed. */
    @Before
    public void seededServer() {
        // Stopping before starting means each test sees only the seed, and reassigning server
        // makes the helpers and asserts use the new instance.
        BackendServer.stop();
        server = BackendServer.start();
    }

    @AfterClass
    public static void leaveSeededServer() {
        // Stopped after the class so the server these tests changed is not left running.
        BackendServer.stop();
    }

    @Test
    public void splashRoutesByTokenInitAndVersion() {
        // With the tutorial marked as seen and no token stored, Splash routes to login.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        launch(Splash.class, launcher());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        logIn(NEW_USER);
        launch(Splash.class, launcher());
        assertEquals(NewAccountActivity.class.getName(), next().getComponent().getClassName());

        logIn(GOLD_USER);
        // Splash passes the push extras on to MainActivity; the incoming key msgID arrives there
        // as msgId.
        launch(Splash.class, launcher().putExtra("msgType", "2").putExtra("msgID", "77"));
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getStringExtra("msgType"));
        assertEquals("77", main.getStringExtra("msgId"));
        // The device's push token reaches the user's init record on the server only after some
        // delay, so the test polls for it.
        waitUntil("push token sent", () -> server.backend().initFor(GOLD_USER).getAsJsonObject("vwUserDetail").toString()
                .contains(FirebaseInstanceId.getInstance().getToken()));

        // An older install than the server's AndroidVersion gets the update dialog and goes no further.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.5";
        // With the installed versionName set to 0.9.5, Splash shows the update dialog; the null
        // next activity shows no routing took place, and the positive button finishes Splash.
        Splash old = launch(Splash.class, launcher());
        AlertDialog update = alert();
        assertEquals(old.getString(R.string.WrongVersionTitle), shadowOf(update).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertTrue(old.isFinishing());

        // The server no longer knows the stored token (201): back to login, which shows its message.
        BackendServer.stop();
        server = BackendServer.start();
        // Nothing is stored on the restarted server, so Splash's check of the old token sends the
        // user back to login, which shows an alert with its message.
        launch(Splash.class, launcher());
        follow(LoginActivity.class);
        assertEquals("פג תוקף ההתחברות. יש להתחבר מחדש", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void tutorialPagesLeadToLoginOrToMain() {
        // No token and the tutorial unseen: Splash opens the tutorial, which marks it as seen
        // right away.
        launch(Splash.class, launcher());
        TutorialActivity tutorial = follow(TutorialActivity.class);
        assertTrue(SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false));
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        // The pager starts at index 5 and each continue tap moves one page down, so five taps
        // reach index 0.
        assertEquals(5, pager.getCurrentItem());
        for (int page = 5; page > 0; page--) {
            click(tutorial, R.id.continueRelativeLayout);
        }
        assertEquals(0, pager.getCurrentItem());
        // titles[num] is the title expected for the page built with argument num: num 0 shows
        // tutorial_title_6 and num 5 shows tutorial_title_1.
        int[] titles = {R.string.tutorial_title_6, R.string.tutorial_title_5, R.string.tutorial_title_4,
                R.string.tutorial_title_3, R.string.tutorial_title_2, R.string.tutorial_title_1};
        assertEquals(6, tutorial.getSupportFragmentManager().getFragments().size());
        for (Fragment page : tutorial.getSupportFragmentManager().getFragments()) {
            assertEquals(tutorial.getString(titles[page.getArguments().getInt("num")]), text(page.getView(), R.id.tutorialTitleTextView));
        }
        // On index 0 the continue label reads finish, and one more tap leaves for login.
        assertEquals(tutorial.getString(R.string.finish), text(tutorial.getWindow().getDecorView(), R.id.continueTextView));
        click(tutorial, R.id.continueRelativeLayout);
        follow(LoginActivity.class);

        // A logged-in user who has not seen it: Splash shows it, and skip goes to the main screen.
        logIn(GOLD_USER);
        // The flag is reset after logIn, so a logged-in user passes through the tutorial, and skip
        // then leads to the main screen instead of login.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", false);
        launch(Splash.class, launcher());
        click(follow(TutorialActivity.class), R.id.skipRelativeLayout);
        follow(MainActivity.class);
    }

    @Test
    public void smsLoginStoresTheTokenAndOpensTheTerms() {
        SmsVerificationActivity sms = toSmsScreen(NEW_USER);
        click(sms, R.id.resendSmsLinearLayout);
        waitUntil("resend toast", () -> sms.getString(R.string.sms_sent_again).equals(ShadowToast.getTextOfLatestToast()));
        // The server exposes the code it generated for this number, so the test can type the right
        // one.
        enterCode(sms, server.smsCode(NEW_USER));
        follow(GreetingActivity.class);
        assertFalse(SharedData.getInstance().getPrefString("token", "").isEmpty());
        assertEquals(NEW_USER, SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.PhoneNumber);
    }

    @Test
    public void loginRejectsWrongNumbersWrongCodesAndOtherAppsUsers() {
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        launch(Splash.class, launcher());
        LoginActivity login = follow(LoginActivity.class);
        TextView phone = login.findViewById(R.id.phone_number);
        click(login, R.id.loginRelativeLayout);
        // An empty number gets missing_valid_phone; nine digits get no_valid_phone, and no SMS
        // code is generated for that number.
        assertEquals(login.getString(R.string.missing_valid_phone), phone.getError().toString());
        phone.setText("052765432");
        click(login, R.id.loginRelativeLayout);
        assertEquals(login.getString(R.string.no_valid_phone), phone.getError().toString());
        assertNull(server.smsCode("052765432"));

        phone.setText("0541112233");
        click(login, R.id.loginRelativeLayout);
        // This number is known to the server as another app's user: the alert shows and its
        // positive button finishes login.
        AlertDialog otherApp = alert();
        assertEquals("מספר הטלפון רשום באפליקציה אחרת של החברה. יש להתחבר דרכה", shadowOf(otherApp).getMessage().toString());
        press(otherApp, DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        SmsVerificationActivity sms = toSmsScreen(NEW_USER);
        // A new login flow for NEW_USER; the code 00000 is treated as wrong, so the error overlay
        // shows and the token stays empty.
        enterCode(sms, "00000");
        waitUntil("error overlay", () -> sms.findViewById(R.id.RelativeLayoutError).getVisibility() == View.VISIBLE);
        assertEquals("", SharedData.getInstance().getPrefString("token", ""));
    }

    @Test
    public void termsCancelOrApproveThenSkipOrContinue() {
        GreetingActivity terms = toTerms(NEW_USER);
        // The shadow records the URL the terms WebView was asked to load.
        assertEquals("http://company.example/content/eula.html",
                shadowOf((WebView) terms.findViewById(R.id.eulaWebView)).getLastLoadedUrl());
        click(terms, R.id.cancelRelativeLayout);
        assertTrue(terms.isFinishing());
        // The server is shared by the whole test, so each terms answer adds one entry: the refusal
        // is entry 0 and the two approvals are entries 1 and 2.
        waitUntil("refusal stored", () -> server.stored("termOfUseRefusal").size() == 1);
        assertTrue(server.stored("termOfUseRefusal").get(0).get("refuse").getAsBoolean());

        // Cancel keeps the token (the next start would open the new-account flow): the app's data is cleared to log in again.
        SharedData.getInstance().setPrefString("token", "");
        terms = toTerms(NEW_USER);
        click(terms, R.id.approveRelativeLayout);
        waitUntil("approval stored", () -> server.stored("termOfUseRefusal").size() == 2);
        assertFalse(server.stored("termOfUseRefusal").get(1).get("refuse").getAsBoolean());
        // Reading with a default of true means the assert passes only if approval stored false.
        assertFalse(SharedData.getInstance().getPrefBoolean("eula", true));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.continueLinearLayout).getVisibility());
        // Skip after approval goes to the main screen, while continue, used further down, opens
        // the new-account flow at its profile step.
        click(terms, R.id.skipRelativeLayout);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        SharedData.getInstance().setPrefString("token", "");
        terms = toTerms(NEW_USER);
        click(terms, R.id.approveRelativeLayout);
        waitUntil("approval stored", () -> server.stored("termOfUseRefusal").size() == 3);
        click(terms, R.id.continueRelativeLayout);
        NewAccountActivity account = follow(NewAccountActivity.class);
        shown(account, UpdateProfileFragment.class);
        // Back on the first step leaves the flow rather than emptying the screen.
        account.onBackPressed();
        assertTrue(account.isFinishing());
    }

    @Test
    public void newAccountProfileSavesNameMailBirthDateAndPhoto() throws Exception {
        NewAccountActivity account = toNewAccount();
        UpdateProfileFragment profile = shown(account, UpdateProfileFragment.class);
        type(profile.getView(), R.id.first_name, "דנה");
        type(profile.getView(), R.id.last_name, "לוי");
        type(profile.getView(), R.id.email_name, "dana@example.com");
        // Calendar.MARCH is month 2; the field shows day.month.year without padding, and BirthDay
        // is sent starting 1990-03-05.
        tap(profile, R.id.date_of_birth);
        pickDate(1990, Calendar.MARCH, 5);
        assertEquals("5.3.1990", text(profile.getView(), R.id.date_of_birth));
        takePhoto(account, profile, R.id.imageRelativeLayout);
        tap(profile, R.id.nextRelativeLayout);
        shown(account, UpdateMyCarFragment.class);

        // The server was restarted for this test, so the profile save is entry 0.
        JsonObject saved = server.stored("UpdatePersonalDetailsWithImage").get(0);
        JsonObject user = saved.getAsJsonObject("vwUserDetail");
        assertEquals("דנה", user.get("firstName").getAsString());
        assertEquals("לוי", user.get("lastName").getAsString());
        assertEquals("dana@example.com", user.get("Email").getAsString());
        assertTrue(user.get("BirthDay").getAsString().startsWith("1990-03-05"));
        // The photo travels in the same call as the profile: exactly one file, whose name ends in
        // UserImage.jpg.
        assertEquals(1, saved.getAsJsonArray("_files").size());
        assertTrue(saved.getAsJsonArray("_files").get(0).getAsString().endsWith("UserImage.jpg"));
    }

    @Test
    public void newAccountCarSavesDetailsAndPhotoAndBecomesTheDefaultCar() throws Exception {
        NewAccountActivity account = toNewAccount();
        tap(shown(account, UpdateProfileFragment.class), R.id.nextRelativeLayout);
        UpdateMyCarFragment car = shown(account, UpdateMyCarFragment.class);
        // Manufacturer position 0 and model position 1 are sent as brand id 1 and model id 12;
        // year position 3 is sent as the current year minus 3, so position 0 is the current year.
        pick(car, R.id.manufactureRelativeLayout, R.id.manufactureSpinner, 0);
        pick(car, R.id.modelRelativeLayout, R.id.modelSpinner, 1);
        pick(car, R.id.manufactureYearRelativeLayout, R.id.yearSpinner, 3);
        assertEquals("טויוטה", text(car.getView(), R.id.manufactureTextView));
        assertEquals("יאריס", text(car.getView(), R.id.modelTextView));
        type(car.getView(), R.id.licenseNumTextView, "34-567-89");
        tap(car, R.id.licenseExpirationRelativeLayout);
        pickDate(2027, Calendar.MARCH, 5);
        takePhoto(account, car, R.id.imageRelativeLayout);
        tap(car, R.id.nextRelativeLayout);
        SelectPlanFragment plans = shown(account, SelectPlanFragment.class);

        JsonObject saved = server.stored("UpdateCarDetails").get(0);
        assertEquals("34-567-89", saved.get("licenceNumber").getAsString());
        assertEquals(1, saved.get("manufacturerBrandValueID").getAsInt());
        assertEquals(12, saved.get("modelTypeID").getAsInt());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 3, saved.get("productionYear").getAsInt());
        assertTrue(saved.get("licenseExpirationDate").getAsString().startsWith("2027-03-05"));
        // The car photo is sent in a separate UpdateCarImage call, with image type 1 and one file,
        // and may arrive after the plan screen shows, so the test polls for it.
        waitUntil("car photo stored", () -> server.stored("UpdateCarImage").size() == 1);
        JsonObject photo = server.stored("UpdateCarImage").get(0);
        assertEquals(1, photo.get("ImageType").getAsInt());
        assertEquals(1, photo.getAsJsonArray("_files").size());

        // The plan step reads the new car as the default car: its call-centre button opens the
        // dialer, as CALL_PHONE was never granted.
        String carId = photo.get("carID").getAsString();
        assertEquals(carId, SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().Id);
        // The number dialled depends on the day and hour, so the pattern accepts any of the four
        // numbers ending in 0 to 3.
        tap(plans, R.id.nextRelativeLayout);
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getData().toString().matches("tel:03555010[0-3]"));

        // The new car, with no insurance date, shows in the personal details.
        MainActivity main = fromLauncher();
        click(main, R.id.profileImageButton);
        assertEquals("34-567-89", text(shown(main, PersonalInfoFragment.class).getView(), R.id.car_number));
    }

    @Test
    public void newAccountRejectsBadMailAndMissingPlate() {
        NewAccountActivity account = toNewAccount();
        UpdateProfileFragment profile = shown(account, UpdateProfileFragment.class);
        // An incomplete address is refused with bad_email, while an empty one lets the profile
        // step go on.
        type(profile.getView(), R.id.email_name, "dana@");
        tap(profile, R.id.nextRelativeLayout);
        assertEquals(account.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        type(profile.getView(), R.id.email_name, "");
        tap(profile, R.id.nextRelativeLayout);
        UpdateMyCarFragment car = shown(account, UpdateMyCarFragment.class);
        // Waiting for the manufacturer list ensures the car screen has loaded before next is
        // tapped, so the toast comes from the empty plate.
        waitUntil("manufacturers", () -> ((Spinner) car.getView().findViewById(R.id.manufactureSpinner)).getAdapter() != null);
        tap(car, R.id.nextRelativeLayout);
        assertEquals(account.getString(R.string.fill_license_number), ShadowToast.getTextOfLatestToast());
        // A refused car step stores nothing on the server.
        assertTrue(server.stored("UpdateCarDetails").isEmpty());
    }

    @Test
    public void planScreensShowPricesAndAPaidPlanAsksForAChange() {
        MainActivity main = startLoggedIn(GOLD_USER);
        click(main, R.id.TextViewCar);
        shown(main, VehicleFragment.class);
        // A user with a plan reaches the plan screens from the vehicle menu's package entry, which
        // opens NewAccountActivity.
        click(main, R.id.my_package);
        NewAccountActivity account = follow(NewAccountActivity.class);
        SelectPlanFragment plans = shown(account, SelectPlanFragment.class);
        String month = account.getString(R.string.month_price);
        // Prices load after the screen shows, so the test polls for the gold price; the gold
        // tile's check mark uses blue_circle3, marking the user's current plan.
        waitUntil("prices", () -> text(plans.getView(), R.id.goldTextView).equals("49 " + month));
        assertEquals("79 " + month, text(plans.getView(), R.id.platinumTextView));
        assertEquals("19 " + month, text(plans.getView(), R.id.tyreFixTextView));
        assertEquals(R.drawable.blue_circle3, shadowOf(plans.getView().findViewById(R.id.goldCheckedRelativeLayout)
                .getBackground()).getCreatedFromResId());

        int[] tiles = {R.id.starterRelativeLayout, R.id.selectRelativeLayout, R.id.goldRelativeLayout,
                R.id.platinumRelativeLayout, R.id.tyreFixRelativeLayout, R.id.avisPremiumRelativeLayout};
        Class<?>[] screens = {StarterServicePlanFragment.class, SelectServicePlanFragment.class, GoldServicePlanFragment.class,
                PlatinumServicePlanFragment.class, TyreFixServicePlanFragment.class, AvisPremiumPlanFragment.class};
        // tiles[i] and screens[i] line up: each tile opens its own plan screen, and back returns
        // to the plan list for the next tile.
        for (int i = 0; i < tiles.length; i++) {
            tap(shown(account, SelectPlanFragment.class), tiles[i]);
            tap(shown(account, screens[i].asSubclass(Fragment.class)), R.id.backRelativeLayout);
        }
        SelectPlanFragment again = shown(account, SelectPlanFragment.class);
        waitUntil("prices", () -> text(again.getView(), R.id.goldTextView).equals("49 " + month));
        // For a user already on a paid plan, joining the tyre deal asks for a change: it stores
        // one UpdatePackage, shows the confirmation overlay and starts no payment activity.
        tap(again, R.id.tyreDealRelativeLayout);
        TyreDealServicePlanFragment deal = shown(account, TyreDealServicePlanFragment.class);
        assertEquals(account.getString(R.string.want_upgrade), text(deal.getView(), R.id.joinTextView));
        tap(deal, R.id.joinPlatinumRelativeLayout);
        waitUntil("change asked", () -> deal.getView().findViewById(R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, server.stored("UpdatePackage").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The user goes home while the prices load, and Android closes the screen: its late answer is dropped.
        CountDownLatch hold = holdCalls();
        // The latch from holdCalls is released through closedInBackground while the screen is
        // recreated; the recreated plan screen must still end up showing the gold price.
        tap(deal, R.id.backRelativeLayout);
        NewAccountActivity returned = closedInBackground(account, hold::countDown);
        SelectPlanFragment after = shown(returned, SelectPlanFragment.class);
        waitUntil("prices after the return", () -> text(after.getView(), R.id.goldTextView).equals("49 " + month));

        // Prices that failed to load are asked for again by a paid plan's tile.
        BackendServer.stop();
        // With the server stopped, the recreated screen's price request fails and an alert shows;
        // after the restart, the first gold tap only asks for the prices again, and only the
        // second opens the gold screen.
        NewAccountActivity offline = closedInBackground(returned, () -> { });
        SelectPlanFragment failed = shown(offline, SelectPlanFragment.class);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        server = BackendServer.start();
        tap(failed, R.id.goldRelativeLayout);
        waitUntil("prices asked again", () -> text(failed.getView(), R.id.goldTextView).equals("49 " + month));
        tap(failed, R.id.goldRelativeLayout);
        shown(offline, GoldServicePlanFragment.class);
    }

    @Test
    public void paymentChecksCouponsAndOpensTheBillingPage() {
        NewAccountActivity account = toNewAccount();
        tap(shown(account, UpdateProfileFragment.class), R.id.nextRelativeLayout);
        UpdateMyCarFragment car = shown(account, UpdateMyCarFragment.class);
        waitUntil("manufacturers", () -> ((Spinner) car.getView().findViewById(R.id.manufactureSpinner)).getAdapter() != null);
        type(car.getView(), R.id.licenseNumTextView, "76-543-21");
        tap(car, R.id.nextRelativeLayout);
        SelectPlanFragment plans = shown(account, SelectPlanFragment.class);
        waitUntil("prices", () -> text(plans.getView(), R.id.goldTextView).startsWith("49"));
        tap(plans, R.id.tyreDealRelativeLayout);
        // A new user without a plan who joins the tyre deal is sent to payment, unlike the gold
        // user above.
        tap(shown(account, TyreDealServicePlanFragment.class), R.id.joinPlatinumRelativeLayout);
        PaymentActivity pay = follow(PaymentActivity.class);
        View page = pay.getWindow().getDecorView();
        String month = pay.getString(R.string.month_price);

        // Opening payment checks price list id 20 through DiscountCheck, and the screen shows the
        // deal name and a price of 29 a month.
        waitUntil("price check", () -> server.stored("DiscountCheck").size() == 1);
        assertEquals("20", server.stored("DiscountCheck").get(0).get("PriceListIDs").getAsString());
        assertEquals("מבצע צמיגים", text(page, R.id.productDescriptionTextView));
        assertEquals("29 " + month, text(page, R.id.discountPriceTextView));

        type(page, R.id.couponEditText, "OLD2019");
        click(pay, R.id.couponCheckRelativeLayout);
        waitUntil("coupon refused", () -> text(page, R.id.couponTextView).equals(pay.getString(R.string.not_valid)));
        // A refused code hides the coupon details row.
        assertEquals(View.GONE, page.findViewById(R.id.couponRelativeLayout).getVisibility());
        type(page, R.id.couponEditText, "WELCOME10");
        click(pay, R.id.couponCheckRelativeLayout);
        waitUntil("coupon accepted", () -> text(page, R.id.couponTextView).equals(pay.getString(R.string.valid)));
        assertEquals("10% הנחה ללקוחות חדשים", text(page, R.id.discountTextView));
        // The accepted code gives 10 percent off 29, which is 26.1, and the total shows 26.
        assertEquals("26 " + month, text(page, R.id.totalPriceTextView));
        // A refused code after an accepted one brings back the full price.
        type(page, R.id.couponEditText, "OLD2019");
        click(pay, R.id.couponCheckRelativeLayout);
        waitUntil("coupon refused", () -> text(page, R.id.couponTextView).equals(pay.getString(R.string.not_valid)));
        assertEquals("29 " + month, text(page, R.id.totalPriceTextView));
        // The code is accepted again so that the order made below carries it.
        type(page, R.id.couponEditText, "WELCOME10");
        click(pay, R.id.couponCheckRelativeLayout);
        waitUntil("coupon accepted", () -> text(page, R.id.couponTextView).equals(pay.getString(R.string.valid)));

        click(pay, R.id.nextButton);
        WebView billing = pay.findViewById(R.id.paymentWebView);
        String url = shadowOf(billing).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.example/CheckUp/Payment/pay.aspx?order="));
        // The billing page URL carries the order id in its order query parameter, which the test
        // uses to read the stored, still unpaid order.
        JsonObject order = server.backend().order(Uri.parse(url).getQueryParameter("order"));
        assertEquals("WELCOME10", order.get("CouponCode").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        click(pay, R.id.callButton);
        assertTrue(next().getData().toString().matches("tel:03555010[0-3]"));

        // The billing stand-in never pays: the test acts as the page that reports success.
        shadowOf(billing).getWebViewClient().shouldOverrideUrlLoading(billing,
                "https://api.example/CheckUp/Payment/success.aspx?order=" + order.get("order").getAsString());
        // Passing the success page's URL to the WebViewClient makes the screen show the
        // payment-received layout, whose ok button opens the main screen.
        assertEquals(View.VISIBLE, page.findViewById(R.id.paymentReceivedRelativeLayout).getVisibility());
        click(pay, R.id.errorOkRelativeLayout);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** The next activity the app starts, as its intent, left unbuilt. */
    private static Intent next() {
        // A one-slot array lets the lambda keep the intent; getNextStartedActivity removes it from
        // the queue, so it must be kept on the call that returns it.
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The alert dialog now showing (not a progress dialog). */
    private static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so a progress dialog would also be the
        // latest alert; it is skipped, and isShowing skips an alert already dismissed.
        waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Drains the main looper after the press so the button's handler, such as finishing the
        // activity, has run.
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(Fragment fragment, int id) {
        // Taps a view in the fragment's layout and drains the main looper, as tap does in
        // ReportJobsTest for a plain root view.
        fragment.getView().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static SmsVerificationActivity toSmsScreen(String phone) {
        // With the tutorial marked as seen and no token stored, Splash routes to login, where the
        // number is typed and sent.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        launch(Splash.class, launcher());
        LoginActivity login = follow(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.phone_number, phone);
        click(login, R.id.loginRelativeLayout);
        return follow(SmsVerificationActivity.class);
    }

    private static void enterCode(SmsVerificationActivity sms, String code) {
        // Five pin fields, one character each; a code shorter than five characters makes substring
        // throw.
        int[] pins = {R.id.pin1editText, R.id.pin2editText, R.id.pin3editText, R.id.pin4editText, R.id.pin5editText};
        for (int i = 0; i < pins.length; i++) {
            type(sms.getWindow().getDecorView(), pins[i], code.substring(i, i + 1));
        }
        click(sms, R.id.submitRelativeLayout);
    }

    private static GreetingActivity toTerms(String phone) {
        SmsVerificationActivity sms = toSmsScreen(phone);
        // Uses the code the server generated for the number, so the flow always reaches the terms
        // screen.
        enterCode(sms, server.smsCode(phone));
        return follow(GreetingActivity.class);
    }

    /** A logged-in user without a car starts the app: Splash sends them to the new-account flow. */
    private static NewAccountActivity toNewAccount() {
        // logIn stores NEW_USER's token, and the tutorial is marked as seen, so Splash routes
        // straight to the new-account flow.
        logIn(NEW_USER);
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        launch(Splash.class, launcher());
        return follow(NewAccountActivity.class);
    }

    /** The user opens the spinner from its row and picks the item. */
    private static void pick(Fragment fragment, int row, int spinner, int position) {
        // The spinner's adapter is set only once its choices have loaded, so selecting earlier
        // would have nothing to pick.
        waitUntil("choices", () -> ((Spinner) fragment.getView().findViewById(spinner)).getAdapter() != null);
        tap(fragment, row);
        ((Spinner) fragment.getView().findViewById(spinner)).setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user taps the photo tile and picks the camera; the device grants its permissions and its camera writes a photo. */
    private static void takePhoto(NewAccountActivity account, Fragment fragment, int tile) throws Exception {
        // Registers the MediaScanner provider under the MediaStore authority, so the app's
        // MediaStore calls reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        tap(fragment, tile);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant codes 0 equal PackageManager.PERMISSION_GRANTED; the result is delivered by
        // hand because Robolectric records the request without answering it.
        account.onRequestPermissionsResult(shadowOf(account).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        // Item 0 of the source list is the camera.
        shadowOf(alert()).clickOnItem(0);
        Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
        // If another activity was started for result first, the capture intent is the next one in
        // the queue.
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(account).getNextStartedActivityForResult().intent; // after the permission request
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the path given in EXTRA_OUTPUT, as a camera app would, and the
        // result carries no data because the image is already at that Uri.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

}
