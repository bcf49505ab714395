/*
 * Runs the sign-up and plan-selection flow. One container shows a single step fragment at a time,
 * chosen by the numeric code passed to displayFragment, and the fragments call back through
 * NewAccountFragmentInterface for dialogs, step indicators, photos, location and calendar events.
 * Permission results, picked images, resolved addresses and focus changes are routed to whichever
 * fragment sits under FRAGMENT_TAG, by casting it to the matching interface. GPS updates stop
 * after the first fix, GetLocationTask resolves that fix to an Address, and both are cached on the
 * application object. The flow ends by handing a bundle to PaymentActivity and finishing.
 */
package com.talvitix.checkup.activities;

import android.Manifest;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.talvitix.checkup.fragments.main.ManagerReportFragment;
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
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.NewAccountFragmentInterface;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.interfaces.SelectedInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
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
import java.util.Calendar;
import java.util.List;

public class NewAccountActivity extends AppCompatActivity implements NewAccountFragmentInterface, LocationListener {

    /**
     * Tag under which each step fragment is added. Every callback that needs the current step
     * finds it by this tag, so changing it changes all of those lookups.
     */
    public static String FRAGMENT_TAG = "fragment";
    /**
     * Request codes for the runtime permission prompts. onRequestPermissionsResult switches on
     * them to decide what to resume once access is granted.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    private static final int LOCATION_PERMISSION_REQUEST = 20;
    private static final int STORAGE_PERMISSION_REQUEST = 30;
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;
    private static final String TAG = "NewAccountActivity";
    ActionBar actionBar;
    Dialog dialog;
    TextView titleTextView, saveUser;
    RelativeLayout backRelativeLayout, nextRelativeLayout;
    ImageView leftIndicator, middleIndicator, rightIndicator;
    ProgressDialog mProgressDialog;
    /**
     * Numeric code of the step last passed to displayFragment. It is saved as "lastFragment" and
     * read back when the activity is recreated.
     */
    int currentFragment;
    MainDrawerAdapter adapter;
    List<DrawerItem> dataList;
    LinearLayout step1LinearLayout, step2LinearLayout, step3LinearLayout;
    /**
     * savedStateCalled is true from onSaveInstanceState until the next onResume, and while it is
     * set displayFragment returns without changing screens. sendingReport is read once from the
     * "sendReport" extra and locks the Back button.
     */
    boolean savedStateCalled, displayEula, sendingReport;
    Context context;
    CarLeasingApplication app;
    /**
     * hasGps records whether the GPS provider was on at the last check. userEnabledGps is the
     * user's address switch, and when it is false initLocationManager does not register for
     * updates.
     */
    boolean hasGps = false;
    boolean userEnabledGps = true;
    ImageManager imageManager;
    LocationManager locationManager;
    AlertDialog alert;
    private String[] mDrawerTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout mblueFrameLayout;
    private Tracker mTracker;
    /**
     * Photo type kept while camera and storage permissions are being requested, so the permission
     * result can reopen chooseAction for the same type.
     */
    private int mPhotoType;
    /**
     * Set from the "isFromUpdate" extra. It picks SelectPlanFragment as the first screen and makes
     * Back finish the activity at once.
     */
    private boolean mIsFromUpdatePlan = false;

    // region Overridden Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ImageManager singleton holds the image slots shared by chooseAction,
        // onActivityResult and onSaveInstanceState.
        imageManager = ImageManager.getInstance();
        sendingReport = getIntent().getBooleanExtra("sendReport", false);

        setContentView(R.layout.new_account_activity);
        context = this;
        // getExtras returns null when the launching intent carries no extras, hence the check
        // before reading "isFromUpdate".
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.getBoolean("isFromUpdate")) {
                mIsFromUpdatePlan = true;
            }
        }
        app = (CarLeasingApplication) getApplication();
        // locationManager is set here before initLocationManager, onStop or the provider callbacks
        // can use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Obtain the shared Tracker instance.
        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        step1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        step2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        step3LinearLayout = (LinearLayout) findViewById(R.id.step3LinearLayout);

        // displayFragment calls sendScreenName, so mTracker must already be set here. The update
        // path opens SelectPlanFragment (43) with IsUpdatedPlan. Every other fresh start opens
        // UpdateProfileFragment (41). A restored activity keeps its restored fragments.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getInt("lastFragment");
        } else if (mIsFromUpdatePlan) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsUpdatedPlan", true);
            displayFragment(43, bundle);
        } else {
            displayFragment(41);
        }


        // On a fresh start this hit follows the one sent by displayFragment, so analytics records
        // the fragment name first and the activity name second.
        sendScreenName(TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every branch acts only on a grant. A denial, or an empty result array from a cancelled
        // prompt, does nothing.
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The current fragment must implement PermissionInterface, otherwise this cast
                    // throws.
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestPhonePermissions();
                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling initLocationManager again now passes its permission check and goes
                    // on to check the GPS provider. Only index 0 (fine location) is checked; the
                    // storage permission requested with it is not read.
                    initLocationManager();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestStoragePermissions();
                }
                break;
            case CAMERA_STORAGE_PERMISSION_REQUEST:
                // Both camera and storage must be granted. The length > 1 test keeps a short
                // result array from being read at index 1.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the saved type. Entry id 0 and position -1 only matter when the
                    // type is not positive, which a saved photo type is not.
                    chooseAction(mPhotoType,0,-1);
                }
                break;
        }
    }

    @Override
    public void LaunchNextActivity(Bundle bundle) {
        // The caller's bundle is forwarded unchanged to PaymentActivity. SINGLE_TOP reuses a
        // PaymentActivity already at the top of the task instead of stacking a new one. finish
        // removes this screen, so Back from payment does not return here.
        Intent intent = new Intent(getBaseContext(), PaymentActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isSendingReport() {
        return sendingReport;
    }
    //endregion

    // region Activity Lifecycle Methods

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state as saved so that later displayFragment calls are ignored. Committing a
        // fragment transaction after this point would throw IllegalStateException.
        savedStateCalled = true;
        // Save current page
        outState.putInt("lastFragment", currentFragment);
        // Asks ImageManager to save its state at the same moment the activity saves its own.
        ImageManager.getInstance().saveState();
        try {
            // The current fragment writes straight into the activity's bundle. If no fragment is
            // under the tag, the resulting exception is caught and only printed.
            getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG).onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Works for any view in this window, because only its window token is used.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        ImageManager imageManager = ImageManager.getInstance();
        // Any result other than RESULT_OK, for example a cancelled camera or gallery, drops the
        // last image that chooseAction registered before launching.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result: the photo was written to the file path given as EXTRA_OUTPUT, so
                // nothing is read from the intent. The pending image is enabled and the fragment
                // redraws its images.
                case 555:
                    imageManager.enableImage();
                    ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).refreshImages();
                    break;
                case 777:
                    // Gallery result: the picked picture's content Uri arrives as the intent data
                    // and is attached to the pending image.
                    imageManager.enableImage(intent.getData());
                    ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).refreshImages();
                    break;
                case 999:
                    Bundle args = new Bundle();
                    args.putInt("care_type", 170);
                    displayFragment(26, args);
                    break;
            }
        } else {
            imageManager.removeLastImage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one. sendingReport and
        // mIsFromUpdatePlan were read in onCreate and are not refreshed here.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // In the update-plan flow Back always leaves the activity, whatever the back stack holds.
        if (mIsFromUpdatePlan) {
            finish();
            return;
        }
        if (sendingReport) {
            // You cannot leave the 'Send manager report' page while we are sending the report
            return;
        }
        try {
            // This local shadows the int field of the same name. A missing fragment, or one that
            // is not a BaseFragment, throws, and the catch below falls back to the default Back.
            BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (currentFragment instanceof ManagerReportFragment) {
                // Leaving the manager report asks first. The positive button, labelled abort, only
                // closes the dialog and keeps the page. Accept performs the normal Back.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.data_will_be_lost);
                builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Calls the superclass method directly, because calling
                                // onBackPressed here would run these checks again and reopen the
                                // dialog.
                                NewAccountActivity.super.onBackPressed();
                            }
                        })
                        .show();
            } else if (!currentFragment.back()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }
    // endregion

    // region Activity Interface Methods

    @Override
    public void setActionIndicator(int nextActionIndicator) {
        // Fills the indicators up to the given step. For example, 2 marks steps 1 and 2 as
        // selected and leaves step 3 plain. Any other value leaves all three backgrounds
        // unchanged.
        switch (nextActionIndicator) {
            case 1:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                break;

            case 2:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                break;

            case 3:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                break;

        }

    }

    /**
     * Required by NewAccountFragmentInterface and left empty here.
     */
    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void displayFragment(int newFragment) {
        // Ignored between onSaveInstanceState and onResume. The screen stays as it was and
        // currentFragment is not updated.
        if (savedStateCalled) {
            return;
        }
        // Set before the switch, so a code this overload has no case for, such as 43, still
        // becomes currentFragment while the screen stays the same.
        currentFragment = newFragment;
        BaseFragment baseFragment;

        switch (newFragment) {
            case 41:
                baseFragment = new UpdateProfileFragment();
                // Each screen is added under FRAGMENT_TAG, and each one after the first is pushed
                // onto the back stack. The permission, image, location and focus callbacks find the
                // current fragment by that tag, and Back returns to the previous step.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG);
                if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                sendScreenName(UpdateProfileFragment.class.getSimpleName());
                break;
            case 42:
                // Unlike the profile step, this step is always pushed, so Back returns to the step
                // before it.
                baseFragment = new UpdateMyCarFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(UpdateMyCarFragment.class.getSimpleName());
                break;
            case 44:
                // Same screen as code 44 in the Bundle overload, but created without arguments.
                baseFragment = new StarterServicePlanFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(StarterServicePlanFragment.class.getSimpleName());
                break;

        }
    }

    @Override
    public void displayFragment(int newFragment, Bundle extras) {
        if (savedStateCalled) {
            return;
        }
        currentFragment = newFragment;
        BaseFragment baseFragment;

        switch (newFragment) {
            // Pushed onto the back stack even as the first screen of the update-plan flow. There,
            // Back finishes the activity before the stack is used.
            case 43:
                baseFragment = new SelectPlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(SelectPlanFragment.class.getSimpleName());
                break;
            case 45:
                baseFragment = new SelectServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(SelectServicePlanFragment.class.getSimpleName());
                break;
            case 44:
                baseFragment = new StarterServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(StarterServicePlanFragment.class.getSimpleName());
                break;
            case 46:
                baseFragment = new GoldServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(GoldServicePlanFragment.class.getSimpleName());
                break;
            case 47:
                baseFragment = new PlatinumServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(PlatinumServicePlanFragment.class.getSimpleName());
                break;
            case 52:
                baseFragment = new TyreFixServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(TyreFixServicePlanFragment.class.getSimpleName());
                break;
            case 53:
                baseFragment = new TyreDealServicePlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(TyreDealServicePlanFragment.class.getSimpleName());
                break;
            case 56:
                baseFragment = new AvisPremiumPlanFragment();
                baseFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, baseFragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                sendScreenName(AvisPremiumPlanFragment.class.getSimpleName());
                break;

        }
    }
    //end region

    // region Utility Methods

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set in onSaveInstanceState so that fragment changes are accepted again.
        savedStateCalled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops GPS updates and closes the loading dialog whenever the activity is no longer
        // visible. Updates start again only through initLocationManager or onProviderEnabled.
        pauseLocationUpdates();
        hideDialog();
    }

    private void pauseLocationUpdates() {
        // Passing this activity removes every update it registered, whichever provider they came
        // from.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed after the first non-null fix, so each registration yields one
        // location. The raw Location is cached first, and the Address from GetLocationTask is
        // stored when it arrives.
        if (location != null) {
            locationManager.removeUpdates(this);
            app.setLocation(location);
            GetLocationTask getLocationTask = new GetLocationTask(location.getLatitude(), location.getLongitude(), new AddressCallback() {
                @Override
                public void gotLocation(Address address) {
                    app.setLocation(address);
                    try {
                        // The fragment gets the address only if it implements
                        // LocationListenerFragment. A missing or different fragment throws, and
                        // the exception is ignored.
                        LocationListenerFragment locationListenerFragment = (LocationListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                        locationListenerFragment.onAddressChanged(address);
                    } catch (Exception e) {
                    }
                }
            });
            getLocationTask.execute();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Registers for updates again when GPS is switched on, with the same three-minute and 50
        // metre limits as initLocationManager. A SecurityException from a missing permission is
        // ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            hasGps = true;
            try {
                locationManager.requestLocationUpdates(provider, 180000, 50f, this);
            } catch (SecurityException ex) {

            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void initLocationManager() {
        // Without fine location, this asks for it together with storage access and stops. The
        // grant handler then calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    LOCATION_PERMISSION_REQUEST);
            return;
        }
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Sends the user to the system location settings when GPS is off. hasGps stays false until
        // a later check finds GPS on.
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        hasGps = enabled;
        // Updates start only when GPS is on and the user's address switch allows it.
        if (enabled && userEnabledGps) {
            // At most one update every 180000 ms (three minutes), and only after a move of at
            // least 50 metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 180000, 50f, this);
        }
    }

    @Override
    public boolean hasGpsEnabled() {
        // True when any address was cached earlier, even if GPS is off now.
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

    @Override
    public void displayDialog(int dialogId) {
        // dialogId is ignored; every request shows the same loading dialog.
        showProgressDialog();
    }

    @Override
    public void showSave() {
        // The null check keeps these calls harmless while saveUser holds no view.
        if (saveUser != null) {
            saveUser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSave() {
        if (saveUser != null) {
            saveUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayErrorDialog() {
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String message) {
        // A null or empty message falls back to the general error text inside showAlertDialog.
        showAlertDialog(message);
    }

    private void showProgressDialog() {

        // Dismisses any earlier dialog first, so mProgressDialog holds at most one loading dialog.
        hideProgressDialog();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(com.talvitix.checkup.R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        try {
            // show can throw when the activity's window is no longer valid, for example while it
            // is finishing. The error is only logged.
            mProgressDialog.show();
        } catch (Exception e) {
            CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void showAlertDialog(String errorMessage) {
        // Closes a running loading dialog so the error is not hidden behind it.
        hideProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (errorMessage == null || errorMessage.length() <= 0) {
            builder.setMessage(getString(R.string.general_error));
        } else {
            builder.setMessage(errorMessage);
        }
        builder.setTitle("");

        builder.setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });
        AlertDialog alertDialog = builder.create();
        // Cannot be cancelled by Back or an outside touch; only the approve button closes it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void checkAndDisplayNoGPSDialog() {
        // Shown only when the last check found GPS off. The positive button, abort, just closes
        // the dialog; settings opens the system location settings.
        if (!hasGps) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.enable_gps_to_find_location))
                    .setPositiveButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
            // Kept in the alert field, which displayPermissionError also uses, so the field holds
            // whichever of the two dialogs was shown last.
            alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void changeAddressEnabled(boolean addressEnabled) {
        // Turning the address on may start a permission request or open the settings. Turning it
        // off clears app.currentLocation and stops updates, and userEnabledGps false keeps
        // initLocationManager from registering again.
        if (addressEnabled) {
            userEnabledGps = true;
            initLocationManager();
        } else {
            app.currentLocation = null;
            userEnabledGps = false;
            pauseLocationUpdates();
        }

    }

    @Override
    public void displayMultiSelectList(final SelectedInterface listener) {
        // The adapter and the save handler both read R.array.license_types, so list positions
        // index straight into the same array.
        View dialogContent = LayoutInflater.from(getBaseContext()).inflate(R.layout.license_type_list, null, false);
        final ListView list = (ListView) dialogContent.findViewById(R.id.list1);
        TextView save = (TextView) dialogContent.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins every checked type, each followed by a space. For example, with positions
                // 0 and 2 checked out of four, the result is entry 0, a space, entry 2 and a
                // trailing space. With nothing checked the listener gets an empty string.
                int len = list.getCount();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                String[] licenseTypes = getResources().getStringArray(R.array.license_types);
                String selectedText = "";
                for (int i = 0; i < len; i++)
                    if (checked.get(i)) {
                        selectedText += licenseTypes[i] + " ";
                    }

                listener.selected(selectedText);
                dialog.dismiss();
            }
        });

        list.setAdapter(new ArrayAdapter<String>(NewAccountActivity.this,
                android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.license_types)));

        // Stored in the dialog field so the save handler can dismiss it.
        dialog = Utils.createCustomDialog(NewAccountActivity.this, dialogContent);
        dialog.show();
    }

    @Override
    public void addEventsToCalendar(final Calendar driversLicenseExpireDate, final Calendar carLicenseTavutExpireDate, final Calendar insuranceExpireDate) {
        // With no date at all, nothing is asked.
        if (driversLicenseExpireDate == null && carLicenseTavutExpireDate == null && insuranceExpireDate == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.should_add_to_calendar);
        // The positive button, abort, only closes the dialog. Accept adds each non-null date to
        // the calendar.
        builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
                .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The adds run in the order car licence, driver's licence, insurance. An
                        // exception stops the remaining adds and shows one failure toast, and
                        // events added before it stay in the calendar.
                        try {
                            if (carLicenseTavutExpireDate != null) {
                                Utils.addCarLicenseExpireDateToCalendar(getBaseContext(), carLicenseTavutExpireDate);
                            }
                            if (driversLicenseExpireDate != null) {
                                Utils.addDriversLicenseExpireDateToCalendar(getBaseContext(), driversLicenseExpireDate);
                            }
                            if (insuranceExpireDate != null) {
                                Utils.addInsuranceExpireDateToCalendar(getBaseContext(), insuranceExpireDate);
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

    @Override
    public void createCapturePhotoSelector(final int type) {

        // If either permission is missing, both are requested and the type is kept in mPhotoType
        // for the grant handler.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPhotoType = type;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_STORAGE_PERMISSION_REQUEST);
            return;
        }
        chooseAction(type,0,-1);
    }

    /**
     * A positive type picks an image slot by type. Any other type uses the entryId and
     * positionInEntry of a manager report entry.
     */
    private void chooseAction(final int type, final long entryId,final int positionInEntry){
        boolean imageExists;
        if(type>0){
            imageExists = imageManager.getImageByType(type) != null;
        }else{
            imageExists = imageManager.getImageByEntryIdAndPosition(entryId,positionInEntry)!= null;
        }
        // Profile picture stored on the user
        if (!imageExists && type == 48) {
            String userImage = UserManager.getExistingUser().userImage;
            if (userImage != null && userImage.length() > 0)
                imageExists = true;
        }
        // Car picture stored on the default car
        if (!imageExists && type == 49) {
            // Same for type 49, using the default car's carImage from the cached "initData"
            // response.
            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
            if (initResponse != null && initResponse.getDefaultCar() != null) {
                String carImage = initResponse.getDefaultCar().carImage;
                if (carImage != null && carImage.length() > 0) {
                    imageExists = true;
                }
            }
        }
        CharSequence[] list;

        // The remove option is offered only when a picture exists, so click index 2 can only come
        // from this longer list.
        if (imageExists) {
            list = new CharSequence[]{getResources().getString(R.string.cameraIntent), getResources().getString(R.string.galleryIntent), getResources().getString(R.string.remove_picture)};
        } else {
            list = new CharSequence[]{getResources().getString(R.string.cameraIntent), getResources().getString(R.string.galleryIntent)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.photoIntentChooser));
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The new slot is registered with the current time. The returned file path
                        // becomes the camera's EXTRA_OUTPUT, so the photo is written there and
                        // result 555 enables it.
                        long currentTime = System.currentTimeMillis();
                        String filePath;
                        if(type>0){
                            filePath = imageManager.addNewImage(type, currentTime);
                        }else{
                            filePath = imageManager.addManagerEntryImage(entryId,positionInEntry, currentTime);
                        }

                        Uri uri = Uri.fromFile(new File(filePath));
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intentCamera, 555);
                        dialog.dismiss();
                        break;
                    case 1:
                        // The gallery path registers the slot without a file. Result 777 then
                        // supplies the picked Uri.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        if(type>0){
                            imageManager.addNewImage(type);
                        }else{
                            imageManager.addNewImageByEntryIdAndPosition(entryId,positionInEntry);
                        }

                        intent.setType("image/*");
                        startActivityForResult(intent, 777);
                        dialog.dismiss();
                        break;
                    case 2:
                        // For type 49 with a default car in "initData", the server is told to
                        // update that car's image. When it answers, the cached carImage is cleared
                        // whatever code it returns. Other types remove the local image.
                        InitResponse initResponse = type == 49 ? SharedData.getInstance().getObject("initData", InitResponse.class) : null;
                        if(initResponse != null && initResponse.getDefaultCar() != null){
                            ServerManager.getInstance().updateCarImage(initResponse.getDefaultCar().Id,  1, 49, new HttpCallback() {
                                @Override
                                public void callback(int code, String responseBody, String errorText) {
                                    InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                                    initResponse.getDefaultCar().carImage = "";
                                    SharedData.getInstance().setObject("initData",initResponse);
                                }
                            });
                        }else if(type>0){
                            imageManager.remove(type);
                        }else{
                            imageManager.removeManagerReportImage(entryId,positionInEntry);
                        }
                        ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).refreshImages();
                        break;
                    default:
                        dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(final long entryId,final int positionInEntry) {
        // Type -1 sends chooseAction to the entry-based slots. This path goes straight to the
        // chooser, without the camera and storage check made in createCapturePhotoSelector.
        chooseAction(-1,entryId,positionInEntry);
    }

    @Override
    public void showNext(boolean show) {
        if (show) {
            // INVISIBLE keeps the button's space in the layout, so hiding it does not shift the
            // other header views.
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.next).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPrevious(boolean show) {
        if (show) {
            findViewById(R.id.previous).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.previous).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void changeActionbarTitleIfPossible(String title) {
        // findViewById returns null when the current layout has no view with this id, and the
        // title is then left alone.
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    @Override
    public void displayPermissionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Has a single accept button that only closes the dialog. The dialog is also kept in
        // alert.
        builder.setMessage(getString(R.string.PermissionMessage))
                .setNegativeButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    /**
     * These action bar hooks are left empty in this activity.
     */
    public void displayAttendanceReportActionbar() {
    }

    @Override
    public void displayEnvironmentActionbar() {
    }

    @Override
    public void displayHRActionbar() {
    }

    @Override
    public void displayNormalActionbar() {
    }

    @Override
    public void displayReportActionbar(int reportType) {
    }

    @Override
    public void displaySafetyActionbar() {
    }

    @Override
    public void displayServiceActionbar() {
    }

    @Override
    public void displayVehicleActionbar() {
    }

    /**
     * Builds a back-stack listener that tells the fragment now in the container that it has
     * resumed. It expects that fragment to exist and to be a BaseFragment.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    BaseFragment currentFragment = (BaseFragment) manager.findFragmentById(R.id.container);
                    currentFragment.onFragmentResume();
                }
            }
        };

        return result;
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public void showManagerReportActionbar() {

    }

    /**
     * This method will send the current screen name to analytics
     *
     * @param screenName Current screen name
     */
    private void sendScreenName(String screenName) {
        // Each call sets the name on the shared tracker and then sends a screen-view hit carrying
        // it.
        Log.i(TAG, "Setting screen name: " + screenName);

        mTracker.setScreenName(screenName);

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Focus changes reach the current fragment only if it implements
            // FocusChangedListenerFragment. Any exception from the lookup or cast is ignored.
            FocusChangedListenerFragment focusChangedListenerFragment = (FocusChangedListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            focusChangedListenerFragment.onFocusChanged(hasFocus);
        } catch (Exception e) {}
    }
    //end region

}
