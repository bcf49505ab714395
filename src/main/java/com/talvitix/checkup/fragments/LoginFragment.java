/*
 * Builds one page of a paged promotional view from a page index. newInstance stores the index in
 * the fragment's argument bundle, and onCreateView reads it back to choose a title string and a
 * car image. A tap anywhere on the page passes the same index to launchSite, which opens a web
 * address through an ACTION_VIEW intent. Indices 0, 1 and 2 each get their own content, and any
 * other index shows the index 2 content.
 */
package com.talvitix.checkup.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.checkup.R;

public class LoginFragment extends Fragment {
    /**
     * Page indices shared by onCreateView and launchSite; both must test the same values so the
     * page that is shown and the page that is opened stay matched.
     */
    static final int FIRST_PAGE = 0;
    static final int SECOND_PAGE = 1;
    static final int THIRD_PAGE = 2;

    public static LoginFragment newInstance(int num){
        LoginFragment f = new LoginFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no argument bundle the page shows index 1 content; a bundle without a "num" key
        // makes getInt return 0, which gives the index 0 content.
        int mNum = 1;
        if(getArguments() != null){
            mNum = getArguments().getInt("num");
        }
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.titleTextView);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.carImageView);
        if(mNum == THIRD_PAGE){
            title.setText(R.string.click_to_rent_local);
            imageView.setImageResource(R.drawable.img_car_1);
        }else if(mNum == SECOND_PAGE){
            title.setText(R.string.click_to_rent_abroad);
            imageView.setImageResource(R.drawable.img_car_2);
        }else if(mNum == FIRST_PAGE){
            title.setText(R.string.click_to_buy);
            imageView.setImageResource(R.drawable.img_car_3);
        }else{
            title.setText(R.string.click_to_rent_local);
            imageView.setImageResource(R.drawable.img_car_1);
        }
        // mNum is reassigned above, so the anonymous listener needs this final copy to capture it.
        final int finalMNum = mNum;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSite(finalMNum);
            }
        });
        return rootView;
    }

    private void launchSite(int pageNum){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Each of indices 0 to 2 sets its own web address as the intent data; startActivity then
        // hands the intent to whatever app handles viewing it.
        if(pageNum == THIRD_PAGE){
            i.setData(Uri.parse("https://www.car-rental.example/השכרת-רכב-בארץ/"));
        }else if(pageNum == SECOND_PAGE){
            i.setData(Uri.parse("https://www.car-rental.example/השכרת-רכב-בחול/"));
        }else if(pageNum == FIRST_PAGE){
            i.setData(Uri.parse("https://www.car-rental.example/מכירת-רכב/"));
        }
        startActivity(i);
    }
}
