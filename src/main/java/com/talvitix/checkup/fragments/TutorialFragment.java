/*
 * Fills one page of a six-page tutorial with a title, body text and image chosen by a page index.
 * newInstance stores the index in the argument bundle, and onCreateView reads it back to set the
 * three views. The mapping runs in reverse: index 0 shows the sixth set of resources and index 5
 * shows the first. Unknown indices show the sixth set, and the page has no click handling.
 */
package com.talvitix.checkup.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.checkup.R;

public class TutorialFragment extends Fragment {
    /**
     * Six page indices, 0 to 5, tested in descending order in onCreateView.
     */
    static final int FIRST_PAGE = 0;
    static final int SECOND_PAGE = 1;
    static final int THIRD_PAGE = 2;
    static final int FOURTH_PAGE = 3;
    static final int FIFTH_PAGE = 4;
    static final int SIX_PAGE = 5;

    public static TutorialFragment newInstance(int num){
        TutorialFragment f = new TutorialFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no argument bundle the index stays 1 and shows the fifth resource set; a bundle
        // without "num" yields 0 and shows the sixth.
        int mNum = 1;
        if(getArguments() != null){
            mNum = getArguments().getInt("num");
        }
        View rootView = inflater.inflate(R.layout.tutorial_fragment, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.tutorialTitleTextView);
        TextView text = (TextView) rootView.findViewById(R.id.tutorialTextTextView);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorialImageView);
        // Reverse mapping: resource set number equals 6 minus the index, so index 5 gives set 1
        // and index 2 gives set 4.
        if(mNum == SIX_PAGE){
            title.setText(R.string.tutorial_title_1);
            text.setText(R.string.tutorial_text_1);
            imageView.setImageResource(R.drawable.img_guide_photo_1);
        }else if(mNum == FIFTH_PAGE){
            title.setText(R.string.tutorial_title_2);
            text.setText(R.string.tutorial_text_2);
            imageView.setImageResource(R.drawable.img_guide_photo_2);
        }else if(mNum == FOURTH_PAGE){
            title.setText(R.string.tutorial_title_3);
            text.setText(R.string.tutorial_text_3);
            imageView.setImageResource(R.drawable.img_guide_photo_3);
        }else if(mNum == THIRD_PAGE){
            title.setText(R.string.tutorial_title_4);
            text.setText(R.string.tutorial_text_4);
            imageView.setImageResource(R.drawable.img_guide_photo_4);
        }else if(mNum == SECOND_PAGE){
            title.setText(R.string.tutorial_title_5);
            text.setText(R.string.tutorial_text_5);
            imageView.setImageResource(R.drawable.img_guide_photo_5);
        }else if(mNum == FIRST_PAGE){
            title.setText(R.string.tutorial_title_6);
            text.setText(R.string.tutorial_text_6);
            imageView.setImageResource(R.drawable.img_guide_photo_6);
        }else{
            title.setText(R.string.tutorial_title_6);
            text.setText(R.string.tutorial_text_6);
            imageView.setImageResource(R.drawable.img_guide_photo_6);
        }
        return rootView;
    }
}
