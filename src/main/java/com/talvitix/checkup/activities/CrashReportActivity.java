/*
 * Runs an accident-report flow in one activity by swapping numbered step fragments into a single
 * container, always under FRAGMENT_TAG, so the buttons and callbacks can reach the current step by
 * that tag. The Next and back buttons turn the current step number into the next or previous one,
 * and the accident mode decides whether the third-party and casualty steps are shown or skipped.
 * Photo capture, location updates and sharing all start from the fragments through the flow
 * interface, and their results are sent back to the current fragment. Permission results resume
 * the action that asked for them. The last step sends the report to the server and shows a result
 * overlay that closes the activity.
 */
package com.talvitix.checkup.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.async.AddressCallback;
import com.talvitix.checkup.async.GetLocationTask;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.fragments.crashreport.CallHelpFragment;
import com.talvitix.checkup.fragments.crashreport.CarDamageFragment;
import com.talvitix.checkup.fragments.crashreport.CasualtyFragment;
import com.talvitix.checkup.fragments.crashreport.CrashEventInfoFragment;
import com.talvitix.checkup.fragments.crashreport.DetailsHelpFragment;
import com.talvitix.checkup.fragments.crashreport.ExplainFragment;
import com.talvitix.checkup.fragments.crashreport.InsuranceHelpFragment;
import com.talvitix.checkup.fragments.crashreport.MyDetailsFragment;
import com.talvitix.checkup.fragments.crashreport.RealTimeFragment;
import com.talvitix.checkup.fragments.crashreport.RealTimePreviewFragment;
import com.talvitix.checkup.fragments.crashreport.RightsHelpFragment;
import com.talvitix.checkup.fragments.crashreport.RightsWebViewFragment;
import com.talvitix.checkup.fragments.crashreport.SelectCrashFragment;
import com.talvitix.checkup.fragments.crashreport.ShareHelpFragment;
import com.talvitix.checkup.fragments.crashreport.SignatureFragment;
import com.talvitix.checkup.fragments.crashreport.ThirdPartyFragment;
import com.talvitix.checkup.interfaces.CrashReportFlowInterface;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.interfaces.SelectedInterface;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Calendar;

/**
 * The activity is its own LocationListener, so it is the object passed to every
 * requestLocationUpdates and removeUpdates call below.
 */
public class CrashReportActivity extends AppCompatActivity implements CrashReportFlowInterface, LocationListener {
    /**
     * These are the values kept in mAccidentMode. The damage mode makes both navigation maps skip
     * the third-party (2) and casualty (4) steps.
     */
    public static int DAMAGE_ACCIDENT_MODE = 1;
    public static int THIRD_PARTY_ACCIDENT_MODE = 2;
    /**
     * Every fragment is committed with this tag, and every lookup of the current step uses it, so
     * only one flow fragment is expected in the container at a time.
     */
    static final String FRAGMENT_TAG = "fragment_tag";
    /**
     * Set from the provider check in initLocationManager() and by onProviderEnabled().
     * hasGpsEnabled() also reads it.
     */
    boolean hasGps;
    CarLeasingApplication app;
    AlertDialog alert;
    Context mContext;
    LocationManager locationManager;
    ImageManager imageManager;
    ProgressDialog progressDialog;
    /**
     * Holds the photo type while the camera and storage permission request is pending, so
     * onRequestPermissionsResult() can reopen the chooser for that type.
     */
    int mPhotoType;
    ImageView _indicator1, _indicator2, _indicator3, _indicator4, _indicator5, _indicator6, _indicator7;
    ActionBar actionBar;
    /**
     * Not saved in the instance bundle. It stays 0, which matches neither mode, until a fragment
     * calls setAccidentMode().
     */
    private int mAccidentMode;
    /**
     * Step number last passed to displayFragment(). The back() and Next handlers map it to a
     * neighbouring step, and it is saved under "lastFragment".
     */
    int currentFragmentType;
    /**
     * Becomes false when the user turns address lookup off. initLocationManager() then registers
     * no GPS updates, even when the provider is on.
     */
    boolean userEnabledGps = true;
    private static final String TAG = "CrashReportActivity";
    LinearLayout step1serviceCallLinearLayout, step2serviceCallLinearLayout, step3serviceCallLinearLayout, step4serviceCallLinearLayout, step5serviceCallLinearLayout;
    RelativeLayout next, reportReceivedRelativeLayout, reportReceivedOkRelativeLayout, reportReceivedCancelRelativeLayout, shareRelativeLayout;
    RelativeLayout sendButton, callButton, back;
    TextView cancelTextView, shareTextView, saveTextView, headerTextView, nextTextView;
    EditText thirdPartyMailEditText;
    FontAwesomeTextView nextFontAwesomeTextView;
    LinearLayout stepsLinearLayout;
    boolean savedStateCalled = false;
    private Tracker mTracker;
    /**
     * Mirrors whether the share overlay is shown, so back() closes the overlay before it changes
     * any step.
     */
    boolean isShareVisible = false;
    RelativeLayout headerRelativeLayout;
    /**
     * Request codes matched in onRequestPermissionsResult(). Each one resumes a different pending
     * action.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    private static final int LOCATION_PERMISSION_REQUEST = 20;
    private static final int STORAGE_PERMISSION_REQUEST = 30;
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedStateCalled = false;
        setContentView(R.layout.crash_activity);
        mContext = this;
        stepsLinearLayout = (LinearLayout) findViewById(R.id.stepsLinearLayout);
        step1serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step1serviceCallLinearLayout);
        step2serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step2serviceCallLinearLayout);
        step3serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step3serviceCallLinearLayout);
        step4serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step4serviceCallLinearLayout);
        step5serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step5serviceCallLinearLayout);
        headerTextView = (TextView) findViewById(R.id.titleTextView);
        reportReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.reportReceivedRelativeLayout);
        reportReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.reportReceivedOkRelativeLayout);
        reportReceivedCancelRelativeLayout = (RelativeLayout) findViewById(R.id.reportReceivedCancelRelativeLayout);
        shareRelativeLayout = (RelativeLayout) findViewById(R.id.shareRelativeLayout);
        next = (RelativeLayout) findViewById(R.id.nextButton);
        nextTextView = (TextView) findViewById(R.id.nextTextView);
        nextFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.nextFontAwesomeTextView);
        sendButton = (RelativeLayout) findViewById(R.id.sendButton);
        saveTextView = (TextView) findViewById(R.id.saveTextView);

        callButton = (RelativeLayout) findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialPolice();
            }
        });
        // initHeader() only attaches the Next listener, so it must run after next has been looked
        // up above.
        initHeader();
        actionBar = getSupportActionBar();
        actionBar.hide();
        // The tracker has to be set before the first sendScreenName() call, and displayFragment()
        // calls that method too.
        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();
        sendScreenName(TAG);

        back = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        headerRelativeLayout = (RelativeLayout) findViewById(R.id.headerRelativeLayout);
        app = (CarLeasingApplication) getApplication();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        imageManager = ImageManager.getInstance();

        // The steps are restored from the saved step number, with step 7 as the fallback. The
        // views used by case 7 are all looked up above, so this call must stay after them.
        if (savedInstanceState != null) {
            currentFragmentType = savedInstanceState.getInt("lastFragment", 7);
            displayFragment(currentFragmentType);
        } else {
            displayFragment(7);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Send button only submits when the current fragment's shouldProceed()
                // approves. The cast expects a CrashFlowBaseFragment under the tag.
                CrashFlowBaseFragment f = (CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (f.shouldProceed()) {
                    sendCrashReport();
                }
            }
        });
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the share overlay and resets the flag, the same way back() does.
                shareRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
            }
        });
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid address only shows a toast. A valid one shows the progress dialog and
                // starts the share request.
                String email = thirdPartyMailEditText.getText().toString();
                if (!Utils.isValidEmail(email)) {
                    Toast.makeText(mContext, R.string.bad_email, Toast.LENGTH_SHORT).show();
                } else {
                    displayDialog(R.string.loading);
                    sendShareDocs(email);
                }
            }
        });
        thirdPartyMailEditText = (EditText) findViewById(R.id.thirdPartyMailEditText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes not listed here are ignored. Each branch runs only when the permissions it needs
        // were granted, so a denial simply drops the pending action.
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST:
                // The current fragment must implement PermissionInterface to continue after the
                // phone permission is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).onRequestPhonePermissions();
                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                // When location permission is granted, this re-enters initLocationManager(), which
                // now takes its granted branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocationManager();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).onRequestStoragePermissions();
                }
                break;
            case CAMERA_STORAGE_PERMISSION_REQUEST:
                // Both CAMERA and WRITE_EXTERNAL_STORAGE were requested together, so both results
                // must be granted before the chooser reopens for the saved mPhotoType.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chooseAction(mPhotoType);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // An open share overlay takes priority: back only closes it and keeps the current step.
        if (isShareVisible) {
            shareRelativeLayout.setVisibility(View.GONE);
            isShareVisible = false;
        } else {
            // Maps each step to its previous one. The entry steps 1 and 7 delete all image files
            // and close the activity. A step with no case here, such as 3, leaves the screen
            // unchanged.
            switch (currentFragmentType) {
                case 0:
                    displayFragment(7);
                    break;
                case 1:
                    imageManager.deleteAllFiles();
                    finish();
                    break;
                case 2:
                    displayFragment(1);
                    break;
                case 4:
                    displayFragment(2);
                    break;
                // Mirrors the Next map. In damage mode, step 5 is reached straight from 1, so back
                // returns to 1. In the other mode it returns to the casualty step 4.
                case 5:
                    if (mAccidentMode == DAMAGE_ACCIDENT_MODE) {
                        displayFragment(1);
                    } else {
                        displayFragment(4);
                    }
                    break;
                case 6:
                    // Leaving the signature step swaps the Send button back to Next, undoing what
                    // the Next handler did on entering step 6.
                    next.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    displayFragment(5);
                    break;
                case 7:
                    imageManager.deleteAllFiles();
                    finish();
                    break;
                case 8:
                    displayFragment(7);
                    break;
                case 9:
                    displayFragment(7);
                    break;
                case 10:
                    displayFragment(7);
                    break;
                case 11:
                    displayFragment(10);
                    break;
                case 12:
                    displayFragment(11);
                    break;
                case 13:
                    displayFragment(12);
                    break;
                case 14:
                    displayFragment(13);
                    break;
                case 15:
                    displayFragment(7);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates are removed whenever the activity stops. They are only registered again
        // through initLocationManager().
        pauseLocationUpdates();
    }

    /**
     * 555 is the camera request and 777 the gallery request, both started from chooseAction(). For
     * the camera, the file path was registered before launch, so enabling it is enough. For the
     * gallery, the picked URI is passed in. A non-OK result of either drops the image entry that
     * chooseAction() added just before launching.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request code, including 77 from sendCrashReport(), the fragment under the
        // tag is asked to refresh its images afterwards.
        ImageManager imgManager = ImageManager.getInstance();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 555:
                    imgManager.enableImage();
                    break;
                case 777:
                    imgManager.enableImage(data.getData());
                    break;
            }
        } else if (requestCode == 555 || requestCode == 777) {
            imgManager.removeLastImage();
        }
        ((CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).refreshImages();
    }

    @Override
    public void hideSoftKeyboard(View v) {
        // Hides the keyboard using the window token of the view the caller passes in.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void changeAddressEnabled(boolean toEnable) {
        // Turning lookup on re-runs the permission and provider checks. Turning it off clears the
        // application's stored location and stops updates.
        if (toEnable) {
            userEnabledGps = true;
            initLocationManager();
        } else {
            app.currentLocation = null;
            userEnabledGps = false;
            pauseLocationUpdates();
        }
    }

    private void pauseLocationUpdates() {
        // Removes every update registered for this activity as listener.
        locationManager.removeUpdates(this);
    }

    private void displayLoadingDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
        }
        progressDialog = new ProgressDialog(CrashReportActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideDialog() {
        DialogHelper.getInstance().hideDialog();
    }

    @Override
    public void displayDialog(int stringId) {
        // Shows DialogHelper's shared progress dialog, which hideDialog() dismisses. DialogHelper
        // is bound to this activity in onResume().
        DialogHelper.getInstance().showProgressDialog();
        return;
    }

    private void initHeader() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data is stored before the check, so it is stored even when the fragment then
                // blocks the move.
                CrashReportManager.getInstance().storeData();
                CrashFlowBaseFragment f = (CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (f.shouldProceed()) {
                    // Maps each step to the next one. Third-party mode goes 1 → 2 → 4 → 5 → 6 and
                    // damage mode goes 1 → 5 → 6. The help steps run 10 → 11 → 12 → 13 → 14 and
                    // then back to 7. Steps without a case do nothing.
                    switch (currentFragmentType) {
                        case 0:
                            stepsLinearLayout.setVisibility(View.VISIBLE);
                            // In damage mode, the indicators for steps 2 and 3 are hidden, since
                            // those steps are skipped.
                            if (mAccidentMode == DAMAGE_ACCIDENT_MODE) {
                                // damage
                                step2serviceCallLinearLayout.setVisibility(View.GONE);
                                step3serviceCallLinearLayout.setVisibility(View.GONE);
                            }
                            displayFragment(1);
                            break;
                        case 1:
                            if (mAccidentMode == DAMAGE_ACCIDENT_MODE) {
                                displayFragment(5);
                            } else {
                                displayFragment(2);
                            }
                            break;
                        case 2:
                            displayFragment(4);
                            break;
                        case 4:
                            displayFragment(5);
                            break;
                        case 5:
                            // Entering the signature step replaces Next with Send, so the report
                            // can go out from there.
                            next.setVisibility(View.INVISIBLE);
                            sendButton.setVisibility(View.VISIBLE);
                            displayFragment(6);
                            break;
                        case 6:
                            // On step 6, Next submits directly. That path skips the
                            // shouldProceed() check that the Send button's own listener makes.
                            sendCrashReport();
                            break;
                        case 10:
                            displayFragment(11);
                            break;
                        case 11:
                            displayFragment(12);
                            break;
                        case 12:
                            displayFragment(13);
                            break;
                        case 13:
                            displayFragment(14);
                            break;
                        case 14:
                            // Finishing the last help step puts back the normal Next label and
                            // icon before returning to step 7.
                            nextTextView.setText(R.string.next);
                            nextFontAwesomeTextView.setText(R.string.next_icon);
                            displayFragment(7);
                            break;
                    }
                } else {
                    // A step that refuses to proceed gets a generic alert saying the details are
                    // not filled in.
                    DialogHelper.getInstance().showAlertDialog(getResources().getString(R.string.user_details_not_filled));
                }
            }
        });
    }

    @Override
    public void displayFragment(int fragmentType) {
        // The step number is recorded before the fragment switch, so back(), Next and
        // onSaveInstanceState() all see the new step at once.
        currentFragmentType = fragmentType;
        switch (fragmentType) {
            case 0:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ExplainFragment(), FRAGMENT_TAG).commit();
                sendScreenName(ExplainFragment.class.getSimpleName());
                break;
            case 1:
                // Step 1 starts the report flow: it hides Call and Send, shows Next and the step
                // indicator, and again hides indicators 2 and 3 in damage mode for the case where
                // back or a restore lands here.
                callButton.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
                stepsLinearLayout.setVisibility(View.VISIBLE);
                if (mAccidentMode == DAMAGE_ACCIDENT_MODE) {
                    step2serviceCallLinearLayout.setVisibility(View.GONE);
                    step3serviceCallLinearLayout.setVisibility(View.GONE);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CrashEventInfoFragment(), FRAGMENT_TAG).commit();
                headerTextView.setTextColor(getResources().getColor(R.color.gray35));
                sendScreenName(CrashEventInfoFragment.class.getSimpleName());
                break;
            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ThirdPartyFragment(), FRAGMENT_TAG).commit();
                sendScreenName(ThirdPartyFragment.class.getSimpleName());
                break;
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyDetailsFragment(), FRAGMENT_TAG).commit();
                sendScreenName(MyDetailsFragment.class.getSimpleName());
                break;
            case 4:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CasualtyFragment(), FRAGMENT_TAG).commit();
                sendScreenName(CasualtyFragment.class.getSimpleName());
                break;
            case 5:
                next.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CarDamageFragment(), FRAGMENT_TAG).commit();
                sendScreenName(CarDamageFragment.class.getSimpleName());
                break;
            case 6:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignatureFragment(), FRAGMENT_TAG).commit();
                sendScreenName(SignatureFragment.class.getSimpleName());
                break;
            // Step 7 is the start screen. It resets what the other steps changed: it shows the
            // header, hides the indicator, restores the white title text and shows Call and back.
            case 7:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new SelectCrashFragment(), FRAGMENT_TAG).commit();
                sendScreenName(SelectCrashFragment.class.getSimpleName());
                headerRelativeLayout.setVisibility(View.VISIBLE);
                stepsLinearLayout.setVisibility(View.INVISIBLE);
                headerTextView.setTextColor(getResources().getColor(R.color.white2));
                headerTextView.setText(getResources().getString(R.string.tool_and_car_accident));
                callButton.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                break;
            case 8:
                // Step 8 hides the whole header. Step 9 shows it again.
                headerRelativeLayout.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new RealTimePreviewFragment(), FRAGMENT_TAG).commit();
                sendScreenName(RealTimePreviewFragment.class.getSimpleName());
                break;
            case 9:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new RealTimeFragment(), FRAGMENT_TAG).commit();
                // The real-time step offers only Send, which goes through the fragment's
                // shouldProceed() check.
                callButton.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                headerRelativeLayout.setVisibility(View.VISIBLE);
                headerTextView.setTextColor(getResources().getColor(R.color.gray35));
                headerTextView.setText(getResources().getString(R.string.real_time_details_collect));
                sendScreenName(RealTimeFragment.class.getSimpleName());
                break;
            case 10:
                // Step 10 opens the help sequence and shows the step indicator with Next, while
                // hiding Send and Call.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CallHelpFragment(), FRAGMENT_TAG).commit();
                sendButton.setVisibility(View.INVISIBLE);
                callButton.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
                stepsLinearLayout.setVisibility(View.VISIBLE);
                sendScreenName(CallHelpFragment.class.getSimpleName());
                break;
            case 11:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShareHelpFragment(), FRAGMENT_TAG).commit();
                sendScreenName(ShareHelpFragment.class.getSimpleName());
                break;
            case 12:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new DetailsHelpFragment(), FRAGMENT_TAG).commit();
                sendScreenName(DetailsHelpFragment.class.getSimpleName());
                break;
            case 13:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new InsuranceHelpFragment(), FRAGMENT_TAG).commit();
                sendScreenName(InsuranceHelpFragment.class.getSimpleName());
                // Coming back from step 14 would leave the Finish label in place, so step 13
                // resets it to Next.
                nextTextView.setText(R.string.next);
                nextFontAwesomeTextView.setText(R.string.next_icon);
                break;
            case 14:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new RightsHelpFragment(), FRAGMENT_TAG).commit();
                sendScreenName(RightsHelpFragment.class.getSimpleName());
                // Step 14 is the last help step, so Next shows Finish with the check icon.
                // Pressing it returns to step 7.
                nextTextView.setText(R.string.finish);
                nextFontAwesomeTextView.setText(R.string.v_icon);
                break;
            case 15:
                // Step 15 hides Call and Next, which leaves back as the only way out. back() maps
                // 15 to 7.
                callButton.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new RightsWebViewFragment(), FRAGMENT_TAG).commit();
                headerTextView.setVisibility(View.VISIBLE);
                headerTextView.setTextColor(getResources().getColor(R.color.gray35));
                next.setVisibility(View.INVISIBLE);
                sendScreenName(RightsWebViewFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The image state and the report data are saved together with the step number, so the
        // restore in onCreate() finds matching data.
        ImageManager.getInstance().saveState();
        outState.putInt("lastFragment", currentFragmentType);
        CrashReportManager mgr = CrashReportManager.getInstance();
        mgr.storeData();
        savedStateCalled = true;
    }

    @Override
    public void setHeaderTitle(String title) {
        headerTextView.setText(title);
    }

    @Override
    public void setAccidentMode(int mode) {
        // Sets the mode that both navigation maps and displayFragment(1) read. It must be set
        // before the user leaves step 1.
        mAccidentMode = mode;
    }

    private void chooseAction(final int type) {
        // The Remove option is only offered when an image of this type already exists, so the item
        // index "which" matches this list: 0 is camera, 1 is gallery, 2 is remove.
        boolean imgExists = imageManager.getImageByType(type) != null;
        CharSequence intentList[];
        if (imgExists)
            intentList = new CharSequence[]{getResources().getString(R.string.cameraIntent),
                    getResources().getString(R.string.galleryIntent), getResources().getString(R.string.remove_picture)};
        else
            intentList = new CharSequence[]{getResources().getString(R.string.cameraIntent),
                    getResources().getString(R.string.galleryIntent)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.photoIntentChooser));
        builder.setItems(intentList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A new image entry with a timestamped file path is registered before launch.
                    // The camera writes to that file, and onActivityResult() enables the entry or
                    // removes it.
                    long timeStamp = System.currentTimeMillis();
                    String imgFilePath = imageManager.addNewImage(type, timeStamp);
                    Uri outputFileUri = Uri.fromFile(new File(imgFilePath));
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(cameraIntent, 555);
                    dialog.dismiss();
                } else if (which == 1) {
                    // An empty entry is added first. On success, onActivityResult() fills it with
                    // the picked URI, and on cancel it removes it.
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    imageManager.addNewImage(type);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, 777);
                    dialog.dismiss();
                } else if (which == 2) {
                    // Removal happens right away and the current fragment is refreshed. The dialog
                    // is not dismissed here explicitly.
                    imageManager.remove(type);
                    CrashFlowBaseFragment f = (CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    f.refreshImages();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void displayNormalActionbar() {
    }

    @Override
    public void refreshActionbar(int color) {
    }

    @Override
    public void setActionIndicator(int index) {
        // Index n marks the first n step indicators as selected and the rest as plain. For
        // example, 3 selects steps 1 to 3 and leaves 4 and 5 plain. Any index outside 1 to 5
        // changes nothing.
        Resources resources = mContext.getResources();
        switch (index) {
            case 1:
                step1serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step2serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step3serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step4serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step5serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                break;
            case 2:
                step1serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step2serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step3serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step4serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step5serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                break;
            case 3:
                step1serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step2serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step3serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step4serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                step5serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                break;
            case 4:
                step1serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step2serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step3serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step4serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step5serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_round_corner));
                break;
            case 5:
                step1serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step2serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step3serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step4serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                step5serviceCallLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.step_selected_round_corner));
                break;
        }
    }

    @Override
    public void createCapturePhotoSelector(final int type) {
        // The chooser opens directly only when both camera and storage are granted. Otherwise the
        // type is saved and both permissions are requested in one call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            chooseAction(type);
        } else {
            mPhotoType = type;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void checkAndDisplayNoGPSDialog() {
    }

    @Override
    public boolean hasGpsEnabled() {
        if (app == null)
            app = (CarLeasingApplication) getApplication();
        // Returns true if the application already holds an address or the GPS provider was seen
        // enabled. It does not check the provider again.
        if (app.getLastLocation() != null || hasGps) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Address getCurrentAddress() {
        if (app == null) {
            app = (CarLeasingApplication) getApplication();
        }
        // Returns the application's stored address, which is set by the reverse lookup in
        // onLocationChanged() and cleared when the user turns lookup off.
        return app.getLastLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Updates stop after the first fix. Later fixes need initLocationManager() or
            // onProviderEnabled() to register again.
            locationManager.removeUpdates(this);
            // The coordinates are turned into an Address by GetLocationTask. The result is stored
            // on the application and then passed to the current fragment. Exceptions, such as a
            // fragment that is not a LocationListenerFragment, are caught and dropped.
            new GetLocationTask(location.getLatitude(), location.getLongitude(), new AddressCallback() {
                public void gotLocation(final Address address) {
                    app.setLocation(address);
                    try {
                        ((LocationListenerFragment) getSupportFragmentManager().findFragmentByTag(
                                FRAGMENT_TAG)).onAddressChanged(address);
                    } catch (Exception e) {
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS provider matters. Turning it on re-registers updates every 180000 ms or
        // every 50 m, the same settings initLocationManager() uses.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            hasGps = true;
            try {
                // A SecurityException is thrown when fine location has not been granted. Catching
                // it leaves hasGps set but registers nothing.
                locationManager.requestLocationUpdates(provider, 180000, 50, this);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void initLocationManager() {
        // Without fine location, this only asks for it, and the request result calls this method
        // again. With it, updates start only if GPS is on and the user has not turned lookup off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        } else {
            hasGps = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (hasGps && userEnabledGps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        180000, 50, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // DialogHelper is bound to this activity on each resume, before any dialog calls. The
        // current fragment then reloads its images, which may have changed while a camera or
        // gallery activity was in front.
        DialogHelper.init(this);
        savedStateCalled = false;
        ((CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).refreshImages();
    }

    private void dialPolice() {
        // The intent action comes from Utils.callAction. A SecurityException from startActivity is
        // caught, so the tap then has no effect.
        Intent intent = new Intent(Utils.callAction(this));
        intent.setData(Uri.parse("tel:100"));
        try {
            // Without the call permission the dialer is opened with the number instead.
            startActivity(intent);
        } catch (SecurityException ex) {
        }
    }

    private void dialCallCenter() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail carDetail = initData.getDefaultCar();
        Intent callIntent = new Intent(Utils.callAction(this));
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (day == 6 || day == 7) {
            callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_weekend));
        } else {
            if (hour >= 8 && hour < 18) {
                // day
                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift1));
            } else if (hour >= 18 && hour < 23) {
                // night
                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift2));
            } else {
                // middle night
                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift3));
            }
        }
        try {
            startActivity(callIntent);
        } catch (SecurityException ex) {
        }
    }

    @Override
    public void addEventsToCalendar(Calendar warranty, Calendar manual, Calendar service) {
    }

    @Override
    public void UpdateSideMenu() {
    }

    @Override
    public void showPrevious(boolean show) {
    }

    @Override
    public void showNext(boolean show) {
    }

    @Override
    public void showSave() {
        // Here "save" refers to the Next button, which fragments can show or hide. INVISIBLE keeps
        // its layout space.
        next.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSave() {
        next.setVisibility(View.INVISIBLE);
    }

    @Override
    public void changeActionbarTitleIfPossible(String name) {
    }

    @Override
    public void openDrawer() {
    }

    @Override
    public void displayReportActionbar(int currentIndication) {
    }

    @Override
    public void saveSignature() {
    }

    @Override
    public void displayErrorDialog() {
        // Shows the shared alert dialog with the general error text. The overload below shows the
        // given message instead.
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String error) {
        DialogHelper.getInstance().showAlertDialog(error);
    }

    @Override
    public void displayPermissionError() {
    }

    @Override
    public Location getCurrentLocationLatLong() {
        // Returns the application's last coordinates, with no lookup of its own.
        return app.getLastLocationLatLong();
    }

    @Override
    public void sendCrashReport() {
        // Reports are sent only when UserManager reports complete user data. Otherwise the user is
        // sent to MainActivity with the sendReport flag, under request code 77.
        if (UserManager.hasAllData()) {
            displayDialog(1);
            ServerManager.getInstance().sendCrashReport(new HttpCallback() {
                @Override
                public void callback(final int code, String error, String message) {
                    hideDialog();
                    // A code of 100 is handled as success. Any other code shows the general error
                    // dialog and keeps the report data for another try.
                    if (code == 100) {
                        // Reports flagged RealTime get a different confirmation text. The report
                        // object is read before clearData() runs below.
                        if (CrashReportManager.getInstance().getCrashReportObject(mContext).RealTime) {
                            TextView accidentReportSentTextView = (TextView) findViewById(R.id.accidentReportSentTextView);
                            accidentReportSentTextView.setText(R.string.realtime_success_sent);
                        }
                        // After success, the stored report and its image files are cleared, so
                        // leaving through either overlay button starts any later report empty.
                        CrashReportManager.getInstance().clearData();
                        ImageManager.getInstance().deleteAllFiles();
                        reportReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        // Both overlay buttons close the activity. Only the result code differs:
                        // OK or CANCELED.
                        reportReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        reportReceivedCancelRelativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                    } else {
                        displayErrorDialog();
                    }
                }
            });
        } else {
            // The toast is a short notice. The real handling happens in MainActivity, and on
            // return onActivityResult() refreshes the fragment's images.
            Toast.makeText(getBaseContext(), R.string.user_details_not_filled, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtra("sendReport", true);
            startActivityForResult(intent, 77);
        }
    }

    private void sendScreenName(String screenName) {
        // Logs the name, sets it on the analytics tracker, and sends a screen-view hit for it.
        Log.i(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public int getAccidentMode() {
        return mAccidentMode;
    }

    @Override
    public void displayHRActionbar() {
    }

    @Override
    public void displayEnvironmentActionbar() {
    }

    @Override
    public void displayServiceActionbar() {
    }

    @Override
    public void displaySafetyActionbar() {
    }

    @Override
    public void displayVehicleActionbar() {
    }

    @Override
    public void displayFragment(int fragmentType, Bundle data) {
    }

    @Override
    public void showManagerReportActionbar() {
    }

    @Override
    public boolean isSendingReport() {
        return false;
    }

    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(long companyId, int photoIndex) {
    }

    @Override
    public void displayMultiSelectList(SelectedInterface onselect) {
    }

    @Override
    public void showShareMyDetails() {
        // Opens the share overlay, which back(), Cancel or the end of the share request close
        // again.
        shareRelativeLayout.setVisibility(View.VISIBLE);
        isShareVisible = true;
    }

    private void sendShareDocs(String email) {
        // The document share uses the Id of the default car from the cached "initData" response
        // and the entered email address.
        hideKeyboard();
        displayDialog(R.string.loading);
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail carDetail = initData.getDefaultCar();
        ServerManager.getInstance().shareDocs(carDetail.Id, email, new HttpCallback() {
            @Override
            public void callback(int code, String error, String message) {
                hideDialog();
                // The overlay closes whatever the result. Only a code other than 100 shows the
                // returned error, and any exception from the alert is swallowed.
                shareRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
                if (code != 100) {
                    try {
                        DialogHelper.getInstance().showAlertDialog(error);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // When nothing has focus, a new View is used so the call still has a view to read a window
        // token from.
        if (v == null)
            v = new View(CrashReportActivity.this);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
