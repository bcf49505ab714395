/*
 * Decides the first screen after launch: a user with a non-empty token goes through the server
 * init call, and everyone else is sent on after a two-second timer. After a successful init, the
 * installed version is checked against the server's AndroidVersion; an account without a default
 * car goes to NewAccountActivity, and otherwise the app goes to the tutorial or MainActivity. When
 * launched from a notification, the msgType and msgID extras are kept and passed on to
 * MainActivity. onPause cancels a pending timer so that leaving the screen stops the delayed
 * navigation.
 */
package com.talvitix.checkup.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    /**
     * Request code whose grant result retries init in onRequestPermissionsResult.
     */
    private static final int READ_PHONE_STATE_REQUEST = 10;
    private static final String TAG = "SplashActivity";
    Activity mActivity;
    private Tracker mTracker;
    /**
     * Set only when the launch intent has extras; it decides whether the message extras are
     * forwarded to MainActivity.
     */
    private boolean mIsFromPush = false;
    private String msgId;
    private String msgType;
    /**
     * Non-null only while a delayed navigation is pending; onPause cancels it and clears it.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getSupportActionBar();

        mActivity = this;
        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();
        sendScreenName();

        Bundle b = getIntent().getExtras();
        // Any extras at all mark the launch as coming from a push; a missing key leaves that field
        // null.
        if (b != null) {
            CustomLogger.log("open splash from push");
            msgType = b.getString("msgType"); //"msgType" -> field of the dictionary sent by fcm
            // Read with the key "msgID" but forwarded later under "msgId".
            msgId = b.getString("msgID"); //"msgID" -> field of the dictionary sent by fcm
            mIsFromPush = true;
            CustomLogger.log(TAG, "msgType=" + msgType);
            CustomLogger.log(TAG, "msgId=" + msgId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before init's callback uses DialogHelper.getInstance().
        DialogHelper.init(this);

        // logged user: run init, otherwise go to tutorial or login
        if (UserManager.getToken().length() > 0) {
            init();
        } else {
            mTimer = new Timer();
            // The task runs on the Timer's own thread after 2000 ms, which gives the splash a
            // fixed display time before the tutorial or login screen opens.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false)) {
                        Intent intent = new Intent(getBaseContext(), TutorialActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    }
                }
            }, 2000L);
        }
    }

    /**
     * Cancelling here means that going into the background within the two seconds stops the
     * navigation; onResume schedules a new timer on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 10 with a first result of granted runs init again.
        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                break;
            }
        }
    }

    /**
     * The token is checked again here because this method is also reached from the permission
     * callback. With no token, it falls back to the same delayed tutorial or login choice as
     * onResume.
     */
    private void init() {
        if (UserManager.getToken().length() > 0) {
            ServerManager.getInstance().initCall(new HttpCallback() {
                @Override
                public void callback(int responseCode, String errMsg, String data) {
                    if (responseCode == 100) {
                        // When the version check fails, nothing navigates; the wrong-version
                        // dialog takes over and each of its buttons finishes the activity.
                        if(CheckAppVersion()) {
                            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                            // The init data saved under "initData" is read back; an account
                            // without a default car goes to NewAccountActivity, and the push token
                            // is not updated on that path.
                            if(initResponse.getDefaultCar() == null) {
                                Intent intent = new Intent(getBaseContext(), NewAccountActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                // Update the Push Token after a successful init
                                UpdatePushToken();

                                if (!SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false)) {
                                    Intent intent = new Intent(getBaseContext(), TutorialActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();

                                } else
                                {
                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                    // send inner notification to main
                                    if (mIsFromPush) {
                                        intent.putExtra("msgType", msgType);
                                        intent.putExtra("msgId", msgId);
                                    }
                                    // SINGLE_TOP with finish() leaves the splash off the back
                                    // stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else {
                        // Response 201 with a message returns the user to login and passes the
                        // server text as "msg"; other failures show the server text in an alert.
                        if (errMsg != null) {
                            if (responseCode == 201) {
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                intent.putExtra("msg", errMsg);
                                startActivity(intent);
                                finish();
                            } else {
                                try {
                                    DialogHelper.getInstance().showAlertDialog(errMsg);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // When the server gives no message, a fixed built-in text is shown
                            // instead.
                            DialogHelper.getInstance().showAlertDialog("\u05ea\u05e7\u05dc\u05ea \u05e9\u05e8\u05ea\n\u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                        }
                    }
                }

            });
        } else {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                        if (!SharedData.getInstance().getPrefBoolean("is_saw_tutorial", false)) {
                        Intent intent = new Intent(getBaseContext(), TutorialActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    }
                }
            }, 2000L);
        }
    }

    /**
     * Sends the current Firebase token only when it exists, the user still has a session token,
     * and it differs from the token stored in the init data; the reply is ignored.
     */
    private void UpdatePushToken() {

        //In case of field did not change , we do not call updatePushToken
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        String currentPushToken = initResponse.vwUserDetail.PushToken;
        String newPushToken = FirebaseInstanceId.getInstance().getToken();

        if (newPushToken==null)
            return;

        //User was logged out
        if ("".equals(UserManager.getToken()))
            return;

        //The new push token is same as current one
        if(newPushToken.equals(currentPushToken))
        {
            return;
        }

        CustomLogger.log(TAG,"UPDATE PUSH token = " + newPushToken);
        ServerManager.getInstance().pushTokenCall(newPushToken, new HttpCallback() {
            @Override
            public void callback(int responseCode, String errMsg, String data) {
            }
                    });
    }

    /**
     * Both values are compared part by part as dot-separated numbers, so 1.10 counts as newer
     * than 1.9.
     */
    private boolean CheckAppVersion() {
        // The minimum version comes from the saved init data, so this must run only after a
        // successful init has stored it.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        String MaxVersion = initResponse.vwUserDetail.AndroidVersion;

        PackageInfo pinfo;
        // If the package lookup fails, the installed version stays "0", so any server version with
        // a non-zero part counts as newer and shows the dialog.
        String installedVersion = "0";
        PackageManager manager = getPackageManager();

        try {
            pinfo = manager.getPackageInfo(getPackageName(), 0);
            installedVersion = pinfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {
        }

        // Only an installed version strictly lower than the server's value blocks the app; equal
        // or newer passes.
        if (compareVersions(installedVersion, MaxVersion) < 0) {
            DisplayWrongVersionDialog();
            return false;
        }

        return true;
    }

    /**
     * Missing trailing parts count as 0, so "2" and "2.0" compare equal. "1.2.3" against "1.3"
     * stops at the second part, 2 < 3, and returns -1.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? versionPart(pa[i]) : 0;
            int y = i < pb.length ? versionPart(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String s) {
        // Keeps only the leading digits after trimming: " 3-beta" gives 3, and a part with no
        // leading digit, such as "rc1", gives 0.
        String d = s.trim().replaceAll("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /**
     * Reports a screen view under the TAG name to the application's shared analytics tracker.
     */
    private void sendScreenName() {
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The dialog cannot be cancelled, so the user has to press one of its buttons, and every
     * button finishes the activity.
     */
    private void DisplayWrongVersionDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.WrongVersionTitle);

        String employeeTypeCode = "2";
        if (employeeTypeCode.compareTo("2") == 0) {
            myAlertDialog.setMessage(getResources().getString(R.string.WrongVersion_non_employee));

            // The yes label is placed on the negative button and opens the store page. If no app
            // handles the market: URI, the web store URL is used instead.
            myAlertDialog.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                    finish();
                }
            });
            // The no label is placed on the positive button and only closes the splash.
            myAlertDialog.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });

        } else {
            myAlertDialog.setMessage(getResources().getString(R.string.WrongVersion_employee));

            myAlertDialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
        }
        myAlertDialog.setCancelable(false);
        myAlertDialog.show();
    }
}
