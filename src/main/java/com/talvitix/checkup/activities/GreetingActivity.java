/*
 * Runs a two-page greeting wizard in a pager that starts on index 1. The approve button stores the
 * "eula" preference as false, reports updateEula(false) to the server and moves to index 0. The
 * cancel button reports updateEula(true) and closes the screen. The page listener swaps which
 * button panel is visible and recolours the two step indicators. From index 0 the continue button
 * opens NewAccountActivity when a user token exists, or LoginActivity otherwise, while skip goes
 * straight to MainActivity; each of these finishes this activity.
 */
package com.talvitix.checkup.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.GreetingFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.NonSwipeableViewPager;

public class GreetingActivity extends FragmentActivity {

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 2;
    /**
     * Holds no value that any code here reads or writes.
     */
    private int mStep;

    /**
     * The pager widget, which handles animation between the wizard steps.
     */
    private NonSwipeableViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    private LinearLayout mStep1LinearLayout;
    private LinearLayout mStep2LinearLayout;
    private LinearLayout mFinishLinearLayout;

    private LinearLayout mContinueLinearLayout;

    private RelativeLayout approveRelativeLayout;
    private RelativeLayout cancelRelativeLayout;
    private RelativeLayout mContinueRelativeLayout;
    private RelativeLayout mSkipRelativeLayout;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greeting);

        mContext = this;

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (NonSwipeableViewPager) findViewById(R.id.greetingViewPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // setCurrentItem(1) runs before the listener below is added, so the listener never fires
        // for this first selection.
        mPager.setCurrentItem(1);
        // With only NUM_PAGES pages, a limit of 6 keeps every page's fragment attached instead of
        // destroying off-screen ones.
        mPager.setOffscreenPageLimit(6);
        // The listener uses layouts that are looked up further down; they must be assigned before
        // any page change reaches it, which holds because the only page move in this class is the
        // approve click.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // Index 0 is the state after approval: the finish panel is hidden, the
                    // continue panel is shown, and both step indicators use the selected
                    // background.
                    case 0:
                        mFinishLinearLayout.animate()
                                .alpha(0f)
                                .setDuration(200);
                        mFinishLinearLayout.setVisibility(View.GONE);
                        mContinueLinearLayout.animate()
                                .alpha(1f)
                                .setDuration(500);
                        mContinueLinearLayout.setVisibility(View.VISIBLE);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        break;
                    // Index 1 hides the continue button, shows the finish panel, and marks only
                    // step 1 as selected; it then reaches the empty default, which does nothing.
                    case 1:
                        mContinueRelativeLayout.animate()
                                .alpha(0f)
                                .setDuration(200);
                        mContinueRelativeLayout.setVisibility(View.GONE);
                        mFinishLinearLayout.animate()
                                .alpha(1f)
                                .setDuration(500);
                        mFinishLinearLayout.setVisibility(View.VISIBLE);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mStep1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        mStep2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        mFinishLinearLayout = (LinearLayout) findViewById(R.id.finishLinearLayout);

        approveRelativeLayout = (RelativeLayout) findViewById(R.id.approveRelativeLayout);
        approveRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag and the value sent to the server are both false on approve;
                // cancel sends true.
                SharedData.getInstance().setPrefBoolean("eula", false);
                UpdateEula(false);
                // The second argument animates the move to index 0, which triggers the case 0
                // branch of the listener.
                mPager.setCurrentItem(0, true);
            }
        });

        cancelRelativeLayout = (RelativeLayout) findViewById(R.id.cancelRelativeLayout);
        cancelRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateEula(true);
                finish();
            }
        });

        mContinueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        mContinueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNextActivity();
            }
        });

        mContinueLinearLayout = (LinearLayout) findViewById(R.id.continueLinearLayout);

        mSkipRelativeLayout = (RelativeLayout) findViewById(R.id.skipRelativeLayout);
        mSkipRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position; the adapter can drop and recreate it, so
            // pages must not rely on fields set outside newInstance.
            return GreetingFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
    /**
     * The callback is empty, so the server's answer, success or failure, never changes the screen.
     */
    private void UpdateEula(boolean status){
        ServerManager.getInstance().updateEula(status, new HttpCallback() {

            @Override
            public void callback(int resultCode, String msg, String json) {
            }
        });
    }

    private void launchNextActivity() {
        //Check if user already logged in
        if (UserManager.getToken().length() > 0) {
            Intent intent = new Intent(getBaseContext(), NewAccountActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void launchMainActivity() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
