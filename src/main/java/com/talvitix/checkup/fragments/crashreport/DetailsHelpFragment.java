/*
 * Shows a help screen in the crash-report flow with one clickable area that moves the flow to
 * another fragment. It sets the action bar, indicator and header in the same way as the other
 * steps. It has nothing to save, and shouldProceed lets the flow continue unconditionally.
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

public class DetailsHelpFragment extends CrashFlowBaseFragment
{
    private RelativeLayout mRealtimeRelativeLayout;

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
        rootView = inflater.inflate(R.layout.crash_details_help, container, false);

        mRealtimeRelativeLayout = (RelativeLayout) findViewById(R.id.realtimeRelativeLayout);
        mRealtimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class's displayFragment is given index 8 directly, with no check or
                // saved state first.
                displayFragment(8);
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
        // Indicator step 3 is set on each resume, so returning to this screen restores its place
        // in the step display.
        setActionIndicator(3);
        setHeaderTitle(getString(R.string.colleting_details));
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
        // There are no inputs here, so the step is complete whenever the flow asks.
        return true;
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public void refreshImages() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void displayPermissionError() {

    }

}
