/*
 * Shows the exchange-details help page, whose single row calls the base class's showShareMyDetails
 * when tapped. onCreateView inflates the page and wires that row; onResume then restores the step
 * indicator and header each time the page comes back to the front. The remaining overrides leave
 * the shared crash-flow hooks empty, and shouldProceed lets the flow move on with nothing to
 * check.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;

/**
 * Help step 2 (type 11): exchanging details with the other driver. Its one action opens the
 * activity's share panel, which emails the user's car documents.
 */
public class ShareHelpFragment extends CrashFlowBaseFragment
{
    private RelativeLayout mShareMyDetailsRelativeLayout;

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
        rootView = inflater.inflate(R.layout.crash_share_help, container, false);

        mShareMyDetailsRelativeLayout = (RelativeLayout) findViewById(R.id.shareMyDetailsRelativeLayout);
        mShareMyDetailsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMyDetails();
            }
        });

        // Closes a keyboard that an earlier step may have left open.
        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        // The indicator and title are set here rather than in onCreateView because onResume runs
        // again whenever this page returns to the front, while its view may be kept.
        super.onResume();
        // Marks this as step 2 in the action indicator.
        setActionIndicator(2);
        setHeaderTitle(getString(R.string.exchange_details));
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
        // Nothing on this page needs filling in, so the next button always passes.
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
