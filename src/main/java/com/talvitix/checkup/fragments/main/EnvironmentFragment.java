/*
 * Shows an environment menu with a report entry and an inspection entry. Tapping the report entry
 * opens screen 9 only when the existing user's BuildingModule flag is set, and shows a permission
 * error otherwise. The report icon is switched to a disabled image when the flag is off, both on
 * create and on each resume. Tapping the inspection entry does nothing.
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

public class EnvironmentFragment extends BaseFragment {

    TextView environmentReport = null;
    TextView environmentInspection = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.environment_fragment, container, false);

        displayEnvironmentActionbar();

        environmentReport = (TextView) findViewById(R.id.evironment_report);
        environmentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so it reflects the user's state at that moment
                // rather than when the screen was built.
                if (UserManager.getExistingUser().BuildingModule){
                    displayFragment(9);
                } else {
                    displayPermissionError();
                }
            }
        });

        environmentInspection = (TextView) findViewById(R.id.evironment_inspection);
        environmentInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setDisabledButtons();
        return rootView;
    }

    private void setDisabledButtons() {
        // Only the disabled top image is ever set here, and only while the flag is off.
        if (!UserManager.getExistingUser().BuildingModule){
            environmentReport.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.btn_environment_eventreport_disable,
                    0,
                    0
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, since the user's flag may have changed while the screen was
        // away.
        setDisabledButtons();
    }

    @Override
    public void setHeaderTitle(String title) {
    }

    @Override
    public boolean back() {
        return false;
    }
}
