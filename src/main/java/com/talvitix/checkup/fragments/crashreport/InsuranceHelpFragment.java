/*
 * A second entry point that offers the same two report kinds as the explain screen. Third-party
 * and car-damage clicks each store their accident mode in the base class and go to fragment index
 * 1. That makes the downstream screens behave the same whichever entry screen was used. The screen
 * itself keeps no input, and shouldProceed lets the flow continue.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;

public class InsuranceHelpFragment extends CrashFlowBaseFragment
{
    private RelativeLayout mReportThirdPartyRelativeLayout, mReportCarDamageRelativeLayout;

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
        rootView = inflater.inflate(R.layout.crash_insurance_help, container, false);

        mReportThirdPartyRelativeLayout = (RelativeLayout) findViewById(R.id.reportThirdPartyRelativeLayout);
        mReportThirdPartyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before navigating because fragment 1 reads the accident mode
                // when it is created.
                setAccidentMode(CrashReportActivity.THIRD_PARTY_ACCIDENT_MODE);
                displayFragment(1);
            }
        });
        mReportCarDamageRelativeLayout = (RelativeLayout) findViewById(R.id.reportCarDamageRelativeLayout);
        mReportCarDamageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This takes the same path as the third-party choice, differing only in the mode
                // constant.
                setAccidentMode(CrashReportActivity.DAMAGE_ACCIDENT_MODE);
                displayFragment(1);
            }
        });

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Indicator step 4 and the report title are set again on each resume, so the header is
        // right after returning from a later screen.
        setActionIndicator(4);
        setHeaderTitle(getString(R.string.report));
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
        // No fields exist here, so the flow can always move on.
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
