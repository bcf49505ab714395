/*
 * Home menu of the app: each report button opens another screen through displayFragment with a
 * fixed index, while the accident entry starts CrashReportActivity. The sos button toggles an SOS
 * mode that shows a floating panel and a bottom bar, dims and disables the other report buttons
 * and forces the location toggle on. Inside SOS mode, three segmented buttons pick a reason, which
 * is kept as the tapped button's text. back() leaves SOS mode first, so the caller handles back
 * only once the panel is closed.
 */
package com.talvitix.checkup.fragments.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;

public class MainFragment extends BaseFragment {

    /**
     * Starts true, so the first tap on the gps button takes the switch-off branch; it has to stay
     * in step with the location icon set below.
     */
    boolean gpsEnabled = true;
    TextView accident;
    TextView reportHazard;
    TextView reportEvent;
    TextView managerReport;
    TextView attendanceReport;
    TextView servicecall;
    TextView updateDetails;
    TextView sos;
    TextView gps;
    TextView sendSoS;
    RelativeLayout sosTopview;
    RelativeLayout sosBottomView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, container, false);
        accident = (TextView) findViewById(R.id.crash_report);
        reportHazard = (TextView) findViewById(R.id.report_hazard);
        reportEvent = (TextView) findViewById(R.id.report_event);
        managerReport = (TextView) findViewById(R.id.manager_report);
        attendanceReport = (TextView) findViewById(R.id.attendance_report);
        attendanceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(8);
            }
        });
        managerReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(7);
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
        // The accident entry is the only one that starts a separate activity instead of switching
        // fragments.
        accident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CrashReportActivity.class));
            }
        });
        servicecall = (TextView) findViewById(R.id.open_call);
        servicecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(3);
            }
        });
        sos = (TextView) findViewById(R.id.sos_report);
        sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSosDisplayedState();
            }
        });
        updateDetails = (TextView) findViewById(R.id.update_info);
        updateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(2);
            }
        });

        gps = (TextView) findViewById(R.id.enable_gps);
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, calls changeAddressEnabled with the new value and swaps
                // the icon; only switching on also runs the no-GPS check.
                if (gpsEnabled) {
                    changeAddressEnabled(false);
                    gpsEnabled = false;
                    gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location, 0);
                } else
                {
                    changeAddressEnabled(true);
                    checkAndDisplayNoGPSDialog();
                    gpsEnabled = true;
                    gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location_on, 0);

                }
            }
        });
        sendSoS = (TextView) findViewById(R.id.send_sos_button);
        sendSoS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sosTopview = (RelativeLayout) findViewById(R.id.sos_floating_view);
        sosBottomView = (RelativeLayout) findViewById(R.id.bottom_layout);
        initsosViews();

        return rootView;
    }

    private void setDisabledButtons() {
        UserManager.getExistingUser();
    }

    /**
     * setDisabledButtons also runs at the end of each SOS toggle, so it is reapplied both on
     * resume and after the mode changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDisabledButtons();
    }

    /**
     * These are the three segments of the SOS reason control; sosReason holds the label text of
     * the last one tapped.
     */
    TextView sosBurntCar;
    TextView sosBrokenCar;
    TextView sosNoGas;
    String sosReason;
    int lastSosReason;

    /**
     * Acts like a radio group: each case gives the tapped segment its _on background and the other
     * two their plain one. Left is out of gas, middle is burnt car and right is broken car.
     */
    private View.OnClickListener sosCheckBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.burnt_car:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle_on);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
                    break;
                case R.id.out_of_gas:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left_on);
                    break;
                case R.id.broken_car:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right_on);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
                    break;
            }
            // The reason stored is the segment's visible label, not its id.
            sosReason = ((TextView) v).getText().toString();
        }
    };

    private void initsosViews() {
        sosBurntCar = (TextView) findViewById(R.id.burnt_car);
        sosBrokenCar = (TextView) findViewById(R.id.broken_car);
        sosNoGas = (TextView) findViewById(R.id.out_of_gas);
        sosBurntCar.setOnClickListener(sosCheckBoxClick);
        sosBrokenCar.setOnClickListener(sosCheckBoxClick);
        sosNoGas.setOnClickListener(sosCheckBoxClick);
        // The default reason, before any segment is tapped, is the broken_car string.
        sosReason = getString(R.string.broken_car);
    }

    @SuppressLint("NewApi")
    // changes if sos screen will be displayed or not
    private void changeSosDisplayedState() {
        // Direction comes from the panel's current visibility: only GONE means closed, so
        // INVISIBLE is treated as open and takes the closing branch.
        boolean entering = sosTopview.getVisibility() == View.GONE;
        if (entering) {
            // Entering SOS always turns location on and sets the matching icon and flag, whatever
            // the user chose before; leaving does not restore the previous choice.
            changeAddressEnabled(true);
            gpsEnabled = true;
            gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location_on, 0);
            sosTopview.setVisibility(View.VISIBLE);
            sosBottomView.setVisibility(View.VISIBLE);
            // View.setAlpha exists from API 11, hence the version check and the NewApi lint
            // suppression; on older devices the buttons are only disabled, not dimmed.
            if (Build.VERSION.SDK_INT >= 11) {
                accident.setAlpha(0.6f);
                servicecall.setAlpha(0.6f);
                updateDetails.setAlpha(0.6f);
                reportEvent.setAlpha(0.6f);
                reportHazard.setAlpha(0.6f);
                managerReport.setAlpha(0.6f);
                attendanceReport.setAlpha(0.6f);
            }
            checkAndDisplayNoGPSDialog();
        } else {
            sosTopview.setVisibility(View.GONE);
            sosBottomView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 11) {
                accident.setAlpha(1f);
                servicecall.setAlpha(1f);
                updateDetails.setAlpha(1f);
                reportEvent.setAlpha(1f);
                reportHazard.setAlpha(1f);
                managerReport.setAlpha(1f);
                attendanceReport.setAlpha(1f);
            }
        }
        // These buttons are disabled while in SOS and re-enabled on leaving. sos and gps are left
        // out of this list, so the user can still exit SOS mode and switch location.
        accident.setEnabled(!entering);
        servicecall.setEnabled(!entering);
        updateDetails.setEnabled(!entering);
        reportEvent.setEnabled(!entering);
        reportHazard.setEnabled(!entering);
        managerReport.setEnabled(!entering);
        attendanceReport.setEnabled(!entering);
        // The sos button itself turns yellow with the active icon while the panel is open, and
        // returns to its selector styles when closed.
        if (entering) {
            sos.setBackgroundResource(R.color.yellow);
            sos.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_icon4_on, 0, 0);
        } else {
            sos.setBackgroundResource(R.drawable.white_selector);
            sos.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_icon4_selector, 0, 0);
        }
        setDisabledButtons();
    }

    @Override
    public boolean back() {
        // Returns true after closing the SOS panel to report the back press as handled; when the
        // panel is not shown it returns false.
        if (sosTopview.getVisibility() == View.VISIBLE) {
            changeSosDisplayedState();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setHeaderTitle(String title) {

    }

}
