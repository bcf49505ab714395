/*
 * Collects casualty and witness details and up to eight photos as one step of a crash-report flow.
 * onCreate builds four fixed item arrays, each wrapped in a CrashDetailsAdapter. onCreateView
 * binds those adapters to four ListViews and routes all eight photo buttons to a single click
 * listener. onResume sets the header and redraws every photo slot from ImageManager using slot
 * numbers 11 to 18. Adapter contents are written back through saveData both when state is saved
 * and when the flow asks shouldProceed. That is why onCreate must run before either of these and
 * before onCreateView.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.CrashDetailsAdapter;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Most base-class hooks here are left empty or return fixed values; the real work is the adapters
 * and the photo slots.
 */
public class CasualtyFragment extends CrashFlowBaseFragment {

    /**
     * Row definitions: one and three hold the four-row casualty and witness blocks, two and four
     * hold a single row each (extra casualties and extra witnesses).
     */
    CrashAdapterListItem[] itemsOne;
    CrashAdapterListItem[] itemsTwo;
    CrashAdapterListItem[] itemsThree;
    CrashAdapterListItem[] itemsFour;
    /**
     * Each adapter owns the array of the same number and is the only thing that calls saveData on
     * it.
     */
    CrashDetailsAdapter adapterOne;
    CrashDetailsAdapter adapterTwo;
    CrashDetailsAdapter adapterThree;
    CrashDetailsAdapter adapterFour;
    ListView listOne;
    ListView listTwo;
    ListView listThree;
    ListView listFour;
    /**
     * Photo buttons, paired in order with slots 11 to 18 in both the click listener and
     * displayImages.
     */
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    ImageView imageFive;
    ImageView imageSix;
    ImageView imageSeven;
    ImageView imageEight;
    /**
     * Indicator shown only while the matching photo slot has a non-empty image path.
     */
    ImageView image1dot;
    ImageView image2dot;
    ImageView image3dot;
    ImageView image4dot;
    ImageView image5dot;
    ImageView image6dot;
    ImageView image7dot;
    ImageView image8dot;

    /**
     * Set in onCreateView and used by Glide in displayImages, so images can only be drawn after
     * the view exists.
     */
    Context mContext;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Adapters are created in onCreate, so they exist here even if no view was ever built.
        adapterOne.saveData();
        adapterTwo.saveData();
        adapterThree.saveData();
        adapterFour.saveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row gets its own number (33 to 36 here, 37 to 40 for witnesses, 44 and 45 for the
        // single rows), so no two rows in this screen share one.
        itemsOne = new CrashAdapterListItem[] {
                new CrashAdapterListItem(1, R.string.casualty_name, 1, true, "", 33, false),
                new CrashAdapterListItem(2, R.string.pid, 1, true, "", 34, false),
                new CrashAdapterListItem(1, R.string.address, 1, true, "", 35, false),
                new CrashAdapterListItem(2, R.string.phone, 1, true, "", 36, false)

        };
        // Adapters live in fragment fields created once per instance, so the same adapters are
        // reused whenever onCreateView rebuilds the view.
        adapterOne = new CrashDetailsAdapter(null, getActivity(), itemsOne);
        itemsTwo = new CrashAdapterListItem[] {
                new CrashAdapterListItem(1, R.string.more_casualty, 3, true, "", 44, false, R.string.more_casualty_hint)
        };
        adapterTwo = new CrashDetailsAdapter(null, getActivity(), itemsTwo);
        itemsThree = new CrashAdapterListItem[] {
                new CrashAdapterListItem(1, R.string.witness_name, 1, true, "", 37, false),
                new CrashAdapterListItem(2, R.string.pid, 1, true, "", 38, false),
                new CrashAdapterListItem(1, R.string.address, 1, true, "", 39, false),
                new CrashAdapterListItem(2, R.string.phone, 1, true, "", 40, false)

        };
        adapterThree = new CrashDetailsAdapter(null, getActivity(), itemsThree);
        itemsFour = new CrashAdapterListItem[] {
                new CrashAdapterListItem(1, R.string.more_witness, 3, true, "", 45, false, R.string.more_witness_hint)
        };
        adapterFour = new CrashDetailsAdapter(null, getActivity(), itemsFour);

    }


    @Override
    public void onResume() {
        super.onResume();
        setActionIndicator(3);
        setHeaderTitle(getString(R.string.casualty_and_witness));
        // Redraws on every resume, so a photo stored in ImageManager while this fragment was
        // paused is shown when it comes back.
        refreshImages();
    }

    @Override
    public void saveSignature() {

    }
    @Override
    public boolean back() {
        // Always true, with no checks and no state change.
        return true;
    }


    @Override
    public void displayPermissionError() {

    }
    @Override
    public void openDrawer() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned first because the findViewById calls below resolve against it.
        rootView = inflater.inflate(R.layout.casualty_fragment, container, false);
        mContext = getActivity();
        // Each list receives the adapter made in onCreate; if onCreate had not run, setAdapter
        // would receive null.
        listOne = (ListView) findViewById(R.id.list1);
        listOne.setAdapter(adapterOne);
        listTwo = (ListView) findViewById(R.id.list2);
        listTwo.setAdapter(adapterTwo);
        listThree = (ListView) findViewById(R.id.list3);
        listThree.setAdapter(adapterThree);
        listFour = (ListView) findViewById(R.id.list4);
        listFour.setAdapter(adapterFour);
        // All eight buttons share imagesOnclick, which tells them apart by view id.
        imageOne = (ImageView) findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo =(ImageView) findViewById(R.id.image2);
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

        // Dot views are only shown or hidden by displayImages and get no click handler.
        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);
        image5dot = (ImageView) findViewById(R.id.image5dot);
        image6dot = (ImageView) findViewById(R.id.image6dot);
        image7dot = (ImageView) findViewById(R.id.image7dot);
        image8dot = (ImageView) findViewById(R.id.image8dot);
        // The 4 passed here and the 3 in onResume are separate values taken as they are.
        refreshActionbar(4);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Maps the clicked view to its photo slot, for example image3 leads to
            // createCapturePhotoSelector(13). A view with any other id falls through and does
            // nothing.
            int id = v.getId();
            if (id == R.id.image1) {
                createCapturePhotoSelector(11);
            } else if (id == R.id.image2) {
                createCapturePhotoSelector(12);
            } else if (id == R.id.image3) {
                createCapturePhotoSelector(13);
            } else if (id == R.id.image4) {
                createCapturePhotoSelector(14);
            } else if (id == R.id.image5) {
                createCapturePhotoSelector(15);
            } else if (id == R.id.image6) {
                createCapturePhotoSelector(16);
            } else if (id == R.id.image7) {
                createCapturePhotoSelector(17);
            } else if (id == R.id.image8) {
                createCapturePhotoSelector(18);
            }
        }
    };

    /**
     * Runs the same check for slots 11 to 18 in order, and every slot is updated on every call.
     */
    private void displayImages() {
        ImageManager imageManager = ImageManager.getInstance();

        String imagePath1 = imageManager.getImageToDisplay(11);
        // Null and empty paths are treated the same. For example, if slot 11 returns "", imageOne
        // shows the add-photo placeholder and image1dot is hidden.
        if (imagePath1 != null && imagePath1.length() > 0) {
            // Glide loads the path asynchronously and crops it to a circle before placing it into
            // the button.
            Glide.with(mContext).load(imagePath1).apply(RequestOptions.circleCropTransform()).into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            // The placeholder is set explicitly so that a slot whose path has become empty does
            // not keep showing its previous photo.
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        // Slots 12 to 18 repeat the slot 11 pattern, each with its own button and dot.
        String imagePath2 = imageManager.getImageToDisplay(12);
        if (imagePath2 != null && imagePath2.length() > 0) {
            Glide.with(mContext).load(imagePath2).apply(RequestOptions.circleCropTransform()).into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        String imagePath3 = imageManager.getImageToDisplay(13);
        if (imagePath3 != null && imagePath3.length() > 0) {
            Glide.with(mContext).load(imagePath3).apply(RequestOptions.circleCropTransform()).into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        String imagePath4 = imageManager.getImageToDisplay(14);
        if (imagePath4 != null && imagePath4.length() > 0) {
            Glide.with(mContext).load(imagePath4).apply(RequestOptions.circleCropTransform()).into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

        String imagePath5 = imageManager.getImageToDisplay(15);
        if (imagePath5 != null && imagePath5.length() > 0) {
            Glide.with(mContext).load(imagePath5).apply(RequestOptions.circleCropTransform()).into(imageFive);
            image5dot.setVisibility(View.VISIBLE);
        } else {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }

        String imagePath6 = imageManager.getImageToDisplay(16);
        if (imagePath6 != null && imagePath6.length() > 0) {
            Glide.with(mContext).load(imagePath6).apply(RequestOptions.circleCropTransform()).into(imageSix);
            image6dot.setVisibility(View.VISIBLE);
        } else {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }

        String imagePath7 = imageManager.getImageToDisplay(17);
        if (imagePath7 != null && imagePath7.length() > 0) {
            Glide.with(mContext).load(imagePath7).apply(RequestOptions.circleCropTransform()).into(imageSeven);
            image7dot.setVisibility(View.VISIBLE);
        } else {
            imageSeven.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image7dot.setVisibility(View.GONE);
        }

        String imagePath8 = imageManager.getImageToDisplay(18);
        if (imagePath8 != null && imagePath8.length() > 0) {
            Glide.with(mContext).load(imagePath8).apply(RequestOptions.circleCropTransform()).into(imageEight);
            image8dot.setVisibility(View.VISIBLE);
        } else {
            imageEight.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image8dot.setVisibility(View.GONE);
        }

    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    @Override
    public boolean shouldProceed() {
        adapterOne.saveData();
        adapterTwo.saveData();
        adapterThree.saveData();
        adapterFour.saveData();
        return true;
    }

    @Override
    public void UpdateSideMenu() {
    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }
}
