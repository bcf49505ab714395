/*
 * Asks how the car will get to the service and passes the care request on to the next screen. The
 * values read in onCreateView (care type, comment and the app id and note arrays) are forwarded
 * unchanged. Only the need_delivery flag is added, and that flag also chooses which screen is
 * shown next.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;

public class CareHome extends BaseFragment implements View.OnClickListener {

    Context mContext;
    int mCareType;
    String mOtherComment;
    /**
     * Taken from the arguments and only passed along; this class never reads their contents.
     */
    int[] mAppIdArray;
    String[] mAppNoteArray;

    // views
    RelativeLayout mBackRelativeLayout;
    RelativeLayout needDeliveryRelativeLayout;
    RelativeLayout selfDeliveryRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_home, container, false);
        mContext = getActivity();

        Bundle bundle = getArguments();
        mCareType = bundle.getInt("care_type");
        mOtherComment = bundle.getString("other_comment");
        mAppIdArray = bundle.getIntArray("app_id_array");
        mAppNoteArray = bundle.getStringArray("app_note_array");

        mBackRelativeLayout = findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        needDeliveryRelativeLayout = findViewById(R.id.needDeliveryRelativeLayout);
        needDeliveryRelativeLayout.setOnClickListener(this);

        selfDeliveryRelativeLayout = findViewById(R.id.selfDeliveryRelativeLayout);
        selfDeliveryRelativeLayout.setOnClickListener(this);

        return rootView;
    }

    /**
     * Only calls super; the screen needs no refresh on resume.
     */
    public void onResume() {
        super.onResume();
    }

    public void setHeaderTitle(String title) {
    }

    /**
     * Handles both delivery rows: needDelivery is true only for needDeliveryRelativeLayout, and
     * any other id counts as self delivery.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        boolean needDelivery = false;
        if (id == R.id.needDeliveryRelativeLayout) {
            needDelivery = true;
        }

        // Uses the same keys that onCreateView read, so a missing argument such as an absent array
        // is forwarded as null.
        Bundle bundle = new Bundle();
        bundle.putInt("care_type", mCareType);
        bundle.putBoolean("need_delivery", needDelivery);
        bundle.putString("other_comment", mOtherComment);
        bundle.putIntArray("app_id_array", mAppIdArray);
        bundle.putStringArray("app_note_array", mAppNoteArray);

        if (needDelivery) {
            displayFragment(29, bundle);//Need Delivery
        } else {
            displayFragment(50, bundle);//Self Delivery
        }

    }

    @Override
    public boolean back() {
        return false;
    }
}
