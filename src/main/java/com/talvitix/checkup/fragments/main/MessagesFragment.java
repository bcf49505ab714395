/*
 * Lists the user's messages and opens one in the single-message screen when tapped. onResume and
 * onFragmentResume each request the list from the server. On success the list is read from the
 * application's stored ticket/message response rather than from the callback body. The fragment
 * then shows either an empty-state view, or a MessagesAdapter with a non-selectable footer showing
 * the count. Tapping a row passes that Message as a parcelable to fragment 23.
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
import com.talvitix.checkup.adapters.MessagesAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.utils.DialogHelper;

import java.util.List;

public class MessagesFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds this fragment so the anonymous callback can hand it to MessagesAdapter.
	 */
	MessagesFragment MessagesFragment;
	Context mContext;
	LayoutInflater mInflater;
	View mFooterView;
	ListView mMessagesListView;
	PersonalDetails user;
	RelativeLayout mNoMessagesFoundRelativeLayout;
	RelativeLayout mBackRelativeLayout;
	/**
	 * Replaced on each successful load; the item listener indexes into it, so it must match the
	 * adapter's current list.
	 */
	List<Message> mMessage;
	MessagesAdapter mMessagesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.messages, container, false);
		mInflater = inflater;
		mContext = getActivity();
		MessagesFragment = this;
		mMessagesListView = (ListView) findViewById(R.id.messagesListView);
		mMessagesListView.setClickable(true);

		mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//				Show the message
				Message message = mMessage.get(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				displayFragment(23, bundle);
			}
		});
		user = UserManager.getExistingUser();
		mNoMessagesFoundRelativeLayout = (RelativeLayout) findViewById(R.id.noMessageFoundRelativeLayout);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Inflated once with no parent, then removed and re-added on each load so the list never
		// holds two copies.
		mFooterView = mInflater.inflate(R.layout.message_footer_item, null);
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Both resume hooks reload, so returning to this screen refreshes the list and the footer
		// count.
		getMessages();
	}
	@Override
	public void onFragmentResume() {
		getMessages();
	}

	private void getMessages() {
		DialogHelper.getInstance().showProgressDialog();
		ServerManager.getInstance().getMessageAndTicket(new HttpCallback() {

			
			@Override
			public void callback(int responseCode, String errorMsg,
					String response) {
				if (responseCode == 100) {
					DialogHelper.getInstance().hideDialog();
					// The dialog is hidden first; a fragment no longer attached stops here, since
					// getActivity() is needed to reach the application.
					if (getActivity() == null) {
						return;
					}
					CarLeasingApplication app = (CarLeasingApplication) getActivity().getApplication();
					mMessage = app.getTicketMessageResponse().tblMessage2;
					// An empty list shows the no-messages view and clears any adapter that was
					// already set.
					if (mMessage.size() == 0) {
						mNoMessagesFoundRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
						mMessagesListView.removeFooterView(mFooterView);
						mMessagesListView.setAdapter(null);
					} else {
						mNoMessagesFoundRelativeLayout.setVisibility(RelativeLayout.GONE);
						mMessagesAdapter = new MessagesAdapter(mContext,
								R.layout.message_item, mMessage, MessagesFragment);
						// Removing before adding keeps footers from stacking across reloads, and
						// the footer is added before setAdapter.
						mMessagesListView.removeFooterView(mFooterView);
						TextView totalTicketTextView = (TextView) mFooterView.findViewById(R.id.ticketSumTextView);
						// The footer reads a fixed label, a space, the count, a space and a second
						// fixed label; seven messages put 7 between the two labels.
						String sumLabel = "סה״כ"+ " ";
						sumLabel += mMessage.size();
						sumLabel += " ";
						sumLabel += "הודעות";
						totalTicketTextView.setText(sumLabel);
						mMessagesListView.addFooterView(mFooterView, null,false);
						mMessagesListView.setAdapter(mMessagesAdapter);
					}
				} else {
					try {
						DialogHelper.getInstance().hideDialog();
						DialogHelper.getInstance().showAlertDialog(errorMsg);
					} catch (Exception e) {
					}
				}
			}

		});
	}

	@Override
	public boolean back() {
		// Returns false without navigating.
		return false;
	}

	@Override
	public void setHeaderTitle(String title) {
	}

	@Override
	public void onClick(View v) {
	}
}
