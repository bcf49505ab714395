/*
 * Runs the SMS code screen: the user types a five-character code into five linked one-character
 * fields, and the code is sent with the stored user's details to the server. Each field has a text
 * watcher that links it to its neighbours and a focus listener that toggles its placeholder icon.
 * Submitting through the submit area or the keyboard's Done key on the fifth field goes through
 * handleSMSVerification. That method sends the code, then on success makes the init call before
 * moving to GreetingActivity. DialogHelper.init must run before any progress or alert dialog is
 * used.
 */
package com.talvitix.checkup.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.views.pinview.PinViewTextWatcherListener;
import com.talvitix.checkup.utils.Utils;

public class SmsVerificationActivity extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult; it only has to match the code used when
     * the permission was requested.
     */
    private static final int READ_PHONE_STATE_REQUEST = 10;
    EditText mPin1EditText;
    EditText mPin2EditText;
    EditText mPin3EditText;
    EditText mPin4EditText;
    EditText mPin5EditText;
    LinearLayout mResendSmsLinearLayout;
    Button mOkButton;
    RelativeLayout mSubmitRelativeLayout;
    RelativeLayout mOkRelativeLayout;
    RelativeLayout mRelativeLayoutError;
    TextView mResendSmsTextView;
    TextView mContactServiceTextView;
    TextView mSubmitTextView;
    TextView approveTextView;
    ImageView mResendSmsImageView;
    /**
     * Holds this activity so the anonymous listeners and callbacks can load strings and show
     * toasts.
     */
    Context mContext;
    /**
     * Placeholder icons, one per pin field, shown while the field is empty and unfocused.
     */
    FontAwesomeTextView pin1FontAwesomeTextView;
    FontAwesomeTextView pin2FontAwesomeTextView;
    FontAwesomeTextView pin3FontAwesomeTextView;
    FontAwesomeTextView pin4FontAwesomeTextView;
    FontAwesomeTextView pin5FontAwesomeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.sms_verification);
        // Set up here so the progress and alert dialogs shown later through
        // DialogHelper.getInstance() have a host.
        DialogHelper.init(this);
        mContext = this;

        mPin1EditText = (EditText) findViewById(R.id.pin1editText);
        mPin2EditText = (EditText) findViewById(R.id.pin2editText);
        mPin3EditText = (EditText) findViewById(R.id.pin3editText);
        mPin4EditText = (EditText) findViewById(R.id.pin4editText);
        mPin5EditText = (EditText) findViewById(R.id.pin5editText);

        pin1FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin1FontAwesomeTextView);
        pin2FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin2FontAwesomeTextView);
        pin3FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin3FontAwesomeTextView);
        pin4FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin4FontAwesomeTextView);
        pin5FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin5FontAwesomeTextView);

        // Each watcher gets the previous field (null for the first), its own field, the next field
        // (null for the last) and that field's icon, so the five fields behave as one chain.
        mPin1EditText.addTextChangedListener(new PinViewTextWatcherListener(this, null, mPin1EditText, mPin2EditText,pin1FontAwesomeTextView));
        mPin2EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin1EditText, mPin2EditText, mPin3EditText,pin2FontAwesomeTextView));
        mPin3EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin2EditText, mPin3EditText, mPin4EditText,pin3FontAwesomeTextView));
        mPin4EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin3EditText, mPin4EditText, mPin5EditText,pin4FontAwesomeTextView));
        mPin5EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin4EditText, mPin5EditText, null,pin5FontAwesomeTextView));

        // Focus hides the icon right away; losing focus shows it again only when the field is
        // still empty, so a filled digit is never covered.
        mPin1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    pin1FontAwesomeTextView.setVisibility(View.GONE);
                } else if(mPin1EditText.getText().toString().length() == 0) {
                    pin1FontAwesomeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        mPin2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    pin2FontAwesomeTextView.setVisibility(View.GONE);
                } else if(mPin2EditText.getText().toString().length() == 0) {
                    pin2FontAwesomeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        mPin3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin3FontAwesomeTextView.setVisibility(View.GONE);
                } else if (mPin3EditText.getText().toString().length() == 0) {
                    pin3FontAwesomeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        mPin4EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    pin4FontAwesomeTextView.setVisibility(View.GONE);
                } else if(mPin4EditText.getText().toString().length() == 0) {
                    pin4FontAwesomeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        mPin5EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    pin5FontAwesomeTextView.setVisibility(View.GONE);
                } else if(mPin5EditText.getText().toString().length() == 0) {
                    pin5FontAwesomeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        mSubmitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
        mSubmitRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleSMSVerification();
            }
        });
        // The Done key on the last field submits just like the submit area; other editor actions
        // return false so the default handling still runs.
        mPin5EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handleSMSVerification();

                    return true;
                }
                return false;
            }
        });


        mResendSmsLinearLayout = (LinearLayout) findViewById(R.id.resendSmsLinearLayout);
        // Resend starts disabled and is turned back on at the end of onCreate, after the pin
        // fields are enabled.
        mResendSmsLinearLayout.setEnabled(false);
        mResendSmsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleResendSMS();
            }
        });

        mOkRelativeLayout = (RelativeLayout) findViewById(R.id.okRelativeLayout);
        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.RelativeLayoutError);

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        // Dismisses the error panel that a failed verification makes visible.
        approveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Focuses the first field and asks for the keyboard, then re-enables resend.
        enablePins();
        mResendSmsLinearLayout.setClickable(true);
        mResendSmsLinearLayout.setEnabled(true);

    }



    /**
     * ACTION_CALL dials straight away. If the call permission is missing, the dialer opens with
     * the number instead.
     */
    private void openCall() {
        // Utils.callAction picks the intent action; a SecurityException from startActivity is
        // swallowed, so a refused call does nothing visible.
        Intent callIntent = new Intent(Utils.callAction(this), Uri.parse("tel:035550123"));

        try {
            startActivity(callIntent);
        } catch (SecurityException e) {

        }

    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipients come
     * from two string resources, along with a prepared subject and body.
     */
    private void openServiceMail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.support_email), mContext.getString(R.string.shmulik_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.support_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.support_body));
        startActivity(emailIntent);
    }

    /**
     * Returns the five fields joined in order, or null if any of them is empty. For example,
     * fields 4, 0, 7, 1, 9 give "40719"; if the third is empty the result is null.
     */
    private String getKey() {
        String pin = null;
        if (mPin1EditText.getText().toString().length() != 0
                && mPin2EditText.getText().toString().length() != 0
                && mPin3EditText.getText().toString().length() != 0
                && mPin4EditText.getText().toString().length() != 0
                && mPin5EditText.getText().toString().length() != 0) {
            pin = mPin1EditText.getText().toString() + mPin2EditText.getText().toString();
            pin += mPin3EditText.getText().toString();
            pin += mPin4EditText.getText().toString();
            pin += mPin5EditText.getText().toString();
        }
        return pin;
    }

    /**
     * The fields are enabled and the first one focused before showSoftInput, so the keyboard opens
     * on the first field.
     */
    private void enablePins() {
        mPin1EditText.setEnabled(true);
        mPin1EditText.requestFocus();
        mPin2EditText.setEnabled(true);
        mPin3EditText.setEnabled(true);
        mPin4EditText.setEnabled(true);
        mPin5EditText.setEnabled(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPin1EditText, 0);
    }

    /**
     * Every view in the window shares one window token, so the fifth field's token closes the
     * keyboard whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPin5EditText.getWindowToken(), 0);
    }

    /**
     * A grant for request code 10 retries the verification; a denial or another code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSMSVerification(); }
                break;
            }
        }
    }


    /**
     * Checks the code locally first, then makes two server calls in a row. The init call starts
     * only after verification returns 100, and the progress dialog stays up across both calls.
     */
    private void handleSMSVerification() {

        String key = getKey();
        // When the code is incomplete, only the first empty field, checked in order 1 to 5, gets
        // the error, is cleared and takes focus. For example, with fields 2 and 4 empty, only
        // field 2 is marked, and no request is sent.
        if (key == null) {
            if (mPin1EditText.getText().toString().length() == 0) {
                mPin1EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin1EditText.setText("");
                mPin1EditText.requestFocus();

            } else if (mPin2EditText.getText().toString().length() == 0) {
                mPin2EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin2EditText.setText("");
                mPin2EditText.requestFocus();

            } else if (mPin3EditText.getText().toString().length() == 0) {
                mPin3EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin3EditText.setText("");
                mPin3EditText.requestFocus();

            } else if (mPin4EditText.getText().toString().length() == 0) {
                mPin4EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin4EditText.setText("");
                mPin4EditText.requestFocus();
            } else if (mPin5EditText.getText().toString().length() == 0) {
                mPin5EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin5EditText.setText("");
                mPin5EditText.requestFocus();
            }
            return;
        }

        DialogHelper.getInstance().showProgressDialog();

        // An unset device id is sent as an empty string; the license number, phone and email come
        // from the stored user.
        String deviceId = SharedData.getInstance().getPrefString("device_id", "");
        PersonalDetails user = UserManager.getExistingUser();

        ServerManager.getInstance().sms_verification(user.LicenseNumber,
                user.PhoneNumber,
                user.Email,
                deviceId,
                key,
                new HttpCallback() {
                    @Override
                    public void callback(int responseCode, String errMsg, String data) {
                        // Only 100 counts as success here; any other code hides the dialog and
                        // shows the error panel.
                        if (responseCode == 100) {
                                 // The init call runs after a successful verification; its own 100
                                 // opens GreetingActivity and finishes this screen so Back does
                                 // not return to it.
                                 ServerManager.getInstance().initCall(new HttpCallback() {
                                    @Override
                                    public void callback(int responseCode, String errMsg, String data) {
                                        DialogHelper.getInstance().hideDialog();
                                        if (responseCode == 100) {
                                            Intent intent = new Intent(getBaseContext(), GreetingActivity.class);
                                            startActivity(intent);
                                            finish();

                                        } else {
                                            // On init failure the server's message is shown in an
                                            // alert; any exception while hiding or showing the
                                            // dialog is dropped.
                                            try {
                                                DialogHelper.getInstance().hideDialog();
                                                DialogHelper.getInstance().showAlertDialog(errMsg);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                        } else {
                            try {
                                DialogHelper.getInstance().hideDialog();
                                mRelativeLayoutError.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    /**
     * A resend calls the login endpoint again with the stored phone number and device id; on 100 a
     * toast confirms it, and any other code just closes the progress dialog with no message.
     */
    private void handleResendSMS() {
        DialogHelper.getInstance().showProgressDialog();
        String deviceId = SharedData.getInstance().getPrefString("device_id", "");
        PersonalDetails user = UserManager.getExistingUser();

        ServerManager.getInstance().login(user.PhoneNumber, deviceId, new HttpCallback() {

            @Override
            public void callback(int responseCode, String errMsg, String data) {
                if (responseCode == 100) {
                    DialogHelper.getInstance().hideDialog();
                    Toast.makeText(mContext, getString(R.string.sms_sent_again), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        DialogHelper.getInstance().hideDialog();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
