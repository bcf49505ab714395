/*
 * Shows the starter plan screen, where a join action either requests a package update or goes
 * straight to the main screen. The "IsHavePaymentPlan" argument read in onCreateView decides which
 * path launchNextActivity takes. With a plan, it calls ServerManager's updatePackage and, on
 * result code 100, shows the call-received panel, whose OK button finishes the activity. Without
 * one, it opens MainActivity and finishes the current activity. Back pops this fragment off the
 * back stack.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;

public class StarterServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {
    /**
     * Static and shared across instances. It is cleared in onDestroyView only when it still refers
     * to this fragment's activity.
     */
    static Activity mActivity;
    Context mContext;

    RelativeLayout joinStarterRelativeLayout;
    LinearLayout joinStarterLinearLayout;
    RelativeLayout backRelativeLayout;

    RelativeLayout callReceivedRelativeLayout;
    RelativeLayout receivedOkRelativeLayout;

    boolean mIsHavePaymentPlan=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.starter_plan, container, false);

        mContext = getActivity();
        mActivity = getActivity();

        // The fragment must be created with an arguments Bundle. A missing key leaves the flag
        // false.
        mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");
        backRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Both join views run the same launchNextActivity.
        joinStarterRelativeLayout= (RelativeLayout) findViewById(R.id.joinStarterRelativeLayout);
        joinStarterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNextActivity();
            }
        });
        joinStarterLinearLayout= (LinearLayout) findViewById(R.id.joinStarterLinearLayout);
        joinStarterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNextActivity();
            }
        });


        // This panel becomes visible only after a successful package update.
        callReceivedRelativeLayout= (RelativeLayout)findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout= (RelativeLayout)findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    private void launchNextActivity(){
        if(mIsHavePaymentPlan){
            displayDialog(R.string.loading);
            // Only result code 100 shows the panel. Any other code shows the error dialog, and the
            // loading dialog is hidden first in both cases.
            ServerManager.getInstance().updatePackage(new HttpCallback() {
                @Override
                public void callback(int err, String msg, String data) {
                    hideDialog();
                    if (err == 100) {
                        try {
                            callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    } else {
                        displayErrorDialog();
                    }
                }
            });
        }else {
            Intent newIntent = new Intent(getActivity(), MainActivity.class);
            // With FLAG_ACTIVITY_SINGLE_TOP, an existing MainActivity at the top of the task
            // receives the intent instead of a new instance being created. The current activity is
            // then finished.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newIntent);
            getActivity().finish();
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String titleId) {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    /**
     * No view here registers this fragment as its listener, because every click is handled by the
     * anonymous listeners set in onCreateView.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshImages() {

    }
}
