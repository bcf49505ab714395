/*
 * Shows a wash preview screen that takes a care type from its arguments and a text line from the
 * cached init data. A tap on self-delivery opens screen 55 with that care type and a delivery flag
 * set to true. A tap on the service area shows a cities panel, and a tap on its OK button hides it
 * again. The back button pops the fragment back stack.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

public class CareWashingPreview extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout selfDeliveryRelativeLayout;
    TextView serviceCostTextView;
    TextView serviceAreaTextView;

    RelativeLayout serviceCitiesRelativeLayout;
    RelativeLayout serviceCitiesOkRelativeLayout;

    TextView titleTextView;

    Context mContext;

    /**
     * Read from the "care_type" argument in onCreateView and passed on unchanged when
     * self-delivery is tapped.
     */
    int mCareType;

    @Override
    public void setHeaderTitle(String str) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_wash_preview, container, false);
        mContext = getActivity();

        Bundle args = getArguments();
        // Requires the caller to have set arguments on this fragment; if the "care_type" key is
        // absent, Bundle.getInt yields 0.
        mCareType = args.getInt("care_type");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, returning to whichever screen pushed this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        selfDeliveryRelativeLayout = (RelativeLayout) findViewById(R.id.selfDeliveryRelativeLayout);
        selfDeliveryRelativeLayout.setOnClickListener(this);

        serviceAreaTextView = (TextView) findViewById(R.id.serviceAreaTextView);
        serviceAreaTextView.setOnClickListener(this);

        serviceCitiesRelativeLayout = (RelativeLayout) findViewById(R.id.serviceCitiesRelativeLayout);

        serviceCitiesOkRelativeLayout = (RelativeLayout) findViewById(R.id.serviceCitiesOkRelativeLayout);
        serviceCitiesOkRelativeLayout.setOnClickListener(this);

        // Depends on an InitResponse having been stored earlier under "initData" with vwUserDetail
        // filled, because its text is read right away.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        TextView tv = (TextView) findViewById(R.id.serviceAreaMoreTextView);
        tv.setText(initResponse.vwUserDetail.splash246text);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered with this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.selfDeliveryRelativeLayout:
                Bundle args = new Bundle();
                args.putInt("care_type", mCareType);
                // Always true from this screen; CareWashingType forwards whatever value it
                // receives here.
                args.putBoolean("need_delivery", true);
                displayFragment(55, args);
                break;
            case R.id.serviceAreaTextView:
                // The cities panel has no click listener of its own; it is only shown here and
                // hidden by the OK case below.
                serviceCitiesRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.serviceCitiesOkRelativeLayout:
                serviceCitiesRelativeLayout.setVisibility(View.GONE);
                break;
        }
    }
}
