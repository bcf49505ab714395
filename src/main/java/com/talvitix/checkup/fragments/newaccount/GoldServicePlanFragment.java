/*
 * Shows a priced plan screen. It reads the plan's price, id, name, description, type and
 * IsHavePaymentPlan from its arguments, prints the price as a whole monthly amount, and wires the
 * back button, two join controls and five question icons. The fragment itself handles the icon
 * clicks and the explanation panel's OK button. For users who already have a plan, joining sends
 * an updatePackage request behind a loading dialog and shows a confirmation panel on success.
 * Otherwise joining forwards the plan details to PaymentActivity and finishes the host.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.views.FontAwesomeTextView;

public class GoldServicePlanFragment  extends BaseFragment implements FocusChangedListenerFragment, OnClickListener , ImagesInterface {

	Context mContext;
	/**
	 * Static, so every instance shares it. Each onCreateView overwrites it, and onDestroyView
	 * clears it only while it still points to that fragment's host.
	 */
	static	Activity mActivity;
	RelativeLayout backRelativeLayout;
	LinearLayout joinGoldLinearLayout;
	RelativeLayout joinGoldRelativeLayout;
	RelativeLayout callReceivedRelativeLayout;
	RelativeLayout receivedOkRelativeLayout;
	FontAwesomeTextView batteryQuestionTextView;
	FontAwesomeTextView tireQuestionTextView;
	FontAwesomeTextView fuelQuestionTextView;
	FontAwesomeTextView tireChangeQuestionTextView;
	FontAwesomeTextView winterQuestionTextView;
	RelativeLayout questionRelativeLayout;
	RelativeLayout questionOkRelativeLayout;
	TextView questionTextView;
	TextView goldPriceTextView;
	TextView goldPriceTextView2;
	TextView joinHeaderTextView;
	TextView joinTextView;
	float price = 0;
	String id, name, desc;
	int type;
	/**
	 * When true, joining updates the existing package instead of opening PaymentActivity, and the
	 * join labels read want_upgrade.
	 */
	boolean mIsHavePaymentPlan=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gold_plan, container, false);
		mContext =getActivity();
		mActivity=getActivity();
		// getArguments() must not be null. Missing keys leave defaults: getFloat gives 0,
		// getString gives null, getInt gives 0 and getBoolean gives false.
		price = getArguments().getFloat("price");
		id = getArguments().getString("id");
		name = getArguments().getString("name");
		desc = getArguments().getString("description");
		type = getArguments().getInt("type");
		mIsHavePaymentPlan=getArguments().getBoolean("IsHavePaymentPlan");

		goldPriceTextView= (TextView) findViewById(R.id.goldPriceTextView);
		goldPriceTextView2= (TextView) findViewById(R.id.goldPriceTextView2);
		// The int cast truncates toward zero: a price of 19.99 prints as "19", then a space, then
		// the month_price text. Both price labels receive the same string.
		goldPriceTextView.setText(String.valueOf((int)price)+" "+ getString(R.string.month_price));
		goldPriceTextView2.setText(String.valueOf((int)price)+" "+ getString(R.string.month_price));

		backRelativeLayout= (RelativeLayout) findViewById(R.id.backRelativeLayout);
		backRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back pops the fragment back stack without finishing the activity.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		joinGoldRelativeLayout=(RelativeLayout)findViewById(R.id.joinGoldRelativeLayout);
		// Both join controls call LaunchPayment, so a tap on either has the same effect.
		joinGoldRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				LaunchPayment();
			}
		});

		joinGoldLinearLayout=(LinearLayout)findViewById(R.id.joinGoldLinearLayout);
		joinGoldLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				LaunchPayment();
			}
		});

		// Shown only after a successful package update. Its OK button finishes the host activity.
		callReceivedRelativeLayout=(RelativeLayout)findViewById(R.id.callReceivedRelativeLayout);
		receivedOkRelativeLayout= (RelativeLayout)findViewById(R.id.receivedOkRelativeLayout);

		receivedOkRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				getActivity().finish();
			}
		});

		batteryQuestionTextView = (FontAwesomeTextView) findViewById(R.id.batteryQuestionTextView);
		tireQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireQuestionTextView);
		fuelQuestionTextView = (FontAwesomeTextView) findViewById(R.id.fuelQuestionTextView);
		tireChangeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireChangeQuestionTextView);
		winterQuestionTextView = (FontAwesomeTextView) findViewById(R.id.winterQuestionTextView);

		// The five icons share onClick, which chooses the description by view id.
		batteryQuestionTextView.setOnClickListener(this);
		tireQuestionTextView.setOnClickListener(this);
		fuelQuestionTextView.setOnClickListener(this);
		tireChangeQuestionTextView.setOnClickListener(this);
		winterQuestionTextView.setOnClickListener(this);

		questionRelativeLayout = (RelativeLayout) findViewById(R.id.questionRelativeLayout);
		questionOkRelativeLayout = (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
		questionTextView = (TextView) findViewById(R.id.questionTextView);
		questionOkRelativeLayout.setOnClickListener(this);

		joinHeaderTextView=(TextView)findViewById(R.id.joinHeaderTextView);
		joinTextView=(TextView)findViewById(R.id.joinTextView);
		// Plan holders see want_upgrade in both the header and the button. Otherwise the layout's
		// own texts stay.
		if(mIsHavePaymentPlan)
		{
			joinHeaderTextView.setText(R.string.want_upgrade);
			joinTextView.setText(R.string.want_upgrade);
		}


		return rootView;
	}

	/**
	 * With a plan, this sends an asynchronous server update and leaves the screen open. Without
	 * one, it hands the plan to PaymentActivity and closes this screen at once.
	 */
	private void LaunchPayment(){
		// Users who already have a plan request a package change instead of paying
		if(mIsHavePaymentPlan)
		{
			displayDialog(R.string.loading);
			ServerManager.getInstance().updatePackage(new HttpCallback() {
				@Override
				public void callback(int result, String message, String response) {
					// Dismissed before checking the result, so the loading dialog closes on both
					// outcomes.
					hideDialog();
					// Only result code 100 shows the confirmation panel. Every other code shows
					// the generic error dialog.
					if (result==100) {
						try {
							callReceivedRelativeLayout.setVisibility(View.VISIBLE);}
						catch(Exception ex)
						{
						}

					}
					else
						displayErrorDialog();
				}
			});

		}
		else
		{
			Intent ii = new Intent(getActivity(), PaymentActivity.class);
			// The extras reuse the argument keys, so PaymentActivity gets the plan exactly as this
			// fragment received it. The price is passed as the full float, not the truncated label
			// value.
			ii.putExtra("id", id);
			ii.putExtra("name", name);
			ii.putExtra("description", desc);
			ii.putExtra("price", price);
			ii.putExtra("type", type);
			startActivity(ii);
			// Finishing the host removes the plan screen, so back from payment does not return
			// here.
			getActivity().finish();
		}
	}

	@Override
	public void setHeaderTitle(String title) {

	}

	@Override
	public void onFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onClick(View view) {

		// Example: tapping the fuel icon loads fuel_supply_desc into the shared questionTextView
		// and shows the panel. The OK case hides it with GONE. Unlisted ids do nothing.
		switch (view.getId()) {
			case R.id.batteryQuestionTextView:
				questionTextView.setText(R.string.battery_desc);
				questionRelativeLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.tireQuestionTextView:
				questionTextView.setText(R.string.tire_fix_desc);
				questionRelativeLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.fuelQuestionTextView:
				questionTextView.setText(R.string.fuel_supply_desc);
				questionRelativeLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.tireChangeQuestionTextView:
				questionTextView.setText(R.string.tire_replace_desc);
				questionRelativeLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.winterQuestionTextView:
				questionTextView.setText(R.string.winter_check_desc);
				questionRelativeLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.questionOkRelativeLayout:
				questionRelativeLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void refreshImages() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Skipped when a newer instance has already stored a different host.
		if (mActivity == getActivity()) {
			mActivity = null;
		}
	}

	@Override
	public boolean back() {
		// Always returns false; there is no extra back-key handling.
		return false;
	}


}
