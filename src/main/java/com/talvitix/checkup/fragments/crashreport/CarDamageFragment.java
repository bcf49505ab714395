/*
 * Runs the crash-report step that collects remarks on the user's own and the third party's damage,
 * plus up to eight photos. Eight image tiles map in order to photo slots 19 to 26. Tapping a tile
 * calls createCapturePhotoSelector with its slot. Each onResume calls refreshImages, which redraws
 * every tile from ImageManager's stored image or a placeholder and shows or hides its dot. The
 * accident mode from getAccidentMode hides the third-party section in DAMAGE_ACCIDENT_MODE and
 * also picks the header title. shouldProceed holds the user until the own-remarks field has text,
 * then copies both remarks into the shared crash report object.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class CarDamageFragment extends CrashFlowBaseFragment {

    /**
     * Remark fields whose text survives recreation through onSaveInstanceState and restoreState.
     */
    EditText myRemarks, thirdPartyRemarks;
    /**
     * Areas that focus the matching remark field and bring up the soft keyboard when tapped.
     */
    View stub1, stub2;
    /**
     * Tiles image1 to image8 correspond in order to ImageManager slots 19 to 26, both in
     * displayImages and in imagesOnclick.
     */
    ImageView imageOne, imageTwo, imageThree;
    ImageView imageFour, imageFive, imageSix;
    ImageView imageSeven, imageEight;

    /**
     * Dots shown only while the matching slot holds an image.
     */
    ImageView image1dot, image2dot, image3dot;
    ImageView image4dot, image5dot, image6dot;
    ImageView image7dot, image8dot;

    /**
     * Read again in onResume as well as in onCreateView, so the header title follows the mode each
     * time the page comes back.
     */
    int mAccidentMode;

    /**
     * The activity, stored so Glide can bind image loads to it.
     */
    Context mContext;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads back.
        outState.putString("myRemarks",myRemarks.getText().toString());
        outState.putString("thirdPartyRemarks",thirdPartyRemarks.getText().toString());
    }

    private void restoreState(Bundle savedInstanceState){
        myRemarks.setText(savedInstanceState.getString("myRemarks"));
        thirdPartyRemarks.setText(savedInstanceState.getString("thirdPartyRemarks"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_damage, container, false);

        hideSoftKeyboard(rootView);

        mContext = getActivity();

        // The listener uses myRemarks, which is only assigned further down; this works because a
        // click can only arrive after onCreateView has returned.
        stub1 = findViewById(R.id.remarks_stub1);
        stub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(myRemarks);
            }
        });

        stub2 = findViewById(R.id.remarks_stub2);
        stub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(thirdPartyRemarks);
            }
        });


        myRemarks = (EditText) findViewById(R.id.my_remarks);
        thirdPartyRemarks = (EditText) findViewById(R.id.third_party_remarks);

        // All eight tiles share one listener that picks the photo slot from the clicked view's id.
        imageOne = (ImageView) findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);

        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);

        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);

        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        imageFive = (ImageView) findViewById(R.id.image5);
        imageFive.setOnClickListener(imagesOnclick);

        imageSix = (ImageView) findViewById(R.id.image6);
        imageSix.setOnClickListener(imagesOnclick);

        imageSeven = (ImageView) findViewById(R.id.image7);
        imageSeven.setOnClickListener(imagesOnclick);

        imageEight = (ImageView) findViewById(R.id.image8);
        imageEight.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);

        image4dot = (ImageView) findViewById(R.id.image4dot);
        image5dot = (ImageView) findViewById(R.id.image5dot);
        image6dot = (ImageView) findViewById(R.id.image6dot);

        image7dot = (ImageView) findViewById(R.id.image7dot);
        image8dot = (ImageView) findViewById(R.id.image8dot);


        refreshActionbar(5);

        // Restoring has to come after both EditTexts are looked up; on first creation
        // savedInstanceState is null and the fields keep their layout defaults.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }

        mAccidentMode = getAccidentMode();
        TextView thirdPartyHeader = (TextView) findViewById(R.id.header2);
        LinearLayout remarksLayout2 = (LinearLayout) findViewById(R.id.remarks_layout2);
        LinearLayout thirdPartyDamageLayout = (LinearLayout) findViewById(R.id.thirdPartyDamageLayout);
        // In DAMAGE_ACCIDENT_MODE the third-party header, remarks and damage layout are all GONE;
        // in any other mode all three are VISIBLE.
        if(mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE){
            thirdPartyHeader.setVisibility(View.GONE);
            remarksLayout2.setVisibility(View.GONE);
            thirdPartyDamageLayout.setVisibility(View.GONE);

        }else{
            thirdPartyHeader.setVisibility(View.VISIBLE);
            remarksLayout2.setVisibility(View.VISIBLE);
            thirdPartyDamageLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * For each slot from 19 to 26, a non-empty string from getImageToDisplay is loaded by Glide
     * into the matching tile with a circular crop and shows its dot. A null or empty string shows
     * the add-photo placeholder and hides the dot. For example, if only slot 21 holds an image,
     * only the third tile shows a photo and only image3dot is visible.
     */
    private void displayImages(){
        ImageManager imageManager = ImageManager.getInstance();


        String image1 = imageManager.getImageToDisplay(19);


        // A null string and an empty string are treated the same way.
        if(image1!=null && image1.length()>0){
            Glide.with(mContext)
                    .load(image1)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageOne);

            image1dot.setVisibility(View.VISIBLE);

        }else {
            // The placeholder is set explicitly so that a tile which showed a photo earlier is
            // reset once its slot is empty.
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        String image2 = imageManager.getImageToDisplay(20);

        if(image2!=null && image2.length()>0){
            Glide.with(mContext)
                    .load(image2)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageTwo);

            image2dot.setVisibility(View.VISIBLE);

        }else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        String image3 = imageManager.getImageToDisplay(21);


        if(image3!=null && image3.length()>0){
            Glide.with(mContext)
                    .load(image3)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageThree);

            image3dot.setVisibility(View.VISIBLE);

        }else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        String image4 = imageManager.getImageToDisplay(22);

        if(image4!=null && image4.length()>0){
            Glide.with(mContext)
                    .load(image4)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageFour);

            image4dot.setVisibility(View.VISIBLE);

        }else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

        String image5 = imageManager.getImageToDisplay(23);

        if(image5!=null && image5.length()>0){
            Glide.with(mContext)
                    .load(image5)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageFive);

            image5dot.setVisibility(View.VISIBLE);

        }else {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }

        String image6 = imageManager.getImageToDisplay(24);

        if(image6!=null && image6.length()>0){
            Glide.with(mContext)
                    .load(image6)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageSix);

            image6dot.setVisibility(View.VISIBLE);

        }else {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }

        String image7 = imageManager.getImageToDisplay(25);

        if(image7!=null && image7.length()>0){
            Glide.with(mContext)
                    .load(image7)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageSeven);

            image7dot.setVisibility(View.VISIBLE);

        }else {
            imageSeven.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image7dot.setVisibility(View.GONE);
        }

        String image8 = imageManager.getImageToDisplay(26);

        if(image8!=null && image8.length()>0){
            Glide.with(mContext)
                    .load(image8)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageEight);

            image8dot.setVisibility(View.VISIBLE);

        }else {
            imageEight.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image8dot.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed here do nothing; the slot numbers must match the ones displayImages
            // reads for the same tiles.
            switch(v.getId()){
                case R.id.image1:
                    createCapturePhotoSelector(19);
                    break;
                case R.id.image2:
                    createCapturePhotoSelector(20);
                    break;
                case R.id.image3:
                    createCapturePhotoSelector(21);
                    break;
                case R.id.image4:
                    createCapturePhotoSelector(22);
                    break;
                case R.id.image5:
                    createCapturePhotoSelector(23);
                    break;
                case R.id.image6:
                    createCapturePhotoSelector(24);
                    break;
                case R.id.image7:
                    createCapturePhotoSelector(25);
                    break;
                case R.id.image8:
                    createCapturePhotoSelector(26);
                    break;
            }
        }
    };

    /**
     * Focuses the field and puts the cursor after any text already there. The keyboard request is
     * posted to the field with a 200 ms delay so it runs after the focus change has been handled.
     */
    private void showKeyboard(final EditText et){
        et.requestFocus();
        et.requestFocusFromTouch();
        et.setSelection(et.getText().length());
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(et, 0);
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from adding a photo, so refreshImages here
        // redraws the tiles with any new image.
        setActionIndicator(4);
        mAccidentMode = getAccidentMode();
        if(mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE){
            setHeaderTitle(getString(R.string.damage_details_report));
        }else {
            setHeaderTitle(getString(R.string.car_damage));
        }
        refreshImages();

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
        displayImages();
    }

    @Override
    public boolean shouldProceed() {

        // Example: empty own remarks return false and store nothing. "scratch" stores both fields,
        // where the third-party text may be empty and is stored even when its section is hidden.
        if(myRemarks.getText().toString().length()==0){
            return false;
        }else {

            // Each write goes to the object that getCrashReportObject returns for the current
            // activity.
            CrashReportManager.getInstance().getCrashReportObject(getActivity()).CustomerDamge = myRemarks.getText().toString();
            CrashReportManager.getInstance().getCrashReportObject(getActivity()).ThirdPartDamage = thirdPartyRemarks.getText().toString();

            return true;
        }
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public boolean back() {
        return true;
    }
}
