/*
 * Runs a six-page swipeable tutorial and then sends the user on to the main screen or the login
 * screen. onCreate marks the tutorial as seen and sets up the pager with its page-change listener.
 * It then wires the continue and skip buttons. Pages are walked from the highest index down to 0,
 * so the continue button moves the pager one index lower each time. The page listener lights one
 * more step indicator for each lower index. launchNextActivity is the only exit path, and both
 * buttons reach it.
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
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.TutorialFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.utils.SharedData;

public class TutorialActivity extends FragmentActivity {
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Page count returned by the adapter. Valid pager indexes are 0 to 5, with 5 as the first page
     * shown and 0 as the last.
     */
    private static final int NUM_PAGES = 6;

    private Context mContext;

    /**
     * Holds the page index read in the continue handler. It is reassigned on every click, so it
     * carries nothing from one click to the next.
     */
    private int mStep;

    /**
     * Six step indicators, step 1 to step 6, recoloured by the page listener to show how far the
     * user has come.
     */
    private LinearLayout mStep1LinearLayout, mStep2LinearLayout, mStep3LinearLayout, mStep4LinearLayout, mStep5LinearLayout, mStep6LinearLayout;

    private TextView mContinueTextView;

    private RelativeLayout mContinueRelativeLayout, mSkipRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial);

        mContext = this;

        // Marks the tutorial as seen as soon as the screen is created, before any page is viewed.
        // Leaving early still leaves the flag set.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.tutorialViewPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Pages run in reverse order, so the tutorial starts at the last index
        mPager.setCurrentItem(6);
        // A limit of seven pages on each side is more than the six pages, so every tutorial
        // fragment stays attached and is not rebuilt while swiping.
        mPager.setOffscreenPageLimit(7);

        // Attached after setCurrentItem, so no selection callback fires for the starting page;
        // only later page changes repaint the indicators. The listener reads the step fields only
        // when it fires, which is after onCreate has assigned them further down.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page index i lights the first 6 - i indicators. Index 5 lights step 1 only and
                // index 2 lights steps 1 to 4. Index 0 lights all six and turns the continue label
                // into the finish text.
                switch (i) {
                    case 0:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mContinueTextView.setText(R.string.finish);
                        break;
                    case 1:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mContinueTextView.setText(R.string.next_tutorial);
                        break;
                    case 2:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mContinueTextView.setText(R.string.next_tutorial);
                        break;
                    case 3:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mContinueTextView.setText(R.string.next_tutorial);

                        break;
                    case 4:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mContinueTextView.setText(R.string.next_tutorial);
                        break;
                    case 5:
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep6LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mContinueTextView.setText(R.string.next_tutorial);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mStep1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        mStep2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        mStep3LinearLayout = (LinearLayout) findViewById(R.id.step3LinearLayout);
        mStep4LinearLayout = (LinearLayout) findViewById(R.id.step4LinearLayout);
        mStep5LinearLayout = (LinearLayout) findViewById(R.id.step5LinearLayout);
        mStep6LinearLayout = (LinearLayout) findViewById(R.id.step6LinearLayout);

        mContinueTextView = (TextView) findViewById(R.id.continueTextView);

        mContinueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        mContinueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the final tutorial page
                mStep = mPager.getCurrentItem();
                // Moving to lower indexes advances the tutorial. From index 3 a click selects
                // index 2 with a smooth scroll, and only at index 0 does the click leave the
                // screen.
                if (mStep == 0) {
                    launchNextActivity();
                } else {
                    mStep--;
                    mPager.setCurrentItem(mStep, true);
                }
            }
        });

        mSkipRelativeLayout = (RelativeLayout) findViewById(R.id.skipRelativeLayout);
        mSkipRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip leaves from any page without visiting the remaining ones.
                launchNextActivity();
            }
        });
    }

    /**
     * Chooses the next screen by the stored token: a non-empty token opens MainActivity and an
     * empty one opens LoginActivity. Both paths use FLAG_ACTIVITY_SINGLE_TOP and call finish, so
     * the tutorial is closed and back does not return to it.
     */
    private void launchNextActivity() {
        if (UserManager.getToken().length() > 0) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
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

    /**
     * A simple pager adapter that represents the tutorial pages as TutorialFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this when it needs a fragment for a position. The
         * position is passed straight to TutorialFragment, so fragment index 0 is the finishing
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
