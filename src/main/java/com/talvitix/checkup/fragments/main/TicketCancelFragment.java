/*
 * Cancels a ticket through the close endpoint. onCreateView reads the arguments, fills the header
 * from the icon code and wires back, send and the confirmation panel. sendCancel checks the id and
 * the reason, builds a TicketCloseData using TicketCloseFragment.setLocation, clears
 * ImageManager's files and sends it through ServerManager. On success it lowers the cached
 * open-ticket count and shows the panel, whose OK button pops this screen and opens fragment 15.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.TicketCloseData;

/**
 * Lets the user cancel an open ticket of their own. The arguments are "ticketId" and
 * "IconFromApp" (which picks the header, as in the ticket screen). There is no cancel endpoint:
 * the cancel goes out through the ticket-close call with the user's reason in
 * User_Close_Details. On success the ticket list is shown again, reloaded from the server.
 */
public class TicketCancelFragment extends BaseFragment {

    /**
     * Set in onCreateView from getActivity(); hideKeyboard uses it for the input service.
     */
    Context mContext;
    /**
     * Null when there are no arguments or no "ticketId" key; sendCancel then shows the error
     * dialog and sends nothing.
     */
    String mTicketId;
    /**
     * Stays 0 when absent, which matches no branch below, so the layout's header stays.
     */
    int mIconFromApp;

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mSendRelativeLayout;
    EditText mReasonEditText;
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mTicketReceivedOkRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_cancel, container, false);
        mContext = getActivity();

        // May be null; both fields then keep their defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTicketId = arguments.getString("ticketId");
            mIconFromApp = arguments.getInt("IconFromApp");
        }

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView titleHeaderTextView = (TextView) findViewById(R.id.titleHeaderTextView);
        ImageView ticketImageView = (ImageView) findViewById(R.id.ticketImageView);
        TextView ticketNumberTextView = (TextView) findViewById(R.id.ticketNumberTextView);
        // An empty text stands in when the id is missing.
        ticketNumberTextView.setText(mTicketId != null ? mTicketId : "");

        // Same grouping as the ticket screen: 10 is SOS, 15 an accident, 100-115 and 500-525 road
        // services, 150-175 garage services (160 the car wash). Other values keep the layout's
        // header.
        if (mIconFromApp == 10) {
            titleHeaderTextView.setText(R.string.sos_call);
            ticketImageView.setImageResource(R.drawable.ic_call_small);
        } else if (mIconFromApp == 15) {
            titleHeaderTextView.setText(R.string.accident_call);
            ticketImageView.setImageResource(R.drawable.ic_car_small);
        } else if ((mIconFromApp >= 100 && mIconFromApp <= 115) || (mIconFromApp >= 500 && mIconFromApp <= 525)) {
            titleHeaderTextView.setText(R.string.road_service);
            ticketImageView.setImageResource(R.drawable.ic_car_small);
        } else if (mIconFromApp == 160) {
            titleHeaderTextView.setText(R.string.car_wash);
            ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
        } else if (mIconFromApp >= 150 && mIconFromApp <= 175) {
            titleHeaderTextView.setText(R.string.garage_service);
            ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
        }

        mReasonEditText = (EditText) findViewById(R.id.reasonEditText);

        mSendRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCancel();
            }
        });

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mTicketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        // OK removes this screen and opens the ticket list, which reloads and shows the ticket's
        // new status.
        mTicketReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before leaving, so it does not come back shown with this
                // fragment.
                mCallReceivedRelativeLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    displayFragment(15);
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Checks run in order: a missing id shows the error dialog, then a blank reason shows a toast;
     * for example "   " trims to "" and is refused. The keyboard is hidden only once both pass.
     */
    private void sendCancel() {
        if (mTicketId == null) {
            displayErrorDialog();
            return;
        }
        String reason = mReasonEditText.getText().toString().trim();
        if (reason.length() == 0) {
            Toast.makeText(getActivity(), R.string.fill_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();

        TicketCloseData data = new TicketCloseData();
        data.TicketId = mTicketId;
        data.User_Close_Details = reason;
        // The address and the position come from the base class; either may be null, and
        // setLocation then leaves that part unset.
        TicketCloseFragment.setLocation(data, getCurrentAddress(), getCurrentLocationLatLong());

        // The close call uploads every active image; a cancel carries none.
        ImageManager.getInstance().deleteAllFiles();

        // The callback hides this dialog first, whatever the result.
        displayDialog(R.string.loading);
        ServerManager.getInstance().sendCloseTicket(data, new HttpCallback() {
            @Override
            public void callback(int code, String message, String response) {
                hideDialog();
                // 100 is the success code here. The cached count only goes down while above zero:
                // 1 becomes 0 and is stored, 0 stays 0, and a missing user is skipped.
                if (code == 100) {
                    PersonalDetails user = UserManager.getExistingUser();
                    if (user != null && user.OpenTicketCount > 0) {
                        user.OpenTicketCount--;
                        UserManager.storeUser(user);
                    }
                    mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                } else if (message != null && message.length() > 0) {
                    displayErrorDialog(message);
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * Uses the reason field's window token to close the keyboard it opened.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mReasonEditText.getWindowToken(), 0);
    }
}
