/*
 * Shows a menu of six car-care tiles and a back tile. Tapping a care tile maps its view id to a
 * numeric care type, puts that value into a Bundle under "care_type" and asks the base fragment to
 * display another screen. Which screen is shown depends on the care type.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;

public class GarageServicesFragment extends BaseFragment implements View.OnClickListener{
    RelativeLayout mHeaderRelativeLayout, mBackRelativeLayout, mCheckingRelativeLayout, carCareSchedule, carMalfunction;
    private RelativeLayout mNext;
    NestedScrollView mScrollView;
    ProgressBar mWaitProgressBar;
    TextView mPleaseWaitTextView;
    EditText mKilometerEditText;
    String mKilometer;
    RelativeLayout testService, carAccessory, carTyre, winterInspection;

    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into rootView first, and the same rootView is returned at the end
        // of the method.
        rootView= inflater.inflate(R.layout.carcare_type, container, false);
        mContext = getActivity();
        mBackRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back tile pops the top entry of the activity's support fragment back stack
                // and returns to the previous screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        carMalfunction = (RelativeLayout)findViewById(R.id.carMalfunction);
        // All six care tiles share this fragment as their click listener, and onClick tells them
        // apart by view id.
        carMalfunction.setOnClickListener(this);
        carCareSchedule = (RelativeLayout)findViewById(R.id.carCareSchedule);
        carCareSchedule.setOnClickListener(this);

        testService = (RelativeLayout)findViewById(R.id.testService);
        testService.setOnClickListener(this);

        carAccessory = (RelativeLayout)findViewById(R.id.carAccessory);
        carAccessory.setOnClickListener(this);

        carTyre = (RelativeLayout)findViewById(R.id.carTyre);
        carTyre.setOnClickListener(this);

        winterInspection = (RelativeLayout)findViewById(R.id.winterInspection);
        winterInspection.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // A value of 0 means the clicked view matched none of the cases, so that click builds no
        // bundle and navigates nowhere.
        int careType = 0;
        switch (v.getId()){
            case R.id.testService:
                careType = 165;
                break;
            case R.id.carAccessory:
                careType = 160;
                break;
            case R.id.carTyre:
                careType = 170;
                break;
            case R.id.winterInspection:
                careType = 175;
                break;
            case R.id.carMalfunction:
                careType = 155;
                break;
            case R.id.carCareSchedule:
                careType = 150;
                break;
        }
        if (careType != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("care_type",careType);
            // Care type 155 goes to fragment 38 and 160 goes to fragment 54. Every other care type
            // goes to fragment 49. For example, tapping carTyre gives 170, so displayFragment(49)
            // receives a bundle with care_type 170.
            if(careType == 155){
                displayFragment(38,bundle);
            }else if(careType == 160){
                displayFragment(54,bundle);
            }
            else{
                displayFragment(49,bundle);
            }

        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
