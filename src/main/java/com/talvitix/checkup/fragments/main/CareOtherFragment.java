/*
 * Collects a free-text comment and up to four photos for a care request before moving on. Each of
 * the four image views calls createCapturePhotoSelector with its own slot number, 51 to 54.
 * displayImages redraws every slot from ImageManager on each resume and whenever refreshImages is
 * called. Next requires a non-empty comment and forwards only the care type and the comment.
 * Leaving through the back button or back() calls deleteAllFiles on ImageManager.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class CareOtherFragment extends BaseFragment implements ImagesInterface {

    Context mContext;
    int mCareType;
    /**
     * Filled only when Next is pressed, from the EditText's current text.
     */
    String mOtherComment;

    /**
     * The images shown in the four slots are looked up here by slot number.
     */
    ImageManager imageManager;

    // views
    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;
    EditText mOtherCommentEditText;

    ImageView mImageOne;
    ImageView mImageTwo;
    ImageView mImageThree;
    ImageView mImageFour;

    /**
     * Each dot marks a filled slot: it is visible when that slot has an image path and gone
     * otherwise.
     */
    ImageView image1dot;
    ImageView image2dot;
    ImageView image3dot;
    ImageView image4dot;

    /**
     * Maps each image view to its slot number, 51 to 54; displayImages reads the same numbers
     * back, so the two places must stay in step.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.image1) {
                createCapturePhotoSelector(51);
            } else if (id == R.id.image2) {
                createCapturePhotoSelector(52);
            } else if (id == R.id.image3) {
                createCapturePhotoSelector(53);
            } else if (id == R.id.image4) {
                createCapturePhotoSelector(54);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_other, container, false);
        mContext = getActivity();

        Bundle bundle = getArguments();
        mCareType = bundle.getInt("care_type");

        imageManager = ImageManager.getInstance();

        mBackRelativeLayout = findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the photo files before popping the back stack, the same step back()
                // takes.
                imageManager.deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOtherComment = mOtherCommentEditText.getText().toString();

                // An empty comment blocks navigation; text made only of spaces has a length above
                // zero and passes.
                if (mOtherComment.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_comment, Toast.LENGTH_SHORT).show();
                } else {

                    hideKeyboard();

                    Bundle bundle = new Bundle();
                    bundle.putInt("care_type", mCareType);
                    // The photos are not put in the bundle; only the care type and the comment go
                    // to screen 49.
                    bundle.putString("other_comment", mOtherComment);

                    displayFragment(49, bundle);
                }
            }
        });

        // Looked up after the Next listener is attached, which works because the listener reads
        // this field only when clicked.
        mOtherCommentEditText = findViewById(R.id.otherCommentEditText);

        mImageOne = findViewById(R.id.image1);
        mImageOne.setOnClickListener(imagesOnclick);

        mImageTwo = findViewById(R.id.image2);
        mImageTwo.setOnClickListener(imagesOnclick);

        mImageThree = findViewById(R.id.image3);
        mImageThree.setOnClickListener(imagesOnclick);

        mImageFour = findViewById(R.id.image4);
        mImageFour.setOnClickListener(imagesOnclick);

        image1dot = findViewById(R.id.image1dot);
        image2dot = findViewById(R.id.image2dot);
        image3dot = findViewById(R.id.image3dot);
        image4dot = findViewById(R.id.image4dot);

        return rootView;
    }

    /**
     * Slots are redrawn on every resume as well as through refreshImages.
     */
    public void onResume() {
        super.onResume();
        displayImages();
    }

    public void setHeaderTitle(String title) {
    }

    public boolean back() {

        // Deletes the photo files and then returns false.
        imageManager.deleteAllFiles();
        return false;
    }

    /**
     * For each slot, a non-null, non-empty path is loaded with Glide, cropped to a circle and
     * shown with its dot; otherwise the slot falls back to the add-photo drawable and its dot is
     * hidden. For example, if only slot 52 has a path, only image2 shows a photo and only
     * image2dot is visible.
     */
    private void displayImages() {

        // This local variable shadows the field of the same name.
        ImageManager imageManager = ImageManager.getInstance();

        String path1 = imageManager.getImageToDisplay(51);
        if (path1 != null && path1.length() > 0) {
            Glide.with(mContext).load(path1).apply(RequestOptions.circleCropTransform()).into(mImageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            mImageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        String path2 = imageManager.getImageToDisplay(52);
        if (path2 != null && path2.length() > 0) {
            Glide.with(mContext).load(path2).apply(RequestOptions.circleCropTransform()).into(mImageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            mImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        String path3 = imageManager.getImageToDisplay(53);
        if (path3 != null && path3.length() > 0) {
            Glide.with(mContext).load(path3).apply(RequestOptions.circleCropTransform()).into(mImageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            mImageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        String path4 = imageManager.getImageToDisplay(54);
        if (path4 != null && path4.length() > 0) {
            Glide.with(mContext).load(path4).apply(RequestOptions.circleCropTransform()).into(mImageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            mImageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the comment field's window token, with flags set to 0.
        imm.hideSoftInputFromWindow(mOtherCommentEditText.getWindowToken(), 0);
    }
}
