/*
 * Safety menu with three report entries. Each entry opens a screen through displayFragment with a
 * fixed index. The manager report opens only when the stored user's SafetyModule flag is set;
 * otherwise it shows a permission error. The hazard and event entries open without any check.
 * setDisabledButtons runs both when the view is built and on every resume.
 */
package com.talvitix.checkup.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;

public class SafetyFragment extends BaseFragment {
    TextView reportHazard, reportEvent, managerReport;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.safety_fragment, container, false);
        displaySafetyActionbar();
        reportHazard = (TextView) findViewById(R.id.report_hazard);
        reportEvent = (TextView)findViewById(R.id.report_event);
        managerReport = (TextView)findViewById(R.id.manager_report);

        managerReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each click, so a change to the stored user takes effect
                // without rebuilding the view.
                if(UserManager.getExistingUser().SafetyModule){
                    displayFragment(7);
                }else{
                    displayPermissionError();
                }
            }
        });


        reportEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(6);
            }
        });

        reportHazard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(5);
            }
        });


        setDisabledButtons();
        return rootView;
    }
    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on resume so the button state follows changes made while another screen was
        // shown.
        setDisabledButtons();
    }

    private void setDisabledButtons(){

    }
}
