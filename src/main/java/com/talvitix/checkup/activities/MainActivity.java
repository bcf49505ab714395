/*
 * Hosts the app's single-container screen flow. It swaps numbered fragments into R.id.container,
 * switches the custom action bar to match, and serves as the callback target that fragments reach
 * through FragmentInterface for dialogs, location, photos and navigation. Requests that need a
 * system answer (runtime permissions, camera, gallery, location settings) start here, and their
 * request codes route the results back to this class or to the fragment tagged FRAGMENT_TAG. GPS
 * updates stop after the first fix, and that fix is reverse-geocoded into an Address kept on the
 * application object. The flag savedStateCalled is set when state is saved and cleared on resume
 * and result callbacks; while it is set, every fragment switch is skipped.
 */
package com.talvitix.checkup.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.MainDrawerAdapter;
import com.talvitix.checkup.async.AddressCallback;
import com.talvitix.checkup.async.GetLocationTask;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.fragments.main.AddressFragment;
import com.talvitix.checkup.fragments.main.AttendanceReportFragment;
import com.talvitix.checkup.fragments.main.CarBookFragment;
import com.talvitix.checkup.fragments.main.CareAccessoriesFragment;
import com.talvitix.checkup.fragments.main.CategoryFragment;
import com.talvitix.checkup.fragments.main.CareAreaFragment;
import com.talvitix.checkup.fragments.main.CareDelivery;
import com.talvitix.checkup.fragments.main.CareDetailsFragment;
import com.talvitix.checkup.fragments.main.CareGarageSelect;
import com.talvitix.checkup.fragments.main.CareHome;
import com.talvitix.checkup.fragments.main.CareOtherFragment;
import com.talvitix.checkup.fragments.main.CareReplacementCarFragment;
import com.talvitix.checkup.fragments.main.CareWashingPreview;
import com.talvitix.checkup.fragments.main.CareWashingType;
import com.talvitix.checkup.fragments.main.ClubMessagesFragment;
import com.talvitix.checkup.fragments.main.ContactFragment;
import com.talvitix.checkup.fragments.main.DateFragment;
import com.talvitix.checkup.fragments.main.EnvironmentFragment;
import com.talvitix.checkup.fragments.main.EnvironmentReportFragment;
import com.talvitix.checkup.fragments.main.EventReportFragment;
import com.talvitix.checkup.fragments.main.GarageServicesFragment;
import com.talvitix.checkup.fragments.main.HazardReportFragment;
import com.talvitix.checkup.fragments.main.HumanResourceFragment;
import com.talvitix.checkup.fragments.main.ImageFragment;
import com.talvitix.checkup.fragments.main.KilometerFragment;
import com.talvitix.checkup.fragments.main.ManagerReportFragment;
import com.talvitix.checkup.fragments.main.MessageFragment;
import com.talvitix.checkup.fragments.main.MessagesFragment;
import com.talvitix.checkup.fragments.main.MyCarFragment;
import com.talvitix.checkup.fragments.main.NewIdeaFragment;
import com.talvitix.checkup.fragments.main.OtherFragment;
import com.talvitix.checkup.fragments.main.PersonalInfoFragment;
import com.talvitix.checkup.fragments.main.QaAFragment;
import com.talvitix.checkup.fragments.main.RateFeedbackFragment;
import com.talvitix.checkup.fragments.main.RateFeedbackThanksFragment;
import com.talvitix.checkup.fragments.main.SOSFragment;
import com.talvitix.checkup.fragments.main.SafetyFragment;
import com.talvitix.checkup.fragments.main.SearchNavigateFragment;
import com.talvitix.checkup.fragments.main.SearchNavigateRsltFragment;
import com.talvitix.checkup.fragments.main.ServiceCallFragment;
import com.talvitix.checkup.fragments.main.ThanksFragment;
import com.talvitix.checkup.fragments.main.TicketCancelFragment;
import com.talvitix.checkup.fragments.main.TicketCloseFragment;
import com.talvitix.checkup.fragments.main.TicketFragment;
import com.talvitix.checkup.fragments.main.TicketsFragment;
import com.talvitix.checkup.fragments.main.VehicleFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.FragmentInterface;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.interfaces.ReportFragment;
import com.talvitix.checkup.interfaces.SelectedInterface;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.ManagerReport;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.views.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentInterface,
        LocationListener {

    /**
     * Request codes for ActivityCompat.requestPermissions, which onRequestPermissionsResult
     * switches on. LOCATION_PERMISSION_REQUEST is also the startActivityForResult code for the
     * location settings screen, so onActivityResult handles it too.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    private static final int LOCATION_PERMISSION_REQUEST = 20;
    private static final int STORAGE_PERMISSION_REQUEST = 30;
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;
    private static final int CALL_PHONE_PERMISSION_REQUEST = 50;

    ActionBar actionBar;
    /**
     * Step indicators in the service-call action bar. They stay null until displayServiceActionbar
     * inflates that layout, and setActionIndicator needs all of them set.
     */
    ImageView rightIndicator, leftIndicator, middleIndicator;
    ProgressDialog mProgressDialog;

    /**
     * Index last passed to either displayFragment overload. onSaveInstanceState stores it as
     * lastFragment so onCreate can rebuild that screen when no tagged fragment was restored.
     */
    int currentFragment;

    CarLeasingApplication app;
    LocationManager locationManager;
    /**
     * Whether the GPS provider was on at the last check in initLocationManager, or was switched on
     * through onProviderEnabled; checkAndDisplayNoGPSDialog and hasGpsEnabled read it.
     */
    boolean hasGps = false;
    /**
     * Turns false when a fragment calls changeAddressEnabled(false), and from then on
     * initLocationManager does not request updates until changeAddressEnabled(true) sets it again.
     */
    boolean userEnabledGps = true;
    AlertDialog alert;
    /**
     * Dialog built by displayMultiSelectList; its save button dismisses whatever this field holds
     * at the moment of the click.
     */
    Dialog dialog;

    /**
     * Save button of the normal action bar. It is null until displayNormalActionbar runs, which is
     * why showSave and hideSave check it first.
     */
    TextView saveUser;
    Context context;

    private static final String TAG = "MainActivity";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Tag given to each fragment placed in the container; every lookup of the current screen in
     * this class goes through findFragmentByTag with it.
     */
    public static String FRAGMENT_TAG = "fragment";

    /**
     * Rows of the side drawer, rebuilt by UpdateSideMenu. Their order must match the positions
     * that DrawerItemClickListener handles.
     */
    List<DrawerItem> dataList;
    MainDrawerAdapter adapter;
    private String[] mDrawerTitles;

    private Tracker mTracker;

    private FrameLayout mblueFrameLayout;
    /**
     * Set in onSaveInstanceState and cleared in onCreate, onResume, onActivityResult and
     * onRequestPermissionsResult. FragmentManager throws IllegalStateException when commit() is
     * called after state is saved, so both displayFragment overloads return early while this is
     * true.
     */
    boolean savedStateCalled;
    /**
     * Copied from the sendReport intent extra in onCreate. When true, the activity opens on the
     * personal info screen and onBackPressed ignores the back key.
     */
    boolean sendingReport;
    ImageManager imageManager;
    /**
     * Photo type kept across the camera and storage permission request, because the result
     * callback receives only the request code.
     */
    private int mPhotoType;


    /**
     * Each case acts only on a grant; a denial or an empty results array does nothing. The phone,
     * storage and call cases pass the grant to the tagged fragment, which must implement
     * PermissionInterface. The location and camera cases re-enter this class's own flows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared because this callback can run before onResume, and a fragment that reacts to the
        // grant may call displayFragment, which would otherwise be skipped.
        savedStateCalled = false;
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    fragment.onRequestPhonePermissions();
                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant re-enters initLocationManager, which now passes its permission
                    // check and moves on to the GPS check.
                    initLocationManager();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    fragment.onRequestStoragePermissions();
                }
                break;
            case CAMERA_STORAGE_PERMISSION_REQUEST:
                // createCapturePhotoSelector asks for CAMERA and WRITE_EXTERNAL_STORAGE together,
                // in that order, so both results must be granted before the picker opens for the
                // stored mPhotoType. Entry id 0 and position -1 fill the unused arguments, since
                // chooseAction ignores them when the type is positive.
                if (grantResults.length > 1 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chooseAction(mPhotoType, 0, -1);
                }
                break;
            case CALL_PHONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    fragment.onRequestCallPermissions();
                }
                break;
        }
    }

    /**
     * Returns the sendReport launch flag that onCreate read; fragments can use it to tell the
     * report flow from normal use.
     */
    @Override
    public boolean isSendingReport() {
        return sendingReport;
    }

    /**
     * Stores the current index under lastFragment and asks the ImageManager singleton to save its
     * own state. It then passes the same bundle to the tagged fragment so that fragment's values
     * are saved with the activity's. Any exception there, such as when no fragment carries the
     * tag, is printed and ignored so saving can finish.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From this point on, displayFragment returns without effect until a resume or result
        // callback clears the flag.
        savedStateCalled = true;
        outState.putInt("lastFragment", currentFragment);
        ImageManager.getInstance().saveState();
        try {
            getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG).onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the soft keyboard for the window that holds the given view, using that view's window
     * token.
     */
    @Override
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A non-OK result of the camera or gallery clears the most recent image slot, the one that
     * chooseAction adds before it starts them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared because results arrive before onResume, and a result that calls displayFragment,
        // such as request 999, would otherwise be dropped.
        savedStateCalled = false;
        ImageManager imageManager = ImageManager.getInstance();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Return from the location settings screen opened by initLocationManager. The
                // check runs again so that updates start if GPS is now on.
                case LOCATION_PERMISSION_REQUEST:
                    initLocationManager();
                    break;

                // Camera result: the photo was written to the file whose path chooseAction passed
                // as EXTRA_OUTPUT. The newest slot is marked usable, and the tagged fragment,
                // which must implement ImagesInterface, redraws its images.
                case 555:
                    imageManager.enableImage();
                    ((ImagesInterface)getSupportFragmentManager().findFragmentByTag
                            (FRAGMENT_TAG)).refreshImages();
                    break;

                // Gallery result: the picked image's content URI is attached to the empty slot
                // that chooseAction added before it opened the picker.
                case 777:
                    Uri uri = data.getData();
                    imageManager.enableImage(uri);
                    ((ImagesInterface)getSupportFragmentManager().findFragmentByTag
                            (FRAGMENT_TAG)).refreshImages();
                    break;

                // Opens index 26, KilometerFragment, through the bundle overload. That overload
                // adds the fragment above the current screen, with care_type 170 in its arguments.
                case 999:
                    Bundle bundle = new Bundle();
                    bundle.putInt("care_type", 170);
                    displayFragment(26, bundle);
                    break;
            }
        } else if (requestCode == 555 || requestCode == 777) {
            imageManager.removeLastImage();
        }
    }

    private String msgId;
    private String msgType;
    private boolean mIsFromPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageManager = ImageManager.getInstance();

        // The sendReport extra decides both the first screen below and whether back is blocked, so
        // it is read before any fragment logic.
        sendingReport = getIntent().getBooleanExtra("sendReport", false);
        setContentView(R.layout.activity_main);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // After each back stack change, the fragment left in the container runs onFragmentResume;
        // see getListener.
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        // Any extras at all mark the launch as coming from a push, including a launch that carries
        // only sendReport. The routing below still needs both msgType and msgId, so such a launch
        // falls through to the sendingReport branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            CustomLogger.log("open MainActivity from push");
            msgType = bundle.getString("msgType");
            msgId = bundle.getString("msgId");
            mIsFromPush = true;
            CustomLogger.log("MainActivity", "msgType=" + msgType);
            CustomLogger.log("MainActivity", "msgId=" + msgId);
        }

        savedStateCalled = false;
        context = this;
        DialogHelper.init(this);

        getWindow().setBackgroundDrawable(null);

        app = (CarLeasingApplication) getApplication();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        CrashReportManager.getInstance().clearData();

        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();

        // On recreation, super.onCreate has already restored the tagged fragment, so nothing new
        // is added. On a fresh start no fragment exists and one of the branches below picks the
        // first screen.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            if (mIsFromPush == true && bundle != null && msgType != null && msgId != null) {

                // msgType 1 and 3 open MessageFragment (index 23), and 2 opens TicketFragment
                // (index 33), each with msgType and msgId as arguments. Any other value opens
                // nothing, so the container stays empty.
                if (msgType.compareTo("1") == 0) {
                    Bundle thanksBundle = new Bundle();
                    thanksBundle.putString("msgType", msgType);
                    thanksBundle.putString("msgId", msgId);
                    displayFragment(23, thanksBundle);
                }
                else if (msgType.compareTo("2") == 0) {
                    Bundle thanksBundle = new Bundle();
                    thanksBundle.putString("msgType", msgType);
                    thanksBundle.putString("msgId", msgId);
                    displayFragment(33, thanksBundle);
                }
                else if (msgType.compareTo("3") == 0) {
                    Bundle thanksBundle = new Bundle();
                    thanksBundle.putString("msgType", msgType);
                    thanksBundle.putString("msgId", msgId);
                    displayFragment(23, thanksBundle);
                }
            }
            else if (sendingReport) {
                displayFragment(2);
            } else {
                if (savedInstanceState != null) {
                    // Falls back to 1, the category screen, when the key is missing.
                    int lastIndex = savedInstanceState.getInt("lastFragment", 1);
                    displayFragment(lastIndex);
                } else {
                    displayFragment(1);
                }
            }
        }

        // The eula preference defaults to true, so the agreement shows on every launch until the
        // approve button stores false.
        displayEula = SharedData.getInstance().getPrefBoolean("eula", true);
        if (displayEula)
            displayEula();

        // UpdateSideMenu sets its adapter and listener on mDrawerList, so these lookups must come
        // before it.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        UpdateSideMenu();
        sendScreenName("MainActivity");

    }

    /**
     * Rebuilds the drawer from the cached initData response and the stored user. Row 0 is the
     * profile, row 1 the default car, followed by Q&A, share, contact and a logo row. Each call
     * creates a fresh list, adapter and click listener, so calling it again after profile or car
     * data changes refreshes the titles and images.
     */
    @Override
    public void UpdateSideMenu() {

        InitResponse response = SharedData.getInstance().getObject("initData",
                InitResponse.class);
        CarDetail car = response != null ? response.getDefaultCar() : null;
        String carTitle = "";
        // The car title needs both a brand and a model; if either is missing, the generic my_car
        // string is used. For example, brand A with model B gives "A B".
        if (car != null && car.ManufacturerBrand != null &&
                car.Model != null) {
            // manufacturer set to "other"
            if (car.ManufacturerBrand.compareTo("אחר") == 0) {
                carTitle = getString(R.string.my_car);

            } // model set to "other"
            else if (car.Model.compareTo("אחר") == 0) {
                // Trace: when the model equals the Hebrew other word and the brand does not, the
                // title becomes the brand, a space, then that word.
                carTitle = car.ManufacturerBrand;

                if (car.Model.compareTo("אחר") == 0)
                    carTitle += " " + car.Model;

            } else
                carTitle = car.ManufacturerBrand + " " + car.Model;
        } else {
            carTitle = getString(R.string.my_car);
        }

        PersonalDetails personal = UserManager.getExistingUser();
        String userName = "";

        // The name falls back in steps: first and last name joined by a space, then the first name
        // alone, then the last name alone, then the personal_info label. With no stored user, the
        // name stays empty.
        if (personal != null) {
            if (personal.firstName != null && personal.firstName.length() > 0) {
                userName = personal.firstName;

                if (personal.lastName != null && personal.lastName.length() > 0)
                    userName += " " + personal.lastName;

            } else if (personal.lastName != null && personal.lastName.length() > 0)
                userName = personal.lastName;
            else
                userName = getString(R.string.personal_info);
        }

        dataList = new ArrayList<>();
        String image = personal != null ? personal.userImage : null;

        // A non-empty image string is passed to the row; otherwise null is passed along with the
        // default profile drawable.
        if (image != null && image.length() > 0)
            dataList.add(new DrawerItem(userName, getString(R.string.edit_profile),
                    R.drawable.img_myprofile_default, image));
        else
            dataList.add(new DrawerItem(userName, getString(R.string.edit_profile),
                    R.drawable.img_myprofile_default, null));
        // Only a default car with a non-empty carImage passes an image. All three fallback
        // branches build the same car row with null.
        if (response != null) {
            car = response.getDefaultCar();
            if (car != null) {
                // check if the default car has image
                image = car.carImage;
                if (image != null && image.length() > 0)
                    dataList.add(new DrawerItem(carTitle, getString(R.string.car_details),
                            R.drawable.img_mycar_profile_default, image));
                else
                    dataList.add(new DrawerItem(carTitle, getString(R.string.car_details),
                            R.drawable.img_mycar_profile_default, null));

            } else
                dataList.add(new DrawerItem(carTitle, getString(R.string.car_details),
                        R.drawable.img_mycar_profile_default, null));
        } else
            dataList.add(new DrawerItem(carTitle, getString(R.string.car_details),
                    R.drawable.img_mycar_profile_default, null));

        dataList.add(new DrawerItem(getString(R.string.q_and_a), "", R.drawable.ic_side_faq, null));
        dataList.add(new DrawerItem(getString(R.string.share), "", R.drawable.ic_side_share, null));
        dataList.add(new DrawerItem(getString(R.string.contact_us), "", R.drawable.ic_side_contact, null));
        // The last row has empty texts and only the logo. DrawerItemClickListener has no case for
        // its position 5, so tapping it does nothing.
        dataList.add(new DrawerItem("", "", R.drawable.ic_logo_sidemenu, null));

        adapter = new MainDrawerAdapter(this, R.layout.drawer_item, dataList);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Replaces the stored intent so that later getIntent calls, such as the sendReport check in
     * the save button, see the newest one. onCreate does not run again, so push extras in the new
     * intent are not routed to a screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Opens the system chooser with a plain-text message whose chooser title, subject and body all
     * come from string resources.
     */
    private void share() {
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_by))
                .setSubject(getString(R.string.share_title))
                .setText(getString(R.string.share_app))
                .startChooser();
    }

    @Override
    public void openDrawer() {
        // The drawer is anchored on the right edge, so opening, closing and isDrawerOpen all use
        // Gravity.RIGHT.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Back is handled in this order: it is ignored while sendingReport is set, then an open drawer
     * is closed, then a ManagerReportFragment asks for confirmation. Any other screen first gets
     * its own back() call, and the default pop or finish happens only when back() returns false.
     * Any exception, such as a missing tagged fragment or one that is not a BaseFragment, is
     * printed and the press is dropped.
     */
    @Override
    public void onBackPressed() {
        if (sendingReport)
            return;

        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }

        try {
            BaseFragment mFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

            if (mFragment instanceof ManagerReportFragment) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.data_will_be_lost);
                // As in the other dialogs of this class, the positive slot carries the abort label
                // and only dismisses. The negative slot carries accept and performs the action,
                // here the default back that leaves the report screen.
                builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainActivity.super.onBackPressed();
                            }
                        })
                        .show();
            } else {
                if (!mFragment.back())
                    super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a screen index to a new fragment, shows it under FRAGMENT_TAG, and logs the screen to
     * analytics. Index 1 replaces the container without a back stack entry, which makes it the
     * root. Every other index also replaces but adds an entry, so back returns to the previous
     * screen. An index with no case only updates currentFragment; for example, 23 must go through
     * the bundle overload.
     */
    @Override
    public void displayFragment(int fragment) {
        if (savedStateCalled)
            return;

        // Set before the switch, so even an index with no case is what onSaveInstanceState later
        // stores.
        currentFragment = fragment;
        Fragment mFragment;
        String fragmentName = null;

        switch (fragment) {
            case 1:
                mFragment = new CategoryFragment();
                // fragmentName stays null for the root, so showing the category screen sends no
                // analytics hit.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).commit();
                break;
            case 2:
                mFragment = new PersonalInfoFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = PersonalInfoFragment.class.getSimpleName();
                break;
            case 3:
                mFragment = new ServiceCallFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ServiceCallFragment.class.getSimpleName();
                break;
            case 4:
                mFragment = new OtherFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = OtherFragment.class.getSimpleName();
                break;
            case 5:
                // Report screens 5, 6, 7 and 9 to 13 first delete every file that ImageManager
                // holds, so a new report starts without photos from an earlier one.
                imageManager.deleteAllFiles();
                mFragment = new HazardReportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = HazardReportFragment.class.getSimpleName();
                break;
            case 6:
                imageManager.deleteAllFiles();
                mFragment = new EventReportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = EventReportFragment.class.getSimpleName();
                break;
            case 7:
                imageManager.deleteAllFiles();
                mFragment = ManagerReportFragment.newInstance(new ManagerReport());
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                // The screen name sent for this case is the ManagerReport model's simple name, not
                // the fragment class name.
                fragmentName = ManagerReport.class.getSimpleName();
                break;
            case 8:
                // Index 8 is the only case in this switch that sets an action bar itself, using
                // the attendance report layout.
                displayAttendanceReportActionbar();
                mFragment = new AttendanceReportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = AttendanceReportFragment.class.getSimpleName();
                break;
            case 9:
                imageManager.deleteAllFiles();
                mFragment = new EnvironmentReportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = EnvironmentReportFragment.class.getSimpleName();
                break;
            case 10:
                imageManager.deleteAllFiles();
                mFragment = new HumanResourceFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = HumanResourceFragment.class.getSimpleName();
                break;
            case 11:
                imageManager.deleteAllFiles();
                mFragment = new SafetyFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = SafetyFragment.class.getSimpleName();
                break;
            case 12:
                imageManager.deleteAllFiles();
                mFragment = new VehicleFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = VehicleFragment.class.getSimpleName();
                break;
            case 13:
                imageManager.deleteAllFiles();
                mFragment = new EnvironmentFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = EnvironmentFragment.class.getSimpleName();
                break;
            case 14:
                mFragment = new NewIdeaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = NewIdeaFragment.class.getSimpleName();
                break;
            case 15:
                mFragment = new TicketsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = TicketsFragment.class.getSimpleName();
                break;
            case 16:
                mFragment = new SearchNavigateFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = SearchNavigateFragment.class.getSimpleName();
                break;
            case 17:
                mFragment = new MyCarFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = MyCarFragment.class.getSimpleName();
                break;
            case 18:
                mFragment = new CarBookFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CarBookFragment.class.getSimpleName();
                break;
            case 19:
                mFragment = new SOSFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = SOSFragment.class.getSimpleName();

                break;
            case 20:
                mFragment = new MessagesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = MessagesFragment.class.getSimpleName();
                break;
            case 21:
                mFragment = new RateFeedbackFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = RateFeedbackFragment.class.getSimpleName();
                break;
            case 22:
                mFragment = new TicketCloseFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = TicketCloseFragment.class.getSimpleName();
                break;
            case 34:
                mFragment = new GarageServicesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = GarageServicesFragment.class.getSimpleName();
                break;
            case 25:
                mFragment = new QaAFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = QaAFragment.class.getSimpleName();
                break;
            case 36:
                mFragment = new ContactFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ContactFragment.class.getSimpleName();
                break;
            case 26:
                mFragment = new KilometerFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = KilometerFragment.class.getSimpleName();
                break;
            case 30:
                mFragment = new ThanksFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ThanksFragment.class.getSimpleName();
                break;
            case 48:
                mFragment = new ClubMessagesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ClubMessagesFragment.class.getSimpleName();
                break;
        }
        if (fragmentName != null)
            sendScreenName(fragmentName);
    }

    /**
     * Uses the same index mapping, with the bundle set as the new fragment's arguments. Most cases
     * use add: the new fragment goes above the current one, which stays in the container beneath
     * it. Cases 22, 29 and 32 use replace. Indices 18, 21, 26 and 30 replace in the one-argument
     * overload but add here, while 22 replaces in both.
     */
    @Override
    public void displayFragment(int fragment, Bundle bundle) {
        if (savedStateCalled)
            return;

        currentFragment = fragment;
        Fragment mFragment;
        String fragmentName = null;

        switch (fragment) {
            // Reached from onCreate for push messages of type 1 and 3, with msgType and msgId in
            // the bundle.
            case 23:
                mFragment = new MessageFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = MessageFragment.class.getSimpleName();
                break;
            case 21:
                mFragment = new RateFeedbackFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = RateFeedbackFragment.class.getSimpleName();
                break;
            case 32:
                mFragment = new RateFeedbackThanksFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = RateFeedbackThanksFragment.class.getSimpleName();
                break;
            case 37:
                mFragment = new CareAreaFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareAreaFragment.class.getSimpleName();
                break;
            case 38:
                mFragment = new CareOtherFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareOtherFragment.class.getSimpleName();
                break;
            case 39:
                mFragment = new CareAccessoriesFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareAccessoriesFragment.class.getSimpleName();
                break;
            case 40:
                mFragment = new CareReplacementCarFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareReplacementCarFragment.class.getSimpleName();
                break;
            // Reached from onCreate for push messages of type 2, with msgType and msgId in the
            // bundle.
            case 33:
                mFragment = new TicketFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = TicketFragment.class.getSimpleName();
                break;
            case 35:
                mFragment = new TicketCancelFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = TicketCancelFragment.class.getSimpleName();
                break;
            case 27:
                mFragment = new DateFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = DateFragment.class.getSimpleName();
                break;
            // Reached from onActivityResult for request 999, with care_type 170 in the bundle.
            case 26:
                mFragment = new KilometerFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = KilometerFragment.class.getSimpleName();
                break;
            case 31:
                mFragment = new ImageFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ImageFragment.class.getSimpleName();
                break;
            case 29:
                mFragment = new AddressFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = AddressFragment.class.getSimpleName();
                break;
            case 22:
                mFragment = new TicketCloseFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = TicketCloseFragment.class.getSimpleName();
                break;
            case 30:
                mFragment = new ThanksFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = ThanksFragment.class.getSimpleName();
                break;
            case 18:
                mFragment = new CarBookFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CarBookFragment.class.getSimpleName();
                break;
            case 24:
                mFragment = new SearchNavigateRsltFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = SearchNavigateRsltFragment.class.getSimpleName();
                break;
            case 28:
                mFragment = new CareDetailsFragment();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareDetailsFragment.class.getSimpleName();
                break;
            case 51:
                mFragment = new CareHome();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareHome.class.getSimpleName();
                break;
            case 49:
                mFragment = new CareDelivery();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareDelivery.class.getSimpleName();
                break;
            case 50:
                mFragment = new CareGarageSelect();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareGarageSelect.class.getSimpleName();
                break;
            case 54:
                mFragment = new CareWashingPreview();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareWashingPreview.class.getSimpleName();
                break;
            case 55:
                mFragment = new CareWashingType();
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, FRAGMENT_TAG).addToBackStack(null).commit();
                fragmentName = CareWashingType.class.getSimpleName();
                break;
        }
        if (fragmentName != null)
            sendScreenName(fragmentName);
    }

    /**
     * Shows the action bar with the standard layout, whose save button works only with
     * PersonalInfoFragment: it calls saveData and, on success, shows a toast and leaves the
     * screen. With any other tagged fragment the cast throws, and the click is printed and
     * ignored.
     */
    @Override
    public void displayNormalActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar);
        saveUser = (TextView) findViewById(R.id.action_save);
        saveUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    saveUser.requestFocus();
                    PersonalInfoFragment fragment = (PersonalInfoFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    if (fragment.saveData()) {
                        Toast.makeText(getBaseContext(), R.string.info_saved, Toast.LENGTH_LONG).show();
                        // When started for a report, the activity returns RESULT_OK to its caller
                        // and closes. Otherwise it goes back if more than one back stack entry
                        // exists, or else shows the root category screen.
                        if (getIntent().getBooleanExtra("sendReport", false)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Example: personal info opened from the drawer on top of the root
                            // gives a stack height of 1, so saving shows a new category root
                            // instead of calling onBackPressed.
                            int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
                            if (stackHeight > 1) {
                                onBackPressed();
                            } else
                                displayFragment(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the saved-state flag so fragment switches work again, and dismisses any loading
     * dialog still showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        savedStateCalled = false;
        hideDialog();

    }

    /**
     * Stops GPS updates while the activity is not visible. onResume does not restart them; only
     * another call to initLocationManager does.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseLocationUpdates();
        hideDialog();
    }

    /**
     * Unregisters this activity as a location listener for every provider it was registered with.
     */
    private void pauseLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Swaps in the service-call layout and caches its three indicator views for
     * setActionIndicator. It must run before that method, whose fields are otherwise null.
     */
    @Override
    public void displayServiceActionbar() {
        actionBar.setCustomView(R.layout.service_call_actionbar);
        rightIndicator = (ImageView) findViewById(R.id.right_indicator);
        leftIndicator = (ImageView) findViewById(R.id.left_indicator);
        middleIndicator = (ImageView) findViewById(R.id.middle_indicator);
    }

    /**
     * Only changes the custom view; unlike the vehicle, environment, safety and HR variants, it
     * does not call actionBar.show().
     */
    public void displayAttendanceReportActionbar() {
        actionBar.setCustomView(R.layout.attendance_report_actionbar);
    }

    /**
     * Level 1 lights the middle line and the left dot; any other level turns both off. The right
     * indicator is never changed here.
     */
    @Override
    public void setActionIndicator(int level) {
        if (level == 1) {
            middleIndicator.setBackgroundResource(R.drawable.ic_indicator_line_on);
            leftIndicator.setBackgroundResource(R.drawable.ic_indicator_dot_on);

        } else {
            middleIndicator.setBackgroundResource(R.drawable.ic_indicator_line);
            leftIndicator.setBackgroundResource(R.drawable.ic_indicator_dot);
        }
    }

    /**
     * The first fix is treated as enough: updates stop, the raw Location is stored on the
     * application, and GetLocationTask turns its latitude and longitude into an Address. The
     * callback stores that Address as well and passes it to the tagged fragment when that fragment
     * implements LocationListenerFragment. A cast failure or a missing fragment is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            locationManager.removeUpdates(this);
            app.setLocation(location);
            new GetLocationTask(location.getLatitude(), location.getLongitude(), new AddressCallback() {

                @Override
                public void gotLocation(Address address) {
                    app.setLocation(address);
                    try {
                        LocationListenerFragment fragment = (LocationListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                        fragment.onAddressChanged(address);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }).execute();


        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * When the GPS provider is switched on, hasGps turns true and updates are requested again, at
     * most once every 180000 ms (3 minutes) or every 50 m moved, the same rate initLocationManager
     * uses. A SecurityException for missing location permission is ignored.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            hasGps = true;
            try {
                locationManager.requestLocationUpdates(provider, 180000, 50, this);
            } catch (SecurityException ex) {
                //do nothing
            }
        }
    }

    /**
     * Works in up to three passes. Without fine location permission it only requests it, and the
     * grant brings control back here. With permission but GPS off, it opens the location settings
     * screen, and a RESULT_OK return calls it again. With GPS on and userEnabledGps true, it
     * starts updates. It is reached only from those two callbacks and from
     * changeAddressEnabled(true), so no location is gathered until a fragment enables it.
     */
    private void initLocationManager() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        } else {
            boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gpsStatus) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_PERMISSION_REQUEST);
            }
            // Written even when settings were just opened, so hasGps stays false until a later
            // check or onProviderEnabled finds GPS on.
            hasGps = gpsStatus;

            if (gpsStatus && userEnabledGps)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 180000, 50, this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * True when the application already holds a last address, even if GPS is now off, or when the
     * last check found GPS enabled.
     */
    @Override
    public boolean hasGpsEnabled() {
        return app.getLastLocation() != null || hasGps;
    }

    @Override
    public Address getCurrentAddress() {
        return app.getLastLocation();
    }

    @Override
    public Location getCurrentLocationLatLong() {
        return app.getLastLocationLatLong();
    }

    @Override
    public void hideDialog() {
        hideProgressDialog();
    }

    /**
     * The resID argument is not used; the dialog always shows the loading string.
     */
    @Override
    public void displayDialog(int resID) {
        showProgressDialog();
    }

    /**
     * The body is empty, so titles passed here are not shown.
     */
    @Override
    public void setHeaderTitle(String resID) {
    }

    /**
     * Dismisses any dialog already showing before it creates a new one, so repeated calls leave a
     * single dialog. Back and outside touches cannot cancel it, so it stays until hideDialog,
     * onResume or onStop. A failure of show is logged instead of thrown.
     */
    private void showProgressDialog() {
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        try {
            mProgressDialog.show();
        } catch (Exception ex) {
            CustomLogger.log("showProgressDialog exception = " + ex.getMessage());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Both toggles do nothing until displayNormalActionbar has set saveUser. hideSave uses GONE,
     * so the hidden button takes no space.
     */
    @Override
    public void showSave() {
        if(saveUser != null)
            saveUser.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSave() {
        if(saveUser != null)
            saveUser.setVisibility(View.GONE);
    }

    /**
     * Both overloads delegate to the DialogHelper singleton, which onCreate set up with this
     * activity.
     */
    @Override
    public void displayErrorDialog() {
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String title) {
        DialogHelper.getInstance().showAlertDialog(title);
    }

    /**
     * Shows nothing when hasGps is true. The settings button uses startActivity, not
     * startActivityForResult, so coming back from settings does not run initLocationManager again
     * the way request LOCATION_PERMISSION_REQUEST does.
     */
    @Override
    public void checkAndDisplayNoGPSDialog() {
        if (!hasGps) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.enable_gps_to_find_location))
                    .setPositiveButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            alert = builder.create();
            alert.show();
        }
    }

    /**
     * Enabling sets userEnabledGps and starts the permission, settings and update sequence in
     * initLocationManager. Disabling clears the application's currentLocation field, makes later
     * initLocationManager calls skip updates, and removes any running updates.
     */
    @Override
    public void changeAddressEnabled(boolean enabled) {
        if (enabled) {
            userEnabledGps = true;
            initLocationManager();
        } else {
            app.currentLocation = null;
            userEnabledGps = false;
            pauseLocationUpdates();
        }
    }

    /**
     * Shows the license_types array as a multiple-choice list in a custom dialog. On save, the
     * labels of the checked rows are joined in list order, each followed by a space, and passed to
     * the callback before the dialog closes. Example: checking rows 0 and 2 gives label0 + " " +
     * label2 + " ", and checking none gives an empty string.
     */
    @Override
    public void displayMultiSelectList(final SelectedInterface selectedInterface) {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View mView = inflater.inflate(R.layout.license_type_list, null, false);

        final ListView list = (ListView) mView.findViewById(R.id.list1);
        TextView save = (TextView) mView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = list.getCount();
                SparseBooleanArray checked = list.getCheckedItemPositions();

                // The labels come from the same array the adapter shows, so list position i
                // matches index i here.
                String[] selectedItem = getResources().getStringArray(R.array.license_types);

                String item = "";
                for (int i = 0; i < len; i++) {
                    if (checked.get(i)) {
                        item = item + selectedItem[i] + " ";
                    }
                }

                selectedInterface.selected(item);
                dialog.dismiss();
            }
        });

        list.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.license_types)));

        // Kept in the field so the save listener above can dismiss it.
        dialog = Utils.createCustomDialog(this, mView);
        dialog.show();
    }

    @Override
    public void addEventsToCalendar(final Calendar lisence, final Calendar carLicense,
                                    final Calendar insurance) {
        // ask only if at least one expiry date exists,
        // then add the given ones to the calendar
        if (lisence != null || carLicense != null || insurance != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.should_add_to_calendar);
            builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Entries are added in this order: car license, driver's license,
                        // insurance. An exception in one skips the rest and shows the failure
                        // toast, while entries already added stay.
                        if (carLicense != null) {
                            Utils.addCarLicenseExpireDateToCalendar(getBaseContext(), carLicense);
                        }
                        if (lisence != null) {
                            Utils.addDriversLicenseExpireDateToCalendar(getBaseContext(), lisence);
                        }
                        if (insurance != null) {
                            Utils.addInsuranceExpireDateToCalendar(getBaseContext(), insurance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), R.string.failed_to_add_to_calendar, Toast.LENGTH_LONG).show();
                    }
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Photos need both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, both are requested
     * together and the picker opens later from onRequestPermissionsResult; otherwise it opens at
     * once with entry id 0 and position -1.
     */
    @Override
    public void createCapturePhotoSelector(final int type) {
        // check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPhotoType = type;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_STORAGE_PERMISSION_REQUEST);
        } else {
            chooseAction(type, 0, -1);
        }
    }

    /**
     * Offers camera or gallery for one image slot, plus remove when an image already exists. A
     * positive type names a slot in ImageManager; zero or below means a manager report entry,
     * found by entryId and positionInEntry. Camera and gallery first add an empty slot, then start
     * an activity whose result (request 555 or 777) tells onActivityResult to fill that slot or
     * drop it with removeLastImage.
     */
    private void chooseAction(final int type, final long entryId, final int positionInEntry) {

        // Decide if to show the remove picture option
        boolean hasImage = false;
        if (type > 0) {
            hasImage = (imageManager.getImageByType(type) != null);
        } else {
            hasImage = (imageManager.getImageByEntryIdAndPosition(entryId, positionInEntry) != null);
        }

        // Types 48 and 49 also count images stored outside ImageManager, namely the user's image
        // string and the default car's carImage from initData, so remove is offered for those as
        // well.
        if (!hasImage) {
            // user profile image
            if (type == 48) {
                PersonalDetails personal = UserManager.getExistingUser();
                if (personal.userImage != null && personal.userImage.length() > 0) {
                    hasImage = true;
                }
            }
        }

        if (!hasImage) {
            // car profile image
            if (type == 49) {
                InitResponse response = SharedData.getInstance().getObject("initData",
                        InitResponse.class);
                CarDetail car = response.getDefaultCar();
                if (car.carImage != null && car.carImage.length() > 0) {
                    hasImage = true;
                }
            }
        }

        CharSequence[] items;
        // Index 2 exists only in the three-item list, so the remove case below is reachable only
        // when hasImage is true.
        if (hasImage)
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent)
                    , getResources().getString(R.string.galleryIntent), getResources().getString(R.string.remove_picture)};
        else
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent)
                    , getResources().getString(R.string.galleryIntent)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.photoIntentChooser));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int which) {
                String fileName = null;
                switch (which) {

                    case 0: // camera intent
                        // The current time in milliseconds becomes the new image's id. addNewImage
                        // or addManagerEntryImage returns the file path the camera should write
                        // to.
                        long imageId = System.currentTimeMillis();
                        if (type > 0)
                            fileName = imageManager.addNewImage(type, imageId);
                        else
                            fileName = imageManager.addManagerEntryImage(entryId, positionInEntry, imageId);

                        // The file URI goes in EXTRA_OUTPUT, so the camera app saves the full
                        // photo at that path instead of returning a thumbnail in the result data.
                        Uri uri = Uri.fromFile(new File(fileName));
                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, 555);
                        dialogBox.dismiss();
                        break;
                    case 1: // gallery intent
                        // The gallery slot gets no path here. onActivityResult for 777 attaches
                        // the picked URI later, and any non-OK result removes this slot.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        if (type > 0)
                            imageManager.addNewImage(type);
                        else
                            imageManager.addNewImageByEntryIdAndPosition(entryId, positionInEntry);

                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 777);
                        dialogBox.dismiss();
                        break;
                    case 2: // remove picture option
                        // For the car image, the cached initData is saved with an empty carImage
                        // and the server is told through updateCarImage. The callback body is
                        // empty, so the reply is not checked.
                        if (type == 49) {
                            InitResponse response = SharedData.getInstance().getObject("initData",
                                    InitResponse.class);
                            CarDetail car = response.getDefaultCar();
                            car.carImage = "";
                            SharedData.getInstance().setObject("initData", response);
                            // send server call to delete car image
                            ServerManager.getInstance().updateCarImage(car.Id, 1,
                                    49, new HttpCallback() {

                                        @Override
                                        public void callback(int ok, String authToken, String response) {
                                        }
                                    });

                        }
                        // Every removal also clears ImageManager's slot for this type and asks the
                        // tagged fragment to redraw its images.
                        imageManager.remove(type);
                        ((ImagesInterface) getSupportFragmentManager().
                                findFragmentByTag(FRAGMENT_TAG)).refreshImages();
                        break;
                    default: // any other choice

                        dialogBox.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Sets the report layout with the given title resource. Its send button passes the click to
     * the tagged fragment, which must implement ReportFragment.
     */
    @Override
    public void displayReportActionbar(int resId) {
        actionBar.setCustomView(R.layout.send_report_actionbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(resId);
        TextView save = (TextView) findViewById(R.id.action_save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ReportFragment fragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

                fragment.sendReport();
            }
        });
    }

    /**
     * The next and previous buttons call the matching methods on the tagged ManagerReportFragment.
     * showNext and showPrevious toggle these same views, so this layout must be set before they
     * are called.
     */
    @Override
    public void showManagerReportActionbar() {
        actionBar.setCustomView(R.layout.actionbar_manager_report);

        TextView next = (TextView) findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManagerReportFragment fragment = (ManagerReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                fragment.next();

            }
        });


        final TextView previous = (TextView) findViewById(R.id.previous);

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManagerReportFragment fragment = (ManagerReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                fragment.previous();

            }
        });

    }

    /**
     * Type -1 selects the entry path in chooseAction. This path opens the chooser directly,
     * without the permission request that createCapturePhotoSelector makes.
     */
    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(long id, int position) {
        chooseAction(-1, id, position);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the other button does not shift when
     * one is hidden; showPrevious works the same way.
     */
    @Override
    public void showNext(boolean showNext) {
        if (showNext) {
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.next).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPrevious(boolean showPrevious) {
        if (showPrevious) {
            findViewById(R.id.previous).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.previous).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes effect only when the current custom view has an R.id.title view, as the report layout
     * does; otherwise it does nothing.
     */
    @Override
    public void changeActionbarTitleIfPossible(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * The vehicle, environment, safety and HR action bars differ only in layout. Each back button
     * calls onBackPressed, so the same order of checks applies as for the hardware key; context is
     * this activity, set in onCreate.
     */
    @Override
    public void displayVehicleActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_vehicle);
        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displayEnvironmentActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_environment);
        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displaySafetyActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_safety);
        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displayHRActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_hr);
        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    /**
     * Positions follow the row order built in UpdateSideMenu: profile opens index 2, car 17, Q&A
     * 25, then share, and contact opens 36. Each case closes the drawer after acting, and the logo
     * row at position 5 has no case.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            switch (position) {
                case 0:
                    displayFragment(2);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 1:
                    displayFragment(17);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 2:
                    displayFragment(25);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 3:
                    share();
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 4:
                    displayFragment(36);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;

            }
        }
    }

    /**
     * The single button sits in the negative slot with the accept label and only closes the
     * message.
     */
    @Override
    public void displayPermissionError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PermissionMessage))
                .setNegativeButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        alert = builder.create();
        alert.show();
    }

    boolean displayEula;

    /**
     * Shows the agreement in a WebView inside a dialog that cannot be cancelled, with the blue
     * frame layout visible behind it until approval. Disagree passes true to UpdateEula and
     * finishes the activity without changing the preference, so the agreement shows again on the
     * next launch. Approve stores false in the preference, hides the frame and passes false to
     * UpdateEula.
     */
    private void displayEula() {
        mblueFrameLayout = (FrameLayout) findViewById(R.id.blueFrameLayout);
        mblueFrameLayout.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.license_agreement);

        WebView eula = new WebView(this);
        eula.loadUrl("http://maker.example/content/eula.html");
        eula.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link becomes an email intent built from the parsed address, subject,
                // body and cc; if parsing or starting fails, nothing happens. Returning true stops
                // the WebView from handling the link itself.
                if (url.startsWith("mailto:")) {
                    try {
                        MailTo mt = MailTo.parse(url);
                        Intent i = newEmailIntent(getBaseContext(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        startActivity(i);
                    } catch (Exception ex) {
                        // do nothing
                    }
                    return true;
                }

                // Every other link loads inside the same WebView, so navigation stays within the
                // dialog.
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(eula);

        builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // report the choice to the server
                UpdateEula(true);

                finish();
            }
        });
        builder.setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // set the eula to false in shared pref
                SharedData.getInstance().setPrefBoolean("eula", false);
                mblueFrameLayout.setVisibility(View.GONE);
                // report the choice to the server
                UpdateEula(false);
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    // send the eula choice to the server
    private void UpdateEula(boolean approved) {
        // The callback body is empty, so neither the server's answer nor a failure is acted on.
        ServerManager.getInstance().updateEula(approved, new HttpCallback() {
            @Override
            public void callback(int ok, String errorDescription, String result) {
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822 for the chooser. The to address is
     * wrapped in a one-element array, the form EXTRA_EMAIL takes.
     */
    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * After every back stack change, the fragment now on top of the container gets
     * onFragmentResume. A fragment shown with add stays in the container underneath and gets no
     * lifecycle call when the one above it is popped, so this is where it can refresh. Every
     * fragment placed in the container must therefore extend BaseFragment.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    BaseFragment currFrag = (BaseFragment) manager.findFragmentById(R.id.container);
                    currFrag.onFragmentResume();
                }
            }
        };

        return result;
    }

    /**
     * Sets the screen name on the analytics tracker, then sends a screen-view hit. The tracker
     * keeps that name for later hits until it is set again.
     */
    private void sendScreenName(String name) {
        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Forwards window focus changes to the tagged fragment when it implements
     * FocusChangedListenerFragment. With any other fragment, or none, the cast or call fails and
     * the exception is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            FocusChangedListenerFragment fragment = (FocusChangedListenerFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            fragment.onFocusChanged(hasFocus);
        } catch (Exception e) {
        }
    }
}
