/*
 * Collects a free-text note and up to eighteen photos for a real-time crash report. A single-row
 * CrashDetailsAdapter built in onCreate is bound to a ListView in onCreateView. That same method
 * also looks up eighteen thumbnails and their eighteen dot indicators, and gives every thumbnail
 * the shared imagesOnclick listener. Tapping a thumbnail opens the photo selector for one image
 * slot number; on each onResume, displayImages reads those same slots from the ImageManager
 * singleton and draws either a circle-cropped photo with its dot shown or a placeholder with its
 * dot hidden. shouldProceed saves the note, then sets the crash type to "1" and marks the report
 * object as real-time.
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
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The LocationListenerFragment contract is met only by an empty onAddressChanged, and
 * getCurrentLocationLatLong returns null.
 */
public class RealTimeFragment extends CrashFlowBaseFragment implements LocationListenerFragment {
    /**
     * Shows the single note row; bound to R.id.list1 in onCreateView.
     */
    ListView list;
    CrashDetailsAdapter adapter;
    CrashAdapterListItem items[];

    /**
     * Set from getActivity() in onCreateView and used as the Glide context in displayImages, so
     * images can only be drawn after the view exists.
     */
    Context mContext;

    /**
     * Each thumbnail is drawn from the same slot its click opens; for example, image7 uses slot 19
     * in both imagesOnclick and displayImages.
     */
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image4;
    ImageView image5;
    ImageView image6;
    ImageView image7;
    ImageView image8;
    ImageView image9;
    ImageView image10;
    ImageView image11;
    ImageView image12;
    ImageView image13;
    ImageView image14;
    ImageView image15;
    ImageView image16;
    ImageView image17;
    ImageView image18;

    /**
     * One indicator per thumbnail: VISIBLE when that slot has a non-empty path, GONE otherwise.
     */
    ImageView image1dot;
    ImageView image2dot;
    ImageView image3dot;
    ImageView image4dot;
    ImageView image5dot;
    ImageView image6dot;
    ImageView image7dot;
    ImageView image8dot;
    ImageView image9dot;
    ImageView image10dot;
    ImageView image11dot;
    ImageView image12dot;
    ImageView image13dot;
    ImageView image14dot;
    ImageView image15dot;
    ImageView image16dot;
    ImageView image17dot;
    ImageView image18dot;

    // each thumbnail opens the photo selector for its own image slot
    private View.OnClickListener imagesOnclick =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Slot numbers are not consecutive: image1 to image6 map to 5 to 10, image7 to image14
            // map to 19 to 26, and image15 to image18 map to 1 to 4. displayImages must use
            // exactly this mapping, or a photo picked from one thumbnail will show up under
            // another. Any view id outside these eighteen falls through and does nothing.
            int id = v.getId();
            if (id == R.id.image1) {
                createCapturePhotoSelector(5);
            } else if (id == R.id.image2) {
                createCapturePhotoSelector(6);
            } else if (id == R.id.image3) {
                createCapturePhotoSelector(7);
            } else if (id == R.id.image4) {
                createCapturePhotoSelector(8);
            } else if (id == R.id.image5) {
                createCapturePhotoSelector(9);
            } else if (id == R.id.image6) {
                createCapturePhotoSelector(10);
            } else if (id == R.id.image7) {
                createCapturePhotoSelector(19);
            } else if (id == R.id.image8) {
                createCapturePhotoSelector(20);
            } else if (id == R.id.image9) {
                createCapturePhotoSelector(21);
            } else if (id == R.id.image10) {
                createCapturePhotoSelector(22);
            } else if (id == R.id.image11) {
                createCapturePhotoSelector(23);
            } else if (id == R.id.image12) {
                createCapturePhotoSelector(24);
            } else if (id == R.id.image13) {
                createCapturePhotoSelector(25);
            } else if (id == R.id.image14) {
                createCapturePhotoSelector(26);
            } else if (id == R.id.image15) {
                createCapturePhotoSelector(1);
            } else if (id == R.id.image16) {
                createCapturePhotoSelector(2);
            } else if (id == R.id.image17) {
                createCapturePhotoSelector(3);
            } else if (id == R.id.image18) {
                createCapturePhotoSelector(4);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is built in onCreate, which always precedes state saving, so it is set by the
        // time this runs.
        adapter.saveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single row, so the list on this screen holds just this one field.
        items = new CrashAdapterListItem[]{
                new CrashAdapterListItem(1, R.string.note_or_other_details, 3, true,"", 5, false)
        };
        // Unlike the adapters in MyDetailsFragment, no OnEnableGpsClick callback is passed here,
        // and no set…Details call follows.
        adapter = new CrashDetailsAdapter(null, getActivity(), items);

    }

    @Override
    public boolean back() {
        // Returns false and does no navigation of its own, unlike MyDetailsFragment.back.
        return false;
    }
    @Override
    public void openDrawer() {
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned first because every findViewById lookup below depends on it.
        rootView = inflater.inflate(R.layout.crash_realtime,
                container, false);

        // Captured here rather than in onCreate; displayImages depends on it being set before it
        // runs.
        mContext = getActivity();

        list = (ListView) findViewById(R.id.list1);
        list.setAdapter(adapter);

        // All thumbnails share imagesOnclick, which tells them apart by view id, so each id set
        // here must have a branch there.
        image1 = (ImageView) findViewById(R.id.image1);
        image1.setOnClickListener(imagesOnclick);
        image2 = (ImageView) findViewById(R.id.image2);
        image2.setOnClickListener(imagesOnclick);
        image3 = (ImageView) findViewById(R.id.image3);
        image3.setOnClickListener(imagesOnclick);
        image4 = (ImageView) findViewById(R.id.image4);
        image4.setOnClickListener(imagesOnclick);
        image5 = (ImageView) findViewById(R.id.image5);
        image5.setOnClickListener(imagesOnclick);
        image6 = (ImageView) findViewById(R.id.image6);
        image6.setOnClickListener(imagesOnclick);
        image7 = (ImageView) findViewById(R.id.image7);
        image7.setOnClickListener(imagesOnclick);
        image8 = (ImageView) findViewById(R.id.image8);
        image8.setOnClickListener(imagesOnclick);
        image9 = (ImageView) findViewById(R.id.image9);
        image9.setOnClickListener(imagesOnclick);
        image10 = (ImageView) findViewById(R.id.image10);
        image10.setOnClickListener(imagesOnclick);
        image11 = (ImageView) findViewById(R.id.image11);
        image11.setOnClickListener(imagesOnclick);
        image12 = (ImageView) findViewById(R.id.image12);
        image12.setOnClickListener(imagesOnclick);
        image13 = (ImageView) findViewById(R.id.image13);
        image13.setOnClickListener(imagesOnclick);
        image14 = (ImageView) findViewById(R.id.image14);
        image14.setOnClickListener(imagesOnclick);
        image15 = (ImageView) findViewById(R.id.image15);
        image15.setOnClickListener(imagesOnclick);
        image16 = (ImageView) findViewById(R.id.image16);
        image16.setOnClickListener(imagesOnclick);
        image17 = (ImageView) findViewById(R.id.image17);
        image17.setOnClickListener(imagesOnclick);
        image18 = (ImageView) findViewById(R.id.image18);
        image18.setOnClickListener(imagesOnclick);

        // The dots get no listeners; only displayImages changes their visibility.
        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);
        image5dot = (ImageView) findViewById(R.id.image5dot);
        image6dot = (ImageView) findViewById(R.id.image6dot);
        image7dot = (ImageView) findViewById(R.id.image7dot);
        image8dot = (ImageView) findViewById(R.id.image8dot);
        image9dot = (ImageView) findViewById(R.id.image9dot);
        image10dot = (ImageView) findViewById(R.id.image10dot);
        image11dot = (ImageView) findViewById(R.id.image11dot);
        image12dot = (ImageView) findViewById(R.id.image12dot);
        image13dot = (ImageView) findViewById(R.id.image13dot);
        image14dot = (ImageView) findViewById(R.id.image14dot);
        image15dot = (ImageView) findViewById(R.id.image15dot);
        image16dot = (ImageView) findViewById(R.id.image16dot);
        image17dot = (ImageView) findViewById(R.id.image17dot);
        image18dot = (ImageView) findViewById(R.id.image18dot);

        // Sets the action bar the same way MyDetailsFragment does, before the keyboard is hidden.
        refreshActionbar(1);
        hideSoftKeyboard(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Indicator 1 is set again on every resume; RealTimePreviewFragment sets 3 instead.
        setActionIndicator(1);
        // Redrawing on each resume makes the thumbnails reflect whatever paths ImageManager holds
        // at that moment, including any change made while this screen was paused.
        refreshImages();
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void onAddressChanged(Address address) {

    }

    private void displayImages() {
        // Each block below repeats one pattern for one slot, in the same thumbnail order as
        // imagesOnclick.
        ImageManager imageManager = ImageManager.getInstance();

        String path = imageManager.getImageToDisplay(5);
        // A null path and an empty path are both treated as no photo. For example, if
        // getImageToDisplay(5) returns a file path, Glide loads it circle-cropped into image1 and
        // image1dot becomes VISIBLE; if it returns null or an empty string, image1 gets the
        // btn_add_photo drawable and image1dot goes GONE.
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image1);
            // Glide completes the load asynchronously, so the dot can appear slightly before the
            // photo does.
            image1dot.setVisibility(View.VISIBLE);
        } else {
            // The placeholder is set explicitly so that a thumbnail which showed a photo earlier
            // does not keep it once its path is cleared.
            image1.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(6);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image2);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            image2.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(7);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image3);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            image3.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(8);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image4);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            image4.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(9);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image5);
            image5dot.setVisibility(View.VISIBLE);
        } else {
            image5.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(10);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image6);
            image6dot.setVisibility(View.VISIBLE);
        } else {
            image6.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }

        // From here the slots jump to 19 through 26, for image7 to image14.
        path = imageManager.getImageToDisplay(19);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image7);
            image7dot.setVisibility(View.VISIBLE);
        } else {
            image7.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image7dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(20);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image8);
            image8dot.setVisibility(View.VISIBLE);
        } else {
            image8.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image8dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(21);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image9);
            image9dot.setVisibility(View.VISIBLE);
        } else {
            image9.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image9dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(22);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image10);
            image10dot.setVisibility(View.VISIBLE);
        } else {
            image10.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image10dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(23);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image11);
            image11dot.setVisibility(View.VISIBLE);
        } else {
            image11.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image11dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(24);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image12);
            image12dot.setVisibility(View.VISIBLE);
        } else {
            image12.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image12dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(25);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image13);
            image13dot.setVisibility(View.VISIBLE);
        } else {
            image13.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image13dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(26);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image14);
            image14dot.setVisibility(View.VISIBLE);
        } else {
            image14.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image14dot.setVisibility(View.GONE);
        }

        // The last four thumbnails, image15 to image18, show slots 1 to 4.
        path = imageManager.getImageToDisplay(1);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image15);
            image15dot.setVisibility(View.VISIBLE);
        } else {
            image15.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image15dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(2);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image16);
            image16dot.setVisibility(View.VISIBLE);
        } else {
            image16.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image16dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(3);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image17);
            image17dot.setVisibility(View.VISIBLE);
        } else {
            image17.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image17dot.setVisibility(View.GONE);
        }

        path = imageManager.getImageToDisplay(4);
        if (path != null && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image18);
            image18dot.setVisibility(View.VISIBLE);
        } else {
            image18.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image18dot.setVisibility(View.GONE);
        }

    }

    @Override
    public void refreshImages() {
        // Delegates straight to displayImages, so any caller of refreshImages redraws all eighteen
        // slots.
        displayImages();
    }

    @Override
    public void displayPermissionError() {

    }


    @Override
    public boolean shouldProceed() {
        // The note is saved before the report is tagged; both steps run on every call, and the
        // method always returns true.
        adapter.saveData();
        // The crash type is stored as the string "1" on the CrashReportManager instance obtained
        // through getInstance.
        CrashReportManager.getInstance().setCrashType("1");
        // getCrashReportObject takes the activity and returns the report object whose RealTime
        // field is set here; nothing in this class clears it again.
        CrashReportManager.getInstance().getCrashReportObject(getActivity()).RealTime = true;
        return true;
    }
}
