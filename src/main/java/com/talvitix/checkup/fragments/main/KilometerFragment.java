/*
 * Collects the car's current kilometer reading before a care request continues. The fragment
 * receives a care type, a comment and two app arrays in its arguments, checks the typed number and
 * asks the server whether the default car is entitled to this care. On success code 100 with
 * entitled true, it forwards all the received arguments plus the typed kilometer to
 * displayFragment(37); otherwise it shows an error dialog. The keyboard is opened when the view is
 * built and closed before the request is sent.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.objects.CareEntitlementData;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;

public class KilometerFragment extends BaseFragment {


    private RelativeLayout mNext;

    RelativeLayout mBackRelativeLayout;

    Context mContext;

    EditText mKilometerEditText;
    String mKilometer;

    RelativeLayout mCheckingRelativeLayout;
    TextView mPleaseWaitTextView;
    ProgressBar mWaitProgressBar;


    int mCareType;

    /**
     * Received in the arguments and handed on untouched to the next screen; this fragment never
     * reads their elements.
     */
    int[] mAppIdArray;
    String[] mAppNoteArray;

    String mOtherComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.carcare_kilometer, container, false);
        mContext = getActivity();

        Bundle bundle = getArguments();

        mCareType = bundle.getInt("care_type");
        mOtherComment = bundle.getString("other_comment");
        mAppIdArray =  bundle.getIntArray("app_id_array");
        mAppNoteArray = bundle.getStringArray("app_note_array");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mKilometerEditText = (EditText) findViewById(R.id.kilometerEditText);
        // Focus goes to the input first so the soft keyboard requested below has a target.
        mKilometerEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // showSoftInput needs a view, so when nothing in the activity holds focus yet, a new
        // unattached View is passed instead.
        if (view == null) {
            view = new View(mContext);
        }
        imm.showSoftInput(view, 0, null);

        mCheckingRelativeLayout = (RelativeLayout) findViewById(R.id.checkingRelativeLayout);

        mPleaseWaitTextView = (TextView) findViewById(R.id.pleaseWaitTextView);
        mWaitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);

        mNext = (RelativeLayout) findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read at click time, so whatever is in the field when Next is pressed is what
                // gets checked and forwarded.
                mKilometer = mKilometerEditText.getText().toString();

                // An empty field, or text that does not parse as an int for the request below, is
                // rejected here.
                if (mKilometer.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_kilometer, Toast.LENGTH_SHORT).show();
                    return;
                }
                final int kilometer;
                try {
                    kilometer = Integer.parseInt(mKilometer);
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.fill_kilometer, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keyboard closes and the loading dialog opens before the network call;
                // hideDialog at the top of the callback closes it on both outcomes.
                hideKeyboard();
                displayDialog(R.string.loading);
                final InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
                // The default car's Id is kept as text and must be plain decimal digits, because
                // it goes through Integer.parseInt in the request.
                String carId = initData.getDefaultCar().Id;

                // The parsed int goes to the server but the raw text mKilometer is forwarded, so
                // an entry of 0042 is sent as 42 and passed on as the string 0042.
                ServerManager.getInstance().getCareEntitlement(mCareType, kilometer, Integer.parseInt(carId), new HttpCallback() {
                    @Override
                    public void callback(int responseCode, String responseCodeDescription, String responseData) {
                        hideDialog();
                        // Only code 100 counts as success; any other code shows the generic error
                        // dialog without reading responseData.
                        if(responseCode==100) {
                            final CareEntitlementData carEntulementData = SingletonGson.getInstance().fromJson(responseData, CareEntitlementData.class);
                            // A successful call can still refuse: entitled false shows the
                            // server's text instead of moving on.
                            if(carEntulementData.entitled==true) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("care_type", mCareType);
                                bundle.putString("kilometer", mKilometer);
                                bundle.putString("other_comment", mOtherComment);
                                bundle.putIntArray("app_id_array", mAppIdArray);
                                bundle.putStringArray("app_note_array", mAppNoteArray);

                                displayFragment(37, bundle);
                            } else {
                                displayErrorDialog(carEntulementData.text);
                            }
                        }
                        else {
                            displayErrorDialog();
                        }
                    }
                });

            }
        });




        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Turns the waiting panel into a result: the spinner disappears and the entitled message is
     * shown. A tap on the panel then pops this fragment and opens displayFragment(27), carrying
     * only the kilometer text.
     */
    private void showIsEntitled() {

        mWaitProgressBar.setVisibility(View.GONE);
        mPleaseWaitTextView.setText(getActivity().getString(R.string.entitled_treatment));

        mCheckingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                Bundle bundle = new Bundle();
                bundle.putString("kilometer", mKilometer);
                displayFragment(27, bundle);
            }
        });
    }

    /**
     * Closes the keyboard for the window that holds the kilometer field.
     */
    private void hideKeyboard() {


        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mKilometerEditText.getWindowToken(), 0);
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }
}
