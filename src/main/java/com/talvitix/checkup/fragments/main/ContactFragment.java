/*
 * Sends a suggestion message with an optional photo. The user picks a subject from the
 * SuggestionBoxMailList of the InitResponse cached under "initData", types a message and may
 * attach a photo through image slot 57. The send button requires a selected subject and non-empty
 * text. sendSuggestion then builds a Suggestion from the subject Id, the text and the cached user
 * details and posts it through ServerManager. On status 100 the received layout is shown and
 * ImageManager deletes all its files; other statuses show the returned text in an alert. The
 * activity is kept in a static field so the static hideKeyboard can reach it, and onDestroyView
 * clears that field.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.Suggestion;
import com.talvitix.checkup.models.SuggestionBoxMailList;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener, ImagesInterface {

    /**
     * This field is static, so every instance shares it; it is set in onCreateView, read by
     * hideKeyboard, and cleared in onDestroyView only while it still refers to this fragment's
     * activity.
     */
    static Activity mActivity;

    Context mContext;
    private List<SuggestionBoxMailList> mSuggestionBoxMailList;

    private SuggestionBoxMailList mSelectedSuggestionBoxMailList;
    private RelativeLayout mSubjectRelativeLayout;
    private MySpinner mSubjectSpinner;
    private ArrayAdapter<SuggestionBoxMailList> mSuggestionBoxMailListAdapter;
    private EditText mMessageEditText;
    private TextView mSubjectTextView;
    private String mMessage;
    private RelativeLayout backButton;
    private RelativeLayout sendButton;
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mIdeaReceivedOkRelativeLayout;

    ImageView imageOne;
    ImageView image1dot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the AppBaseThemeNoActionBar theme, so the layout inflates
        // under that theme whatever theme the activity uses.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar));
        rootView = inflater.inflate(R.layout.contact, container, false);

        mContext = getActivity();
        mActivity = getActivity();

        mSubjectRelativeLayout = (RelativeLayout) findViewById(R.id.subjectRelativeLayout);
        mSubjectRelativeLayout.setOnClickListener(this);
        mSubjectSpinner = (MySpinner) findViewById(R.id.subjectSpinner);
        // The subject entries come from the InitResponse stored under "initData"; the ArrayAdapter
        // shows each entry through its toString.
        mSuggestionBoxMailList = SharedData.getInstance().getObject("initData", InitResponse.class).SuggestionBoxMailList;
        mSuggestionBoxMailListAdapter = new ArrayAdapter<SuggestionBoxMailList>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item,
                mSuggestionBoxMailList);
        mSubjectSpinner.setAdapter(mSuggestionBoxMailListAdapter);
        mSubjectSpinner.setOnItemSelectedEvenIfUnchangedListener(suggestionBoxMailListListener);
        mSubjectTextView = (TextView) findViewById(R.id.subjectTextView);
        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendButton = (RelativeLayout) findViewById(R.id.nextButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null until the spinner listener reports a selection, so no request is sent
                // without a subject.
                if (mSelectedSuggestionBoxMailList == null){
                    Toast.makeText(getActivity(), R.string.fill_subject, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The text is stored in a field for sendSuggestion to read; it is not trimmed, so
                // a message of only spaces passes the length check.
                mMessage = mMessageEditText.getText().toString();
                if (mMessage.length() == 0){
                    Toast.makeText(getActivity(), R.string.fill_message, Toast.LENGTH_SHORT).show();
                    return;
                }


                sendSuggestion();
            }
        });

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mIdeaReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ideaReceivedOkRelativeLayout);
        mIdeaReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation layout hides itself before leaving; the activity check covers a
                // fragment already detached from its activity.
                mIdeaReceivedOkRelativeLayout.setVisibility(View.GONE);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });



        // Support images
        imageOne = (ImageView) findViewById(R.id.image1);
        // Tapping the image opens the capture selector for slot 57, the same slot that
        // displayImages reads back.
        imageOne.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);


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
    public void onClick(View view) {
        if (view.getId() == R.id.subjectRelativeLayout){
            // A tap anywhere on the subject row opens the spinner's dropdown.
            mSubjectSpinner.performClick();
        }
    }

    private AdapterView.OnItemSelectedListener suggestionBoxMailListListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the adapter's entry at the chosen position for the send check, and shows its
            // Subject in place of the spinner's own text.
            mSelectedSuggestionBoxMailList = (SuggestionBoxMailList) parent.getItemAtPosition(position);
            mSubjectTextView.setText(mSelectedSuggestionBoxMailList.Subject);
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The images are redrawn on every resume, so a photo picked on another screen shows when
        // the user comes back.
        displayImages();
    }

    @Override
    public void onDestroyView() {
        // The field is cleared only if it still holds this fragment's activity, so a newer value
        // stored in it is kept.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
        super.onDestroyView();
    }

    //// images START
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            createCapturePhotoSelector(57);
        }
    };

    @Override
    public void refreshImages() {
        // Called through ImagesInterface to redraw the slot after the images change.
        displayImages();
    }

    private void displayImages(){
        String imageUrl = ImageManager.getInstance().getImageToDisplay(57);

        // A null or empty URL shows the add-photo placeholder and hides the dot; any other URL is
        // loaded into the image with Glide and shows the dot.
        if ((imageUrl == null) || (imageUrl.length() <= 0)){
            //not image
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }
        else {
            // Glide loads the image asynchronously and crops it into a circle before setting it on
            // imageOne.
            Glide.with(mContext).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(imageOne);

            image1dot.setVisibility(View.VISIBLE);
        }
    }

    //// images END

    private static void hideKeyboard() {
        // Reads the static mActivity, so it needs onCreateView to have run and onDestroyView not
        // yet to have cleared it; sendSuggestion calls it from the send click while the view
        // exists.
        InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = mActivity.getCurrentFocus();
        // With no focused view, a new View built on the activity supplies the window token for the
        // hide call.
        if (v == null)
            v = new View(mActivity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Expects a selected subject and a stored message, as the send button's checks make sure; any
     * other caller has to set both first.
     */
    public void sendSuggestion() {
        hideKeyboard();

        Suggestion suggestionBox = new Suggestion();
        suggestionBox.SuggestionSubject = mSelectedSuggestionBoxMailList.Id;
        suggestionBox.SuggestionMessage = mMessage;
        suggestionBox.personalDetails = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail;

        // The loading dialog is hidden as the callback's first step, whatever status comes back.
        displayDialog(R.string.loading);

        ServerManager.getInstance().sendSuggestion(suggestionBox, new HttpCallback() {

            @Override
            public void callback(int status, String str, String errorDetails) {
                hideDialog();

                // Any exception from the view update, the file deletion or the alert is caught and
                // dropped inside the callback.
                try {
                    if (status == 100) {
                        mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        // After a successful send, ImageManager deletes all its stored image
                        // files.
                        ImageManager.getInstance().deleteAllFiles();
                    }
                    else
                    {
                        DialogHelper.getInstance().showAlertDialog(str);
                    }
                } catch (Exception e) {
                }

            }
        });

    }

}
