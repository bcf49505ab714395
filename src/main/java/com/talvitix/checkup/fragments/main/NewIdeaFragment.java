/*
 * Collects a suggestion from the user, made of a subject picked from a spinner and a free-text
 * message, and sends both through ServerManager together with the user's details. The spinner's
 * subjects and the user's details both come from the "initData" InitResponse held in SharedData.
 * onCreateView wires the views and stores the current activity in a static field so that the
 * static hideKeyboard can use it. The spinner listener records the chosen subject, and the send
 * button needs that subject and a non-empty message before it calls sendSuggestion. A success
 * reply reveals the received panel, and tapping the confirmation layout hides it and presses back.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.Suggestion;
import com.talvitix.checkup.models.SuggestionBoxMailList;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;

import java.util.List;

public class NewIdeaFragment extends BaseFragment implements View.OnClickListener
{
    private RelativeLayout backButton;

    private RelativeLayout mSubjectRelativeLayout;
    private MySpinner mSubjectSpinner;
    private List<SuggestionBoxMailList> mSuggestionBoxMailList;
    private ArrayAdapter<SuggestionBoxMailList> mSuggestionBoxMailListAdapter;
    /**
     * Null until the spinner reports a selection. The send button will not send while it is null,
     * and sendSuggestion reads its Id.
     */
    private SuggestionBoxMailList mSelectedSuggestionBoxMailList;
    private TextView mSubjectTextView;
    private EditText mMessageEditText;
    /**
     * Captured when send is tapped, so sendSuggestion sends the text as it was at that moment.
     */
    private String mMessage;
    private RelativeLayout sendButton;
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mIdeaReceivedOkRelativeLayout;
    Context mContext;
    /**
     * Static so that the static hideKeyboard can reach it. Every call to onCreateView overwrites
     * it with the current activity, and onDestroyView clears it.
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
        // Clears the shared static only while it still refers to this fragment's activity, so a
        // newer instance that has already overwritten it keeps its own value.
        if (mActivity == getActivity())
        {
            mActivity = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates through a copy of the inflater that carries the AppBaseThemeNoActionBar theme,
        // so the layout is styled with that theme rather than the host activity's.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar));
        rootView = localInflater.inflate(R.layout.idea, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        mSubjectRelativeLayout = (RelativeLayout) findViewById(R.id.subjectRelativeLayout);
        mSubjectRelativeLayout.setOnClickListener(this);

        mSubjectSpinner = (MySpinner) findViewById(R.id.subjectSpinner);

        // The adapter is built directly on the cached subject list, and ArrayAdapter shows each
        // item through its toString.
        mSuggestionBoxMailList = SharedData.getInstance().getObject("initData", InitResponse.class).SuggestionBoxMailList;
        mSuggestionBoxMailListAdapter = new ArrayAdapter<SuggestionBoxMailList>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mSuggestionBoxMailList);
        mSubjectSpinner.setAdapter(mSuggestionBoxMailListAdapter);
        mSubjectSpinner.setOnItemSelectedEvenIfUnchangedListener(suggestionBoxMailListListener);

        mSubjectTextView = (TextView)findViewById(R.id.subjectTextView);
        mMessageEditText = (EditText)findViewById(R.id.messageEditText);

        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendButton = (RelativeLayout) findViewById(R.id.nextButton);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: first a subject must be chosen, then the message must be
                // non-empty. The length is not trimmed, so a message of only spaces passes and is
                // sent.
                if (mSelectedSuggestionBoxMailList == null)
                {
                    Toast.makeText(getActivity(), R.string.fill_subject, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mMessage = mMessageEditText.getText().toString();
                    if (mMessage.length() == 0)
                    {
                        Toast.makeText(getActivity(), R.string.fill_message, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        sendSuggestion();
                    }
                }
            }
        });
        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mIdeaReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ideaReceivedOkRelativeLayout);
        mIdeaReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIdeaReceivedOkRelativeLayout.setVisibility(View.GONE);
                Activity activity = getActivity();

                if (activity != null)
                {

                    activity.onBackPressed();
                }
            }
        });

        return rootView;
    }

    /**
     * Works from the static mActivity, so it must run only while this fragment's view exists. When
     * no view has focus, it creates a plain View so there is still a view to take a window token
     * from.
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

    public void sendSuggestion()
    {
        // The keyboard is dismissed before the loading dialog appears.
        NewIdeaFragment.hideKeyboard();

        Suggestion suggestion = new Suggestion();
        suggestion.SuggestionSubject = mSelectedSuggestionBoxMailList.Id;
        suggestion.SuggestionMessage = mMessage;
        // The user's details are read again from the cached "initData" at send time.
        suggestion.personalDetails = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail;

        displayDialog(R.string.loading);
        ServerManager.getInstance().sendSuggestion(suggestion, new HttpCallback()
        {
            @Override
            public void callback(int callId, String jsonObject, String jsonObject2)
            {
                // The loading dialog is dismissed before the result is checked, so it closes on
                // both success and failure.
                hideDialog();
                try
                {
                    // A call id of 100 is treated as success and shows the received panel. Any
                    // other id shows the second callback argument in an alert dialog. An exception
                    // thrown while showing either of them is caught and dropped.
                    if (callId == 100)
                    {
                        mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        DialogHelper.getInstance().showAlertDialog(jsonObject);
                    }
                }
                catch (Exception e)
                {

                }
            }
        });
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onClick(View v) {
        // Only the subject row is handled here: tapping it opens the spinner, so the whole row
        // works as the subject picker.
        int id = v.getId();
        switch (id)
        {
            case R.id.subjectRelativeLayout:
                mSubjectSpinner.performClick();
                break;
            default:
                break;
        }

    }

    private AdapterView.OnItemSelectedListener suggestionBoxMailListListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Stores the picked item, which unlocks sending, and shows its Subject text in the
            // visible label.
            mSelectedSuggestionBoxMailList = (SuggestionBoxMailList)parent.getItemAtPosition(position);
            mSubjectTextView.setText(mSelectedSuggestionBoxMailList.Subject);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };
}
