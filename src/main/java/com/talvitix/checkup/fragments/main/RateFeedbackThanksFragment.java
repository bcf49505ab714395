/*
 * Collects an optional general comment and sends it to the server together with the ratings,
 * answer and flag passed in through the fragment arguments. onCreateView copies the arguments into
 * fields and wires the back and send buttons. sendFeedback hides the keyboard, shows a loading
 * dialog and posts everything through ServerManager.feedbackCall. A result code of 100 shows a
 * thank-you toast and pops the back stack; any other code shows the error dialog and leaves the
 * user on this screen.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;

public class RateFeedbackThanksFragment extends BaseFragment implements View.OnClickListener{
    RelativeLayout mBackRelativeLayout, mSendRelativeLayout;
    EditText mGeneralCommentEditText;
    Context mContext;
    int mRating1, mRating2;
    /**
     * Filled once in onCreateView from the arguments and sent unchanged by sendFeedback; only the
     * comment text is read again at send time.
     */
    String answer1,  mTicketId;
    boolean toggle1 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_feedback_thanks, container, false);
        mContext = getActivity();
        // The arguments must be set before the view is created. A missing int key reads as 0, a
        // missing boolean as false and a missing string as null, and those values are sent as they
        // are.
        Bundle bundle = getArguments();
        mTicketId = bundle.getString("ticketId");
        answer1 = bundle.getString("answer1");
        mRating1 = bundle.getInt("rating1");
        mRating2 = bundle.getInt("rating2");
        toggle1 = bundle.getBoolean("toggle1");
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mSendRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        mGeneralCommentEditText = (EditText) findViewById(R.id.generalCommentEditText);
        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onClick(View v) {

    }
    public void sendFeedback(){
        hideKeyboard();
        // The comment is read at the moment of sending, so whatever the user typed last is posted,
        // including an empty string.
        displayDialog(R.string.loading); ServerManager.getInstance().feedbackCall(mTicketId, answer1, mGeneralCommentEditText.getText().toString(), mRating1, mRating2, toggle1, new HttpCallback() {
            @Override
            public void callback(int success, String response, String requestType) {
                hideDialog();
                if (success == 100){
                    // Only the toast is guarded, so the back stack is popped even if showing the
                    // toast throws.
                    try {
                        Toast.makeText(getActivity(), getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG).show();
                    }catch (java.lang.Exception e){}
                    getActivity().getSupportFragmentManager().popBackStack();
                }else{
                    displayErrorDialog();
                }
            }
        });
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the comment field's window token, so this needs the view to still be attached.
        imm.hideSoftInputFromWindow(mGeneralCommentEditText.getWindowToken(), 0);
    }
}
