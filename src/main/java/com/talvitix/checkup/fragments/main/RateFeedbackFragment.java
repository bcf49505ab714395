/*
 * Collects feedback on a ticket and sends it to the server. The screen shows three question texts
 * passed in as arguments, two rating bars, a free-text answer and a recommend switch. Each rating
 * listener vibrates and stores a whole-star value, and a first rating below 4 reveals the "why"
 * section. sendFeedback refuses to send until both ratings are non-zero, hides the keyboard
 * through the static mActivity, calls ServerManager.feedbackCall and shows the received panel on
 * code 100. launchNext, under the same both-ratings rule, packs the same answers into a Bundle for
 * displayFragment(32). Tapping the ticket-received layout hides the panel and presses back twice.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.NestedScrollView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;

public class RateFeedbackFragment extends BaseFragment implements View.OnClickListener
{

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mSendRelativeLayout;
    TextView mQuestion1TextView;
    TextView mQuestion2TextView;
    TextView mQuestion3TextView;
    RatingBar mRatingBar1;
    RatingBar mRatingBar2;
    EditText mAnswer1EditText;
    LinearLayout mWhyLinearLayout;
    Switch mRecommendSwitch;
    Vibrator mVibrator;
    int mWhiteAlphaColor;
    int mWhiteColor;
    String mQuestion1;
    String mQuestion2;
    String mQuestion3;
    /**
     * Zero means "not yet rated". Both ratings must be non-zero before anything is sent or passed
     * on.
     */
    int mRating1 = 0;
    int mRating2 = 0;
    String mTicketId;
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mTicketReceivedOkRelativeLayout;
    NestedScrollView mScrollView;

    Context mContext;
    /**
     * Static so that the static hideKeyboard can reach it. It is set in onCreateView and cleared
     * in onDestroyView only while it still refers to this fragment's activity.
     */
    static Activity mActivity;

    @Override
    public boolean back()
    {
        return false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mActivity == getActivity())
        {
            mActivity = null;
        }
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar));
        rootView = localInflater.inflate(R.layout.ticket_feedback, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // The fragment must be created with arguments; if getArguments() returns null, these calls
        // throw.
        mQuestion1 = getArguments().getString("question1");
        mQuestion2 = getArguments().getString("question2");
        // The third question's text is read from the argument key "question6".
        mQuestion3 = getArguments().getString("question6");
        mTicketId = getArguments().getString("ticketId");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mSendRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                sendFeedback();
            }
        });

        mWhyLinearLayout = (LinearLayout) findViewById(R.id.whyLinearLayout);
        mQuestion1TextView = (TextView) findViewById(R.id.question1TextView);
        mQuestion2TextView = (TextView) findViewById(R.id.driverLicenseDateQuestionTextView);
        mQuestion3TextView = (TextView) findViewById(R.id.driverLicenseTypeQuestionTextView);

        mQuestion1TextView.setText(mQuestion1);
        mQuestion2TextView.setText(mQuestion2);
        mQuestion3TextView.setText(mQuestion3);

        mRatingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        mRatingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Vibrates for 200 ms on every change. The float rating is truncated, so 3.5 stars
                // is stored as 3.
                mVibrator.vibrate(200);
                mRating1 = (int) rating;
                // A first rating below 4 shows the why section and focuses the answer field; for
                // example, 3 shows it and 4 hides it. mAnswer1EditText is looked up further down,
                // which only works because this runs on a later rating change.
                if (mRating1 < 4)
                {
                    mWhyLinearLayout.setVisibility(View.VISIBLE);
                    mAnswer1EditText.requestFocus();
                }
                else
                {
                    mWhyLinearLayout.setVisibility(View.GONE);
                }

            }
        });

        mRatingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        mRatingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                mVibrator.vibrate(200);
                mRating2 = (int) rating;

            }
        });

        mRecommendSwitch = (Switch) findViewById(R.id.recommendSwitch);
        mAnswer1EditText = (EditText) findViewById(R.id.answer1EditText);
        mWhiteAlphaColor = mContext.getResources().getColor(R.color.white_alpha1);
        mWhiteColor = mContext.getResources().getColor(R.color.white2);

        mScrollView = (NestedScrollView)findViewById(R.id.scrollView1);

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mTicketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        mTicketReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the call-received panel and then presses back twice, so navigation goes
                // two steps back.
                mCallReceivedRelativeLayout.setVisibility(View.GONE);
                Activity activity = getActivity();

                if (activity != null)
                {
                    activity.onBackPressed();
                    activity.onBackPressed();
                }
            }
        });

        return rootView;
    }


    private void launchNext()
    {
        // Both ratings must be set. The bundle carries the ticket id, the answer text, both
        // ratings and the switch state under the keys "ticketId", "answer1", "rating1", "rating2"
        // and "toggle1".
        if ((mRating1 != 0) && (mRating2 != 0))
        {
            Bundle bundle = new Bundle();
            bundle.putString("ticketId", mTicketId);
            bundle.putString("answer1", mAnswer1EditText.getText().toString());
            bundle.putInt("rating1", mRating1);
            bundle.putInt("rating2", mRating2);
            bundle.putBoolean("toggle1", mRecommendSwitch.isChecked());
            displayFragment(32, bundle);
        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.please_rate_all), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on the static mActivity being set, so it must run only while this fragment's view
     * exists. When nothing has focus, it uses a new View to get a window token.
     */
    private static void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (view == null)
        {
            view = new View(mActivity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void sendFeedback()
    {
        if ((mRating1 != 0) && (mRating2 != 0))
        {
            RateFeedbackFragment.hideKeyboard();
            displayDialog(R.string.loading);
            // Sends the ticket id, the answer text, an empty string as the third value, both
            // ratings and the recommend switch state.
            ServerManager.getInstance().feedbackCall(mTicketId, mAnswer1EditText.getText().toString(), "", mRating1, mRating2, mRecommendSwitch.isChecked(), new HttpCallback()
            {
                @Override
                public void callback(int callId, String jsonObject, String jsonObject2)
                {
                    hideDialog();
                    // The dialog is already hidden at this point. Code 100 reveals the received
                    // panel, and any other code shows the error dialog.
                    if (callId == 100)
                    {
                        mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {

                        displayErrorDialog();
                    }
                }
            });
        }
        else
        {
            // Reached when either rating is still zero; nothing is sent.
            Toast.makeText(mContext, mContext.getString(R.string.please_rate_all), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void setHeaderTitle(String title)
    {

    }
}
