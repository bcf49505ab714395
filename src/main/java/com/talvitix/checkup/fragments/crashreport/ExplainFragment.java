/*
 * Lets the user choose between a damage report and a third-party report. Each choice stores the
 * matching accident mode in the base class and then moves to fragment index 1. Later screens such
 * as the event-info fragment read that mode back to decide which fields they show. Apart from
 * inflating the layout and wiring the two choices, the screen holds no state, and shouldProceed
 * lets the flow continue.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;

public class ExplainFragment extends CrashFlowBaseFragment
{
    private NestedScrollView mExplainScrollView;
    private RelativeLayout damageReportRelativeLayout, thirdPartyRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void UpdateSideMenu(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.crash_explain, container, false);

        damageReportRelativeLayout = (RelativeLayout) findViewById(R.id.damageReportRelativeLayout);
        damageReportRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before displayFragment is called so that the next fragment can
                // read it when it is created. Reversing the order could give it the previous mode.
                setAccidentMode(CrashReportActivity.DAMAGE_ACCIDENT_MODE);
                displayFragment(1);
            }
        });

        thirdPartyRelativeLayout = (RelativeLayout) findViewById(R.id.thirdPartyRelativeLayout);
        thirdPartyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical to the damage choice except for the mode constant, and both lead to
                // fragment index 1.
                setAccidentMode(CrashReportActivity.THIRD_PARTY_ACCIDENT_MODE);
                displayFragment(1);
            }
        });

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        mExplainScrollView = (NestedScrollView)findViewById(R.id.explainScrollView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        // Unlike the sibling help screens, this resume sets no action indicator or header title,
        // so whatever was shown before stays.
        super.onResume();

    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public boolean shouldProceed() {
        // The two choices navigate on their own, so this check has nothing to validate.
        return true;
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public void refreshImages(){}

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void displayPermissionError() {

    }

}
