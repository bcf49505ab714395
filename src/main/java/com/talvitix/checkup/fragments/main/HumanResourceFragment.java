/*
 * Shows the human-resources screen: it inflates its layout, switches the action bar to the HR
 * style and wires the update-info entry to displayFragment(2), while the attendance entry's click
 * handler does nothing. setDisabledButtons runs once after the views are bound and again on every
 * resume.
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
import com.talvitix.checkup.models.PersonalDetails;

public class HumanResourceFragment extends BaseFragment {

    /**
     * Read once when the fragment object is constructed, before any view exists; onResume does not
     * reload it.
     */
    PersonalDetails user = UserManager.getExistingUser();
    TextView attendanceReport;
    TextView updateDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves the attaching to the framework, which adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.human_resource_fragment, container, false);
        displayHRActionbar();
        attendanceReport = (TextView) findViewById(R.id.attendance_report);
        attendanceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        updateDetails = (TextView) findViewById(R.id.update_info);
        updateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(2);
            }
        });
        setDisabledButtons();
        return rootView;
    }

    private void setDisabledButtons() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setDisabledButtons();
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
