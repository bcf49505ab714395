/*
 * Full-screen image viewer: it takes a URL from the fragment arguments and hands it to Glide to
 * load into the image view, and a back control pops this fragment off the activity's back stack.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.bumptech.glide.Glide;

public class ImageFragment extends BaseFragment {

    RelativeLayout mClose;

    Context mContext;

    ImageView mImageView;
    String mImageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.image, container, false);
        mContext = getActivity();

        // Callers must supply arguments with an image_url string; with no arguments set,
        // getArguments returns null and the next line throws.
        Bundle bundle = getArguments();

        mImageUrl = bundle.getString("image_url");


        mClose = (RelativeLayout) findViewById(R.id.backButton);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mImageView = (ImageView) findViewById(R.id.imageView1);

        // Glide fetches and decodes the image off the main thread and sets it on the view when
        // ready, tied to the activity context's lifecycle.
        Glide
                .with(mContext)
                .load(mImageUrl)
                .into(mImageView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }
}
