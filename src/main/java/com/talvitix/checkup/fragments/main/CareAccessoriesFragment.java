/*
 * Shows the first step of a care request: a list of items fetched from the server for the
 * "care_type" argument. Header text and image depend on whether the type is 155 or anything else.
 * Items arrive as JSON, are parsed with Gson into IconFromAppItem[], and are shown through
 * AccessoryAdapter between a header row and a footer row with a free-text comment. Next packs the
 * care type, the comment and the adapter's chosen ids and notes into a Bundle and passes it to
 * displayFragment with id 51.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.AccessoryAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.objects.CareDays;
import com.talvitix.checkup.objects.IconFromAppItem;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;

public class CareAccessoriesFragment extends BaseFragment {

	Context mContext;
	
	RelativeLayout mNext;
	RelativeLayout mBackRelativeLayout;
	ListView mAccessoriesListView;
	TextView mHeaderTitleTextView;
	
	View mHeaderView;
	View mFootererView;

	CareDays mCareDays;
	AccessoryAdapter mAccessoryAdapter;
	EditText mOtherCommentEditText;
	IconFromAppItem[] mIconFromAppItemArray;
	/**
	 * Holds this fragment so it can be handed to the adapter, which receives the fragment instance
	 * itself.
	 */
	CareAccessoriesFragment careAccessoriesFragment;
	LayoutInflater mInflater;
	int mCareType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_accessories, container, false);
		this.mInflater = inflater;
		mContext = getActivity();
		careAccessoriesFragment = this;

		mCareType = getArguments().getInt("care_type");

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		mNext = (RelativeLayout) findViewById(R.id.nextButton);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				// Before the server answers, or after a failed request, there is no adapter and
				// Next does nothing.
				if (mAccessoryAdapter == null) {
					return;
				}
				Bundle argument = new Bundle();
				argument.putInt("care_type", mCareType);
				argument.putString("other_comment", mOtherCommentEditText.getText().toString());
				// Ids and notes are read from the adapter at click time, so they reflect the
				// user's current selections.
				argument.putIntArray("app_id_array", mAccessoryAdapter.getIconFromAppIdArray());
				argument.putStringArray("app_note_array", mAccessoryAdapter.getIconFromAppNoteArray());

				displayFragment(51, argument);
			}
		});

		mAccessoriesListView = (ListView) findViewById(R.id.accessoriesListView);
		mHeaderTitleTextView = (TextView) findViewById(R.id.headerTitleTextView);

		// Inflated with no parent so they can be added as list header and footer rows. The footer
		// holds the comment field that Next reads.
		mHeaderView = mInflater.inflate(R.layout.accessory_header, null);
		mFootererView = mInflater.inflate(R.layout.accessory_footer, null);
		mOtherCommentEditText = (EditText) mFootererView.findViewById(R.id.otherCommentEditText);

		ImageView accessoriHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.accessoriHeaderImageView);
		TextView accessoriHeaderTextView = (TextView) mHeaderView.findViewById(R.id.headerTitleTextView);

		// Care type 155 is a malfunction report, anything else is accessories
		if (mCareType == 155) {
			mHeaderTitleTextView.setText(R.string.car_malfunction);
			accessoriHeaderImageView.setImageResource(R.drawable.ic_maintenance_malfunction_big);
			accessoriHeaderTextView.setText(R.string.select_car_type_problem);
		} else {
			mHeaderTitleTextView.setText(R.string.accessories);
			accessoriHeaderImageView.setImageResource(R.drawable.ic_maintenance_accessories_big);
			accessoriHeaderTextView.setText(R.string.please_select_accessory);
		}

		getIconFromApp();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getIconFromApp() {
		displayDialog(R.string.loading);

		String licenceNumber = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().licenceNumber;

		// The server call is keyed by care type, so malfunction and accessory screens get
		// different item lists.
		ServerManager.getInstance().getIconFromApp(mCareType, new HttpCallback() {
			@Override
			public void callback(int statusCode, String contentUrl, String response) {
				hideDialog();
				if (statusCode == 100) {
					// Gson returns null for an empty response; that case shows a fixed alert
					// instead of building the list.
					mIconFromAppItemArray = SingletonGson.getInstance().fromJson(response, IconFromAppItem[].class);
					if (mIconFromAppItemArray == null) {
						DialogHelper.getInstance().showAlertDialog("אירעה תקלה, נא לנסות מאוחר יותר.");
					} else {
						// Update the list adapter
						UpdateUI();
					}
				} else {
					// A status other than 100 shows the shared error dialog, and the list stays
					// empty.
					displayErrorDialog();
				}
			}
		});
	}

	private void UpdateUI() {
		mAccessoryAdapter = new AccessoryAdapter(mContext, R.layout.accessory_item, mIconFromAppItemArray, careAccessoriesFragment);
		// Header and footer are added before setAdapter, which older platform versions require.
		// Passing false makes them not selectable as items.
		mAccessoriesListView.addHeaderView(mHeaderView, null, false);
		mAccessoriesListView.addFooterView(mFootererView, null, false);
		mAccessoriesListView.setAdapter(mAccessoryAdapter);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token, so the keyboard closes no matter which field has
		// focus.
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	@Override
	public void setHeaderTitle(String title) {
	}

	@Override
	public boolean back() {
		return false;
	}
}
