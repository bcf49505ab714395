package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.utils.Constants;

/**
 * Entry screen of the crash flow (type 7). Offers the flow's four branches: a full accident
 * report, a real-time report, the "what to do after an accident" guide and the rights page. The
 * activity sets the header itself when it shows this screen, and it has no next step.
 */
public class SelectCrashFragment extends CrashFlowBaseFragment
{
    private RelativeLayout mReportAccidentRelativeLayout, mRealTimeReportRelativeLayout,
            mHelpGuideRelativeLayout, mRightsRelativeLayout;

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
        rootView = inflater.inflate(R.layout.crash_select, container, false);

        mReportAccidentRelativeLayout = (RelativeLayout) findViewById(R.id.reportAccidentRelativeLayout);
        mReportAccidentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explain screen then asks for the report kind (damage or third party).
                displayFragment(Constants.CrashFragmentTypes.CRASH_EXPLAIN);
            }
        });

        mRealTimeReportRelativeLayout = (RelativeLayout) findViewById(R.id.realTimeReportRelativeLayout);
        mRealTimeReportRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.CrashFragmentTypes.REAL_TIME_PREVIEW);
            }
        });

        mHelpGuideRelativeLayout = (RelativeLayout) findViewById(R.id.helpGuideRelativeLayout);
        mHelpGuideRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.CrashFragmentTypes.CASUALTY_HELP);
            }
        });

        mRightsRelativeLayout = (RelativeLayout) findViewById(R.id.rightsRelativeLayout);
        mRightsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.CrashFragmentTypes.RIGHTS_WEBVIEW);
            }
        });

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * A menu holds no report, so a next or send button left visible here must not send anything.
     */
    @Override
    public boolean shouldProceed() {
        return false;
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
