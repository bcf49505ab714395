/*
 * Collects the last details of a care booking: four check items (lights, wipers, AC, brakes)
 * toggled on and off, a free text note and up to four photos. Values from earlier screens arrive
 * in the arguments and are copied into a new bundle when Next is tapped, together with the toggles
 * and the note. Photos are held by the shared ImageManager under slots 44 to 47. A tap on an image
 * opens the capture selector for its slot, and displayImages redraws all four slots on resume and
 * on each refreshImages call. Leaving through the back row or back() calls deleteAllFiles on the
 * ImageManager.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Serves as the ImagesInterface receiver, so image changes can trigger refreshImages, and as the
 * click listener for the four check rows.
 */
public class CareDetailsFragment extends BaseFragment implements ImagesInterface, View.OnClickListener {


    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;

    Context mContext;

    String mGarageId;
    String mGarageName;

    int mCareType;
    String mKilometer;
    boolean isNeedDelivery;
    int mSelectedHour;
    String mSelectedDay;
    String mOtherComment;
    String mAddress;
    String mCity;
    String mStreet;
    String mStreetNumber;
    String mAddressComment;
    String mCityId;
    String mCityName;
    /**
     * Passed through from the arguments to the next screen without being read here.
     */
    int mAppIdArray[];
    String mAppNoteArray[];


    ImageView mImageOne;
    ImageView mImageTwo;
    ImageView mImageThree;
    ImageView mImageFour;
    ImageView image1dot;
    ImageView image2dot;
    ImageView image3dot;
    ImageView image4dot;

    /**
     * Each flag starts false, is flipped by onClick together with its select overlay, and is sent
     * as a boolean under its own key.
     */
    boolean isLights = false;
    boolean isWipers = false;
    boolean isAC = false;
    boolean isBrakes = false;

    /**
     * Set in onCreateView; back() uses it, so back() relies on onCreateView having run first.
     */
    ImageManager imageManager;

    RelativeLayout lightsRelativeLayout;
    RelativeLayout lightsSelectRelativeLayout;

    RelativeLayout wipersRelativeLayout;
    RelativeLayout wiperSelectRelativeLayout;

    RelativeLayout acRelativeLayout;
    RelativeLayout acSelectRelativeLayout;

    RelativeLayout brakesRelativeLayout;
    RelativeLayout brakesSelectRelativeLayout;

    EditText otherEditText;

    /**
     * Maps each image view to its photo slot, 44 to 47 in view order; displayImages reads the same
     * slot numbers, so a change here must be mirrored there.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.careImageView1:
                    createCapturePhotoSelector(44);
                    break;
                case R.id.careImageView2:
                    createCapturePhotoSelector(45);
                    break;
                case R.id.careImageView3:
                    createCapturePhotoSelector(46);
                    break;
                case R.id.careImageView4:
                    createCapturePhotoSelector(47);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_details, container, false);
        mContext = getActivity();


        // getArguments() must be non-null; absent keys read as 0 for care type and hour, false for
        // need_delivery and null for strings and arrays, and those defaults are forwarded as they
        // are.
        mCareType = getArguments().getInt("care_type");
        mOtherComment = getArguments().getString("other_comment");
        mKilometer = getArguments().getString("kilometer");
        mCityId = getArguments().getString("city_id");
        mCityName = getArguments().getString("city_name");
        mSelectedDay = getArguments().getString("date");
        mSelectedHour = getArguments().getInt("hour");
        mAddress = getArguments().getString("address");
        mCity = getArguments().getString("city");
        mStreet = getArguments().getString("street");
        mStreetNumber = getArguments().getString("streetNumber");
        mAddressComment = getArguments().getString("address_comment");
        mAppIdArray = getArguments().getIntArray("app_id_array");
        mAppNoteArray = getArguments().getStringArray("app_note_array");
        isNeedDelivery = getArguments().getBoolean("need_delivery");
        mGarageId = getArguments().getString("garage_id");
        mGarageName = getArguments().getString("garage_name");

        imageManager = ImageManager.getInstance();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photos are cleared before popping, as back() does on the system back path.
                imageManager.deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        mNext = (RelativeLayout) findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each of the 17 argument keys read in onCreateView is written back under the same
                // name, then the toggles, the note and the routing flags are added; photos are not
                // put in the bundle and stay with the ImageManager.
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
                // Each check item goes as a boolean plus a comment key, and the comment is an
                // empty string in both branches.
                bundle.putBoolean("lights", isLights);
                if (isLights) {
                    bundle.putString("lights_comment", "");
                } else {
                    bundle.putString("lights_comment", "");
                }
                bundle.putBoolean("wipers", isWipers);
                if (isWipers) {
                    bundle.putString("wipers_comment", "");
                } else {
                    bundle.putString("wipers_comment", "");
                }
                bundle.putBoolean("ac", isAC);
                if (isAC) {
                    bundle.putString("ac_comment", "");
                } else {
                    bundle.putString("ac_comment", "");
                }
                bundle.putBoolean("brakes", isBrakes);
                if (isBrakes) {
                    bundle.putString("brakes_comment", "");
                } else {
                    bundle.putString("brakes_comment", "");
                }

                // The note is read at the moment Next is tapped, so it is whatever the field shows
                // then, possibly an empty string.
                bundle.putString("note", otherEditText.getText().toString());

                bundle.putIntArray("app_id_array", mAppIdArray);
                bundle.putStringArray("app_note_array", mAppNoteArray);

                bundle.putBoolean("need_delivery", isNeedDelivery);
                bundle.putString("garage_id", mGarageId);
                bundle.putString("garage_name", mGarageName);


                // Reads the init data cached under "initData"; the route below depends only on the
                // default car's VIP flag.
                InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

                // VIP cars go to screen 40 with no replacement_car key; other cars get
                // replacement_car set to false and go to screen 30.
                if (initResponse.getDefaultCar().VIP) {
                    displayFragment(40, bundle);
                } else {
                    bundle.putBoolean("replacement_car", false);
                    displayFragment(30, bundle);
                }
            }
        });

        lightsRelativeLayout = (RelativeLayout) findViewById(R.id.lightsRelativeLayout);
        lightsRelativeLayout.setOnClickListener(this);

        wipersRelativeLayout = (RelativeLayout) findViewById(R.id.wipersRelativeLayout);
        wipersRelativeLayout.setOnClickListener(this);

        acRelativeLayout = (RelativeLayout) findViewById(R.id.acRelativeLayout);
        acRelativeLayout.setOnClickListener(this);

        brakesRelativeLayout = (RelativeLayout) findViewById(R.id.brakesRelativeLayout);
        brakesRelativeLayout.setOnClickListener(this);

        // Each overlay's visibility is switched in onClick alongside its flag and is not changed
        // anywhere else here.
        lightsSelectRelativeLayout = (RelativeLayout) findViewById(R.id.lightsSelectRelativeLayout);
        wiperSelectRelativeLayout = (RelativeLayout) findViewById(R.id.wiperSelectRelativeLayout);
        acSelectRelativeLayout = (RelativeLayout) findViewById(R.id.acSelectRelativeLayout);
        brakesSelectRelativeLayout = (RelativeLayout) findViewById(R.id.brakesSelectRelativeLayout);

        otherEditText = (EditText) findViewById(R.id.otherEditText);

        mImageOne = (ImageView) findViewById(R.id.careImageView1);
        mImageOne.setOnClickListener(imagesOnclick);

        mImageTwo = (ImageView) findViewById(R.id.careImageView2);
        mImageTwo.setOnClickListener(imagesOnclick);

        mImageThree = (ImageView) findViewById(R.id.careImageView3);
        mImageThree.setOnClickListener(imagesOnclick);

        mImageFour = (ImageView) findViewById(R.id.careImageView4);
        mImageFour.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);
       image2dot = (ImageView) findViewById(R.id.image2dot);
       image3dot = (ImageView) findViewById(R.id.image3dot);
       image4dot = (ImageView) findViewById(R.id.image4dot);

        return rootView;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume shows the current slot contents whenever the user returns to
        // this screen.
        displayImages();
    }

    @Override
    public boolean back() {
        // Clears the ImageManager photos on the system back path as well, and returns false in
        // every case.
        imageManager.deleteAllFiles();
        return false;
    }


    /**
     * Slot 44 feeds mImageOne and image1dot, slot 45 the second pair, and so on. A null or empty
     * path shows the add-photo drawable and hides the dot; any other path is loaded circle-cropped
     * with Glide and the dot is shown.
     */
    private void displayImages() {
        ImageManager imageManager = ImageManager.getInstance();

        String imagePath = imageManager.getImageToDisplay(44);
        if (imagePath != null && imagePath.length() > 0) {
            Glide.with(mContext).load(imagePath).apply(RequestOptions.circleCropTransform()).into(mImageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            mImageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        imagePath = imageManager.getImageToDisplay(45);
        if (imagePath != null && imagePath.length() > 0) {
            Glide.with(mContext).load(imagePath).apply(RequestOptions.circleCropTransform()).into(mImageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            mImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        imagePath = imageManager.getImageToDisplay(46);
        if (imagePath != null && imagePath.length() > 0) {
            Glide.with(mContext).load(imagePath).apply(RequestOptions.circleCropTransform()).into(mImageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            mImageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        imagePath = imageManager.getImageToDisplay(47);
        if (imagePath != null && imagePath.length() > 0) {
            Glide.with(mContext).load(imagePath).apply(RequestOptions.circleCropTransform()).into(mImageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            mImageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        getResources();
        // Each tap flips one flag and sets its overlay to match, so two taps on the same row
        // return it to unselected; views other than the four rows are ignored.
        switch (view.getId()) {
            case R.id.lightsRelativeLayout:
                if (isLights) {
                    isLights = false;
                    lightsSelectRelativeLayout.setVisibility(View.GONE);
                } else {
                    isLights = true;
                    lightsSelectRelativeLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.wipersRelativeLayout:
                if (isWipers) {
                    isWipers = false;
                    wiperSelectRelativeLayout.setVisibility(View.GONE);
                } else {
                    isWipers = true;
                    wiperSelectRelativeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.acRelativeLayout:
                if (isAC) {
                    isAC = false;
                    acSelectRelativeLayout.setVisibility(View.GONE);
                } else {
                    isAC = true;
                    acSelectRelativeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.brakesRelativeLayout:
                if (isBrakes) {
                    isBrakes = false;
                    brakesSelectRelativeLayout.setVisibility(View.GONE);
                } else {
                    isBrakes = true;
                    brakesSelectRelativeLayout.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public void refreshImages() {
        displayImages();
    }
}
