/*
 * Logs a user in by phone number. Pressing Done on the keyboard or tapping the login button hides
 * the keyboard and runs handleLogin. That method checks the length, stores a fresh random device
 * id, and calls ServerManager.login. Result 100 stores the number and opens
 * SmsVerificationActivity; 205 shows a blocking alert that closes the screen; any other code shows
 * the inline error panel. Support taps place a direct call, asking for CALL_PHONE first, and the
 * permission callback repeats the action once permission is granted. A screen view is sent to
 * analytics on every onCreate.
 */
package com.talvitix.checkup.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity
{
    private static final String TAG = "LoginActivity";
    private Tracker mTracker;

    /**
     * Request codes that onRequestPermissionsResult uses to tell which action to resume after the
     * user answers.
     */
    private static final int CALL_PHONE_REQUEST = 20;

    TextInputLayout phoneNumberTextInputLayout;
    TextInputEditText phone_number;

    private static final int READ_PHONE_STATE_REQUEST = 10;
    RelativeLayout login;
    RelativeLayout mRelativeLayoutError;
    LinearLayout loginLayout;
    TextView approveTextView;
    TextView mContactServiceTextView;
    ImageView mBuyImageView;
    LinearLayout mNeedHelpLinearLayout;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Set up with this activity before the DialogHelper.getInstance() calls below, including
        // the one for the "msg" extra.
        DialogHelper.init(this);

        mContext = this;

        phone_number = (TextInputEditText) findViewById(R.id.phone_number);
        phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                boolean actionConsumed = false;
                // Only the Done action is consumed; any other editor action returns false so the
                // default handling still runs.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();

                    handleLogin();

                    actionConsumed = true;
                }
                return actionConsumed;
            }
        });

        phoneNumberTextInputLayout = (TextInputLayout) findViewById(R.id.phoneNumberTextInputLayout);

        login = (RelativeLayout) findViewById(R.id.loginRelativeLayout);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();

                handleLogin();
            }
        });

        // A message passed in by whoever started this screen is shown once; removing the extra
        // keeps later reads of this intent from showing it again.
        if (getIntent().hasExtra("msg"))
        {
            String msg = getIntent().getStringExtra("msg");
            getIntent().removeExtra("msg");
            DialogHelper.getInstance().showAlertDialog(msg);
        }

        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.RelativeLayoutError);

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRelativeLayoutError.setVisibility(View.GONE);
            }
        });

        mContactServiceTextView = (TextView) findViewById(R.id.callSupportTextView);
        mContactServiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCall();
            }
        });

        mNeedHelpLinearLayout = (LinearLayout) findViewById(R.id.needHelpLinearLayout);
        mNeedHelpLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCall();
            }
        });

        // Obtain the shared Tracker instance.
        CarLeasingApplication application = (CarLeasingApplication) getApplication();
        // The Application hands out one cached Tracker, so this screen shares it with the rest of
        // the app.
        mTracker = application.getDefaultTracker();
        sendScreenName();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST:
                // grantResults is empty when the request is interrupted, so the length check must
                // come before indexing [0].
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    handleLogin();
                }
                break;

            case CALL_PHONE_REQUEST:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openCall();
                }
                break;
        }
    }

    private void handleLogin()
    {
        final String phone_number_str = phone_number.getText().toString();

        // Only the length is validated, not the characters. An empty field gets
        // missing_valid_phone, and any length other than 10, for example a 9-character entry, gets
        // no_valid_phone; in both cases no request is sent.
        if (phone_number_str.length() == 0)
        {
            phone_number.setError(getResources().getString(R.string.missing_valid_phone));
            return;
        }

        if (phone_number_str.length() != 10)
        {
            phone_number.setError(getResources().getString(R.string.no_valid_phone));
            return;
        }

        DialogHelper.getInstance().showProgressDialog();

        // Each login attempt makes a new random UUID and overwrites the stored device_id, so the
        // id sent here matches the stored one only until the next attempt.
        final String deviceId = UUID.randomUUID().toString();
        SharedData.getInstance().setPrefString("device_id", deviceId);
        ServerManager.getInstance().login(phone_number_str, deviceId, new HttpCallback()
        {
            @Override
            public void callback(int resultCode, String msg, String json)
            {
                // save user details
                if (resultCode == 100)
                {
                    PersonalDetails personalDetails = new PersonalDetails();
                    personalDetails.PhoneNumber = phone_number_str;
                    UserManager.storeUser(personalDetails);
                    DialogHelper.getInstance().hideDialog();

                    Intent intent = new Intent(getBaseContext(), SmsVerificationActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if (resultCode == 205){
                    DialogHelper.getInstance().hideDialog();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // A null or empty server message falls back to the general_error string.
                    if (msg != null && msg.length() > 0) {
                        builder.setMessage(msg);
                    }
                    else{
                        builder.setMessage(R.string.general_error);
                    }
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog dialog_pop = builder.create();
                    // Neither back nor an outside touch dismisses the alert, so the accept button
                    // is the only way out, and it also finishes this activity.
                    dialog_pop.setCancelable(false);
                    dialog_pop.setCanceledOnTouchOutside(false);
                    try {
                        dialog_pop.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any exception while hiding the dialog or showing the error panel is ignored,
                    // leaving the screen as it was.
                    try {
                        DialogHelper.getInstance().hideDialog();
                        mRelativeLayoutError.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e){

                    }
                }
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void openServiceMail() {
        String[] TO = {this.mContext.getString(R.string.support_email), this.mContext.getString(R.string.shmulik_email)};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.mContext.getString(R.string.support_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, this.mContext.getString(R.string.support_body));
        startActivity(emailIntent);
    }

    private void openCall() {
        // Without permission the request is made and the method returns; the CALL_PHONE_REQUEST
        // branch of onRequestPermissionsResult calls openCall again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE_REQUEST);
            return;
        }

        // ACTION_CALL dials straight away without showing a dialer, which is why CALL_PHONE must
        // be granted first.
        Intent callIntent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:035550100"));

        // Any failure to start the call is ignored, so the tap then does nothing.
        try
        {
            startActivity(callIntent);
        }
        catch (Exception e) {}
    }

    private void openWebsite() {
        String url = "https://www.car-leasing.example/";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void sendScreenName() {
        // setScreenName stays on the shared tracker, so later hits sent through it carry this name
        // until another screen changes it.
        Log.i(TAG, "Setting screen name: " + "LoginActivity");
        mTracker.setScreenName("LoginActivity");

        mTracker.send(
                new HitBuilders.ScreenViewBuilder().build());
    }
}
