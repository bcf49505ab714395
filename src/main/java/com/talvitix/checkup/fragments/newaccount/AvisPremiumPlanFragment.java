/*
 * Shows a plan details screen whose join action never goes through a payment step. onCreateView
 * reads the IsHavePaymentPlan argument, looks up the views and wires the listeners, with the
 * fragment itself handling clicks on the five question icons and on the explanation panel's OK
 * button. If the user already has a plan, joining calls ServerManager.updatePackage behind a
 * loading dialog and, on success, shows a confirmation panel whose OK button closes the host
 * activity. Otherwise joining opens MainActivity and finishes the host.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.views.FontAwesomeTextView;

public class AvisPremiumPlanFragment extends BaseFragment implements FocusChangedListenerFragment, OnClickListener , ImagesInterface{

    /**
     * Static, so every instance of this class shares it. Each onCreateView overwrites it with the
     * current host, and onDestroyView clears it only if it still points to that host.
     */
    static Activity mActivity;
    Context mContext;
    RelativeLayout backRelativeLayout;
    LinearLayout joinStarterLinearLayout;
    RelativeLayout joinStarterRelativeLayout;
    RelativeLayout callReceivedRelativeLayout;
    RelativeLayout receivedOkRelativeLayout;
    FontAwesomeTextView batteryQuestionTextView;
    FontAwesomeTextView tireQuestionTextView;
    FontAwesomeTextView fuelQuestionTextView;
    FontAwesomeTextView tireChangeQuestionTextView;
    FontAwesomeTextView winterQuestionTextView;
    RelativeLayout questionRelativeLayout;
    RelativeLayout questionOkRelativeLayout;
    TextView questionTextView;
    /**
     * Chooses the join outcome: a server package update when true, or a direct move to
     * MainActivity when false.
     */
    boolean mIsHavePaymentPlan=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the BaseFragment field for the inflated layout. It is inflated before any
        // view lookup and returned at the end.
        rootView = inflater.inflate(R.layout.avis_premium_plan, container, false);
        mContext =getActivity();
        mActivity=getActivity();
        // getArguments() must not be null, so the fragment has to be created with an arguments
        // Bundle. A missing key yields false, which selects the MainActivity path.
        mIsHavePaymentPlan=getArguments().getBoolean("IsHavePaymentPlan");


        backRelativeLayout= (RelativeLayout) findViewById(R.id.backRelativeLayout);
        // Back pops the fragment back stack to the previous screen without finishing the activity.
        backRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });


        batteryQuestionTextView = (FontAwesomeTextView) findViewById(R.id.batteryQuestionTextView);
        tireQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireQuestionTextView);
        fuelQuestionTextView = (FontAwesomeTextView) findViewById(R.id.fuelQuestionTextView);
        tireChangeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireChangeQuestionTextView);
        winterQuestionTextView = (FontAwesomeTextView) findViewById(R.id.winterQuestionTextView);

        // All five icons use this fragment's onClick, which picks the description text by view id.
        batteryQuestionTextView.setOnClickListener(this);
        tireQuestionTextView.setOnClickListener(this);
        fuelQuestionTextView.setOnClickListener(this);
        tireChangeQuestionTextView.setOnClickListener(this);
        winterQuestionTextView.setOnClickListener(this);

        questionRelativeLayout = (RelativeLayout) findViewById(R.id.questionRelativeLayout);
        questionOkRelativeLayout = (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
        questionTextView = (TextView) findViewById(R.id.questionTextView);
        // The panel's OK button goes through the same onClick, where it hides the panel again.
        questionOkRelativeLayout.setOnClickListener(this);

        joinStarterRelativeLayout=(RelativeLayout)findViewById(R.id.joinStarterRelativeLayout);
        // Both join controls, the relative and the linear layout, call launchNextActivity, so a
        // tap on either has the same effect.
        joinStarterRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                launchNextActivity();

            }
        });
        joinStarterLinearLayout=(LinearLayout)findViewById(R.id.joinStarterLinearLayout);
        joinStarterLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                launchNextActivity();

            }
        });

        // This panel is made visible only after a successful package update. Its OK button
        // finishes the host activity and leaves the whole flow.
        callReceivedRelativeLayout=(RelativeLayout)findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout= (RelativeLayout)findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    private void launchNextActivity()
    {
        // Users who already have a plan request a package change instead of going to the main screen
        if(mIsHavePaymentPlan)
        {
            // The loading dialog stays up until the callback runs. The callback calls hideDialog
            // first, so the dialog is dismissed on success and on error alike.
            displayDialog(R.string.loading);
            ServerManager.getInstance().updatePackage(new HttpCallback() {
                @Override
                public void callback(int result, String message, String response) {
                    hideDialog();
                    // Only result code 100 counts as success. Any other code shows the generic
                    // error dialog, and message and response are not read.
                    if (result==100) {
                        try {
                            callReceivedRelativeLayout.setVisibility(View.VISIBLE);}
                        catch(Exception ex)
                        {
                        }

                    }
                    else
                        displayErrorDialog();
                }
            });

        }
        else
        {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // SINGLE_TOP reuses MainActivity if it is already at the top of the task, instead of
            // stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing the host after startActivity removes this plan screen from the task, so
            // back from MainActivity does not land here.
            getActivity().finish();
        }
    }
    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onClick(View view) {

        // Example: tapping the battery icon puts battery_desc into questionTextView and shows the
        // panel. Tapping another icon while the panel is open only replaces the text. Ids not
        // listed here do nothing.
        switch (view.getId()) {
            case R.id.batteryQuestionTextView:
                questionTextView.setText(R.string.battery_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tireQuestionTextView:
                questionTextView.setText(R.string.tire_fix_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.fuelQuestionTextView:
                questionTextView.setText(R.string.fuel_supply_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tireChangeQuestionTextView:
                questionTextView.setText(R.string.tire_replace_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.winterQuestionTextView:
                questionTextView.setText(R.string.winter_check_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.questionOkRelativeLayout:
                // GONE rather than INVISIBLE, so the panel takes no layout space until an icon is
                // tapped again.
                questionRelativeLayout.setVisibility(View.GONE);
                break;


        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared only when it still refers to this fragment's activity, so a newer
        // instance that has stored its own host is not wiped.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void refreshImages() {

    }

}
