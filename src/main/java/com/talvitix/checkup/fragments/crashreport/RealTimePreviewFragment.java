/*
 * Shows a static preview screen in the crash flow whose only interactive element is a continue
 * area; tapping it asks the base fragment to display fragment 9. On each resume it sets action
 * indicator 3 and takes the header title from the casualty_and_witness string. It keeps no data,
 * so back and shouldProceed simply return true.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;

public class RealTimePreviewFragment extends CrashFlowBaseFragment {
    Context mContext;
    RelativeLayout mContinueRelativeLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean back() {
        return true;
    }
    @Override
    public void openDrawer() {
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.crash_realtime_preview,
                container, false);

        mContext = getActivity();

        mContinueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        // The continue handler navigates directly, without calling shouldProceed first.
        mContinueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(9);
            }
        });

        hideSoftKeyboard(rootView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both are set in onResume rather than onCreateView, so they are reapplied every time this
        // screen comes back to the foreground.
        setActionIndicator(3);
        setHeaderTitle(getString(R.string.casualty_and_witness));
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void refreshImages() {

    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public boolean shouldProceed() {
        return true;
    }
}
