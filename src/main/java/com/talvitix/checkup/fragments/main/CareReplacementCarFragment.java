/*
 * Greets the user by name and offers two choices that differ only in the replacement_car flag they
 * set, then passes the whole care request on to screen 30. onCreateView copies every value that
 * earlier screens put in the arguments into fields. launchNext writes those values back under the
 * same keys and adds replacement_car. The immediately row sends true and the at5pm row sends
 * false.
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
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;

public class CareReplacementCarFragment extends BaseFragment {

    /**
     * The fields mirror the argument keys one for one; absent keys come back as null for strings
     * and arrays, false for booleans and 0 for the hour.
     */
    Context mContext;
    int mCareType;
    String mOtherComment;
    String mKilometer;
    String mCityId;
    String mCityName;
    /**
     * Read from and written back to the "date" key.
     */
    String mSelectedDay;
    int mSelectedHour;
    String mAddress;
    String mAddressComment;
    String mCity;
    String mStreet;
    String mStreetNumber;
    boolean isLights;
    boolean isWipers;
    boolean isAC;
    boolean isBrakes;
    boolean isTires;
    String mNote;
    String mLightsComment;
    String mWipersComment;
    String mAcComment;
    String mBrakesComment;
    String mTiresComment;
    int[] mAppIdArray;
    String[] mAppNoteArray;
    boolean isNeedDelivery;
    String mGarageId;
    String mGarageName;

    // views
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mImmediately;
    RelativeLayout mAt15PM;
    RelativeLayout mIdeaReceivedOkRelativeLayout;
    TextView mHelloTextView;

    ImageManager imageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_replacementcar, container, false);

        Bundle bundle = getArguments();
        mCareType = bundle.getInt("care_type");
        mOtherComment = bundle.getString("other_comment");
        mKilometer = bundle.getString("kilometer");
        mCityId = bundle.getString("city_id");
        mCityName = bundle.getString("city_name");
        mSelectedDay = bundle.getString("date");
        mSelectedHour = bundle.getInt("hour");
        mAddress = bundle.getString("address");
        mAddressComment = bundle.getString("address_comment");
        mCity = bundle.getString("city");
        mStreet = bundle.getString("street");
        mStreetNumber = bundle.getString("streetNumber");
        isLights = bundle.getBoolean("lights");
        isWipers = bundle.getBoolean("wipers");
        isAC = bundle.getBoolean("ac");
        isBrakes = bundle.getBoolean("brakes");
        isTires = bundle.getBoolean("tires");
        mNote = bundle.getString("note");
        mLightsComment = bundle.getString("lights_comment");
        mWipersComment = bundle.getString("wipers_comment");
        mAcComment = bundle.getString("ac_comment");
        mBrakesComment = bundle.getString("brakes_comment");
        mTiresComment = bundle.getString("tires_comment");
        mAppIdArray = bundle.getIntArray("app_id_array");
        mAppNoteArray = bundle.getStringArray("app_note_array");
        isNeedDelivery = bundle.getBoolean("need_delivery");
        mGarageId = bundle.getString("garage_id");
        mGarageName = bundle.getString("garage_name");

        mContext = getActivity();
        mImmediately = findViewById(R.id.immediatelyRelativeLayout);
        mImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The immediately row sets replacement_car to true.
                launchNext(true);
            }
        });

        mAt15PM = findViewById(R.id.at5pmRelativeLayout);
        mAt15PM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The at5pm row sets replacement_car to false.
                launchNext(false);
            }
        });

        // Reads the stored user; the greeting is the first name, a space, the last name and a
        // fixed suffix string.
        PersonalDetails user = UserManager.getExistingUser();
        mHelloTextView = findViewById(R.id.helloTextView);
        mHelloTextView.setText(user.firstName + " " + user.lastName + " שלום,");

        return rootView;
    }

    /**
     * Builds a new bundle instead of reusing getArguments(), so only these 29 keys reach screen
     * 30: the 28 read in onCreateView plus replacement_car. Any other argument key is dropped.
     */
    private void launchNext(boolean isReplacementCar) {

        Bundle bundle = new Bundle();
        bundle.putInt("care_type", mCareType);
        bundle.putString("other_comment", mOtherComment);
        bundle.putString("kilometer", mKilometer);
        bundle.putString("city_id", mCityId);
        bundle.putString("city_name", mCityName);
        bundle.putString("date", mSelectedDay);
        bundle.putInt("hour", mSelectedHour);
        bundle.putString("address", mAddress);
        bundle.putString("address_comment", mAddressComment);
        bundle.putString("city", mCity);
        bundle.putString("street", mStreet);
        bundle.putString("streetNumber", mStreetNumber);
        bundle.putBoolean("lights", isLights);
        bundle.putString("lights_comment", mLightsComment);
        bundle.putBoolean("wipers", isWipers);
        bundle.putString("wipers_comment", mWipersComment);
        bundle.putBoolean("ac", isAC);
        bundle.putString("ac_comment", mAcComment);
        bundle.putBoolean("brakes", isBrakes);
        bundle.putString("brakes_comment", mBrakesComment);
        bundle.putBoolean("tires", isTires);
        bundle.putString("tires_comment", mTiresComment);
        bundle.putString("note", mNote);
        // The only value here that does not come from this screen's arguments.
        bundle.putBoolean("replacement_car", isReplacementCar);
        bundle.putIntArray("app_id_array", mAppIdArray);
        bundle.putStringArray("app_note_array", mAppNoteArray);
        bundle.putBoolean("need_delivery", isNeedDelivery);
        bundle.putString("garage_id", mGarageId);
        bundle.putString("garage_name", mGarageName);

        displayFragment(30, bundle);

    }

    /**
     * Only calls super; nothing on this screen is refreshed on resume.
     */
    public void onResume() {
        super.onResume();
    }

    public void setHeaderTitle(String title) {
    }

    @Override
    public boolean back() {
        return false;
    }

}
