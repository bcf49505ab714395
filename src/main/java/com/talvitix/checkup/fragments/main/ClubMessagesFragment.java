/*
 * Shows the club message list and opens a message when its row is tapped. onCreateView wires the
 * list, the back button and a footer view inflated once; each resume, through onResume or
 * onFragmentResume, calls getMessages. getMessages shows a progress dialog and asks ServerManager
 * for messages and tickets. On status 100 it reads the message list from the application's stored
 * ticket and message response into mMessage, then shows either the empty view or a fresh adapter
 * with a footer giving the count. Any other status hides the dialog and shows the returned text in
 * an alert.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.ClubMessagesAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.utils.DialogHelper;

import java.util.List;

public class ClubMessagesFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    LayoutInflater mInflater;
    ListView mMessagesListView;
    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNoMessagesFoundRelativeLayout;
    PersonalDetails user;
    View mFooterView;

    /**
     * Holds this fragment so the anonymous HttpCallback can hand it to the adapter; inside that
     * callback, this refers to the callback and not to the fragment.
     */
    ClubMessagesFragment ClubMessagesFragment;

    ClubMessagesAdapter mMessagesAdapter;
    /**
     * Replaced on each successful fetch; the item click listener indexes into it by row position.
     */
    List<Message> mMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.club_messages, container, false);

        mInflater = inflater;
        mContext = getActivity();

        ClubMessagesFragment = this;

        mMessagesListView =  (ListView) findViewById(R.id.messagesListView);
        mMessagesListView.setClickable(true);
        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list has no header and its footer is added as not selectable, so position
                // maps straight to an index in mMessage.
                Message message = mMessage.get(position);
                Bundle bundle = new Bundle();
                // The tapped Message is passed to fragment 23 as a parcelable under the key
                // "message".
                bundle.putParcelable("message", message);

                displayFragment(23, bundle);
            }
        });


        user = UserManager.getExistingUser();

        mNoMessagesFoundRelativeLayout = (RelativeLayout) findViewById(R.id.noMessageFoundRelativeLayout);
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Inflated once with no parent and reused on every load; each load removes it before
        // adding it, so it appears at most once.
        mFooterView =  mInflater.inflate(R.layout.club_footer_item, null);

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

    }

    @Override
    public void onResume() {
        super.onResume();
        getMessages();
    }

    @Override
    public void onFragmentResume() {
        getMessages();
    }

    private void getMessages(){

        DialogHelper.getInstance().showProgressDialog();

        ServerManager.getInstance().getMessageAndTicket(new HttpCallback() {
            @Override
            public void callback(int status, String str, String errorDetails) {
                if (status == 100) {

                    // The dialog is hidden before the activity check, so it is also dismissed when
                    // the fragment has already detached.
                    DialogHelper.getInstance().hideDialog();
                    // The reply can arrive after the fragment has left its activity; getActivity
                    // then returns null and no view is touched.
                    if (getActivity() == null) {
                        return;
                    }

                    CarLeasingApplication myApp = (CarLeasingApplication) getActivity().getApplication();
                    mMessage = myApp.getTicketMessageResponse().tblMessage1;

                    // An empty list shows the no-messages view and clears the adapter and footer.
                    if (mMessage.size() == 0 ){
                        mNoMessagesFoundRelativeLayout.setVisibility(View.VISIBLE);
                        mMessagesListView.removeFooterView(mFooterView);
                        // Clearing the adapter empties rows left over from an earlier load that
                        // had messages.
                        mMessagesListView.setAdapter(null);
                    }
                    else {
                        mNoMessagesFoundRelativeLayout.setVisibility(View.GONE);
                        // A new adapter is built on every load from the freshly read list.
                        mMessagesAdapter = new ClubMessagesAdapter(mContext,R.layout.club_message_item, mMessage, ClubMessagesFragment);

                        mMessagesListView.removeFooterView(mFooterView);

                        TextView txt = (TextView) mFooterView.findViewById(R.id.ticketSumTextView);
                        // The footer text is a fixed string, a space, the message count, a space
                        // and a second fixed string; with 4 messages the middle part is " 4 ".
                        String ticketSum="\u05e1\u05d4\u05f4\u05db";
                        ticketSum= ticketSum + " ";
                        ticketSum= ticketSum + mMessage.size();
                        ticketSum= ticketSum + " ";
                        ticketSum= ticketSum + "\u05d4\u05d5\u05d3\u05e2\u05d5\u05ea";
                        txt.setText(ticketSum);
                        // Passing false makes the footer row not selectable, and adding it before
                        // setAdapter suits platform versions that require footers to be added
                        // first.
                        mMessagesListView.addFooterView(mFooterView, null, false);


                        mMessagesListView.setAdapter(mMessagesAdapter);

                    }

                }
                else
                {
                    // Any exception thrown while hiding the dialog or showing the alert is caught
                    // and dropped, so it never escapes the callback.
                    try {
                        DialogHelper.getInstance().hideDialog();
                        DialogHelper.getInstance().showAlertDialog(str);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }
}
