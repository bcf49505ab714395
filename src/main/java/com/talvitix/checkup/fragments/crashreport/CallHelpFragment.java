/*
 * Shows a crash-report flow step with three tiles, each dialing its own fixed number. The action
 * for each call comes from Utils.callAction for the current activity. Each tile's click listener
 * calls its own dial method, and each method builds the intent and starts it at once. The
 * CrashFlowBaseFragment hooks are almost all empty here. shouldProceed returns true so the flow
 * can move on, and back returns false. dialCallCenter picks a call-center number from the default
 * car in the shared init data, based on the weekday and hour.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;

import java.util.Calendar;

public class CallHelpFragment extends CrashFlowBaseFragment {

    /**
     * Tiles for the three fixed numbers; each click listener is set in onCreateView right after
     * its lookup.
     */
    private RelativeLayout mFireRelativeLayout, mMdaRelativeLayout, mPoliceRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in the inherited rootView field before the lookups below,
        // which use the inherited findViewById helper.
        rootView = inflater.inflate(R.layout.crash_call_help, container, false);

        mFireRelativeLayout = (RelativeLayout) findViewById(R.id.fireRelativeLayout);
        mFireRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialFire();
            }
        });

        mMdaRelativeLayout = (RelativeLayout) findViewById(R.id.mdaRelativeLayout);
        mMdaRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialMDA();
            }
        });

        mPoliceRelativeLayout = (RelativeLayout) findViewById(R.id.policeRelativeLayout);
        mPoliceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPolice();
            }
        });

        // The step number 1 is also passed to setActionIndicator in onResume.
        refreshActionbar(1);
        hideSoftKeyboard(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment returns to the foreground, so the indicator and
        // header title are set again on every return.
        setActionIndicator(1);
        setHeaderTitle(getString(R.string.casualties_n_witnesses));

    }

    @Override
    public boolean shouldProceed() {
        return true;
    }

    @Override
    public void UpdateSideMenu() {
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public void saveSignature() {

    }

    @Override
    public void refreshImages() {

    }


    private void dialCallCenter(){
        // Reads the object stored under "initData" as an InitResponse and takes its default car,
        // whose fields hold the call-center numbers.
        CarDetail detail = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
        Intent intent = new Intent(Utils.callAction(getActivity()));

        Calendar now = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the weekday and the 0 to 23
        // hour are local device time.
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Friday and Saturday count as the weekend
        if(day == Calendar.FRIDAY || day == Calendar.SATURDAY) {
            intent.setData(Uri.parse("tel:" + detail.Call_center_phone_weekend));
        }else{
            // On other days the hours split into three ranges: 8 to 17 uses shift1, 18 to 22 uses
            // shift2, and 23 or 0 to 7 uses shift3. For example, Tuesday at 20:00 uses shift2 and
            // Tuesday at 07:30 uses shift3.
            if (hour >= 8 && hour < 18) {
                intent.setData(Uri.parse("tel:" + detail.Call_center_phone_shift1));
            } else if (hour >= 18 && hour < 23) {
                intent.setData(Uri.parse("tel:" + detail.Call_center_phone_shift2));
            } else {
                intent.setData(Uri.parse("tel:" + detail.Call_center_phone_shift3));
            }
        }

        startActivity(intent);

    }

    /**
     * With CALL_PHONE granted, ACTION_CALL places the call at once, with no dialer confirmation;
     * without it the dialer opens with the number filled in.
     */
    private void dialMDA(){
        Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:101"));
        startActivity(intent);
    }

    /**
     * Same call rules as dialMDA.
     */
    private void dialPolice(){
        Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:100"));
        startActivity(intent);
    }

    /**
     * Same call rules as dialMDA.
     */
    private void dialFire(){
        Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:102"));
        startActivity(intent);
    }

}
