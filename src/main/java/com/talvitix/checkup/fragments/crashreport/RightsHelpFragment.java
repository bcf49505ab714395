package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;

/**
 * Last help step (type 14): static text on the driver's rights after an accident. The activity
 * turns next into "finish", which returns to the entry screen.
 */
public class RightsHelpFragment extends CrashFlowBaseFragment
{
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
        rootView = inflater.inflate(R.layout.crash_rights_help, container, false);

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks this as step 5, the last, in the action indicator.
        setActionIndicator(5);
        setHeaderTitle(getString(R.string.your_rights));
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Must be true: "finish" is the next button, and false would show an error instead.
     */
    @Override
    public boolean shouldProceed() {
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
