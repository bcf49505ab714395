/*
 * Lists tickets fetched from the server in a ListView, with a footer that shows their count. Each
 * resume shows a progress dialog and calls ServerManager.getMessageAndTicket. On status 100 the
 * callback reads tblTicket from the application's stored ticket response and either shows the
 * no-tickets layout or builds a TickectsAdapter. Tapping a row opens another fragment with that
 * Ticket as a parcelable argument. The back button pops the activity's fragment back stack.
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
import com.talvitix.checkup.adapters.TickectsAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Ticket;
import com.talvitix.checkup.utils.DialogHelper;

import java.util.List;

public class TicketsFragment extends BaseFragment implements View.OnClickListener {
	ListView mTicketsListView;
	Context mContext;
	RelativeLayout mNoTicketsFoundRelativeLayout;
	RelativeLayout mBackRelativeLayout;
	LayoutInflater mInflater;
	TickectsAdapter mTickectsAdapter;
	/**
	 * Holds this fragment so the anonymous callback and adapter code in getMessages can pass it to
	 * TickectsAdapter.
	 */
	TicketsFragment ticketsFragment;
	List<Ticket> mTicket;
	PersonalDetails user;
	View mFooterView;
 

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tickets, container, false);
		mInflater = inflater;
		mContext = getActivity();
		ticketsFragment =  this;
		
		mTicketsListView = (ListView) findViewById(R.id.ticketsListView);
		mNoTicketsFoundRelativeLayout = (RelativeLayout) findViewById(R.id.noTicketsFoundRelativeLayout);
		user = UserManager.getExistingUser();
		mBackRelativeLayout= (RelativeLayout) findViewById(R.id.backButton);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
				
			}
		});
		
		// Inflated once with no parent and reused on every reload, which is why each load removes
		// it from the list before adding it back.
		mFooterView= mInflater.inflate(R.layout.ticket_footer_item, null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches every time the fragment returns to the foreground, so the list and footer
		// count are rebuilt from fresh data each resume.
		getMessages();
	}

	@Override
	public void onFragmentResume() {
		
	}

	@Override
	public void setHeaderTitle(String title) {
		 
		
	}
	
	

	private void getMessages() {
		DialogHelper.getInstance().showProgressDialog();
		ServerManager.getInstance().getMessageAndTicket(new HttpCallback() {
			@Override
			public void callback(int status, String statusCode, String data) {
				// Only status 100 takes the loading path. The data argument is not read; the list
				// comes from the application object, so the server call must have stored its
				// response there by this point.
				if (status == 100) {
					DialogHelper.getInstance().hideDialog();
					// The request can finish after the fragment is detached, when getActivity
					// returns null; returning here keeps the callback from touching the
					// application or the views.
					if (getActivity() == null) {
						return;
					}
					CarLeasingApplication n = (CarLeasingApplication) getActivity().getApplication();
					
					mTicket = n . getTicketMessageResponse().tblTicket;

					// An empty list shows the no-tickets layout and clears any adapter and footer
					// from an earlier load.
					if ((mTicket.size() == 0)) {
						mNoTicketsFoundRelativeLayout.setVisibility(View.VISIBLE);
						mTicketsListView.removeFooterView(mFooterView);
						mTicketsListView.setAdapter(null);
					} else {
						 mNoTicketsFoundRelativeLayout.setVisibility(View.GONE);
						 mTickectsAdapter = new TickectsAdapter(mContext, R.layout.ticket_item, mTicket,ticketsFragment);
						 mTicketsListView.removeFooterView(mFooterView);
						 // The footer text is a fixed label, the ticket count and a second fixed
						 // label, joined by spaces; for 3 tickets the count part is " 3 ".
						 TextView footer =(TextView)  mFooterView.findViewById(R.id.ticketSumTextView);
							String text = "\u05e1\u05d4\u05f4\u05db" + " "+ mTicket.size() +" "+ "\u05e7\u05e8\u05d9\u05d0\u05d5\u05ea";
							footer.setText( text);
	 					 // Added as non-selectable and before setAdapter, an order that older
	 					 // Android versions require for list footers.
	 					 mTicketsListView.addFooterView(mFooterView,null,false);
						 mTicketsListView.setAdapter(mTickectsAdapter);
						 mTicketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						        @Override
						        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						        	// ignore clicks on the footer row
						        	if (position >=mTicket.size()){
						        		return;
						        	}
						  
						                // Positions match mTicket indices because the list has no
						                // header views; only the footer, at index mTicket.size(),
						                // is past the end.
						                Ticket item =  mTicket.get(position);
						                Bundle arguments = new Bundle();
										arguments.putParcelable("ticket", item);
						             displayFragment(33,arguments);
						        }

						    });
					}
				} else {
					try {
						// Any exception from hiding or showing the dialogs is caught and ignored,
						// so a failed request leaves the screen as it was.
						DialogHelper.getInstance().hideDialog();
						DialogHelper.getInstance().showAlertDialog(statusCode);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public boolean back() {
		return false;
	}
}
