/*
 * Address step of a car-care booking flow. onCreateView copies the previous step's arguments into
 * fields, binds the address inputs and wires three actions: back pops the stack, Next validates
 * and forwards, and the location button starts a search that the LocationListenerFragment callback
 * onAddressChanged completes. Next requires city, street and number, joins them into mAddress,
 * pops this fragment and passes a new Bundle to displayFragment(27). Care type 160 relabels the
 * screen for a wash and adds a service-area popup; any other type hides the service-area section.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;

public class AddressFragment extends BaseFragment implements LocationListenerFragment {
	RelativeLayout mBackRelativeLayout;
	RelativeLayout mNext;
	EditText mCityNameEditText;
	EditText mStreetNameEditText;
	EditText mStreetNumNameEditText;
	EditText mAddressCommentEditText;
	ProgressBar mFindLocationProgressBar;
	TextView mTrackLoctionTextView;
	FontAwesomeTextView mCompassTextView;
	RelativeLayout mFindLocationRelativeLayout;
	int mCareType;
	String mOtherComment;
	String mKilometer;
	String mCityId;
	String mCityName;
	String mSelectedDay;
	int mSelectedHour;
	Context mContext;
	boolean isLights;
	boolean isWipers;
	boolean isAC;
	boolean isBrakes;
	boolean isTires;
	boolean isNeedDelivery;
	String mTiresComment;
	String mWipersComment;
	String mAcComment;
	String mBrakesComment;
	String mLightsComment;
	String mAddress = "";
	String mAddressComment; 
	String mNote;
	boolean mIsSearchLocation = false;
	LinearLayout serviceAreaLinearLayout;
	TextView serviceAreaTextView;
	RelativeLayout serviceAreaRelativeLayout;
	RelativeLayout serviceAreaOkRelativeLayout;
	TextView serviceCallTextView;
	TextView descriptionTextView;
	int[] mAppIdArray;
	String[] mAppNoteArray;
	ImageManager imageManager;
	float mWashFullPrice;
	float mWashDiscountPerc;
	float mWashFinalPrice;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_address, container, false);
		// Every argument is read with Bundle defaults, so a missing key yields 0, false, null or
		// 0f rather than an error. getArguments() itself must not be null.
		mCareType = getArguments().getInt("care_type");
		mOtherComment = getArguments().getString("other_comment");
		mKilometer = getArguments().getString("kilometer");
		mCityId = getArguments().getString("city_id");
		mCityName = getArguments().getString("city_name");
		mSelectedDay = getArguments().getString("date");
		mSelectedHour = getArguments().getInt("hour");
		isLights = getArguments().getBoolean("lights");
		isWipers = getArguments().getBoolean("wipers");
		isAC = getArguments().getBoolean("ac");
		isBrakes = getArguments().getBoolean("brakes");
		isTires = getArguments().getBoolean("tires");
		mLightsComment = getArguments().getString("lights_comment");
		mWipersComment = getArguments().getString("wipers_comment");
		mAcComment = getArguments().getString("ac_comment");
		mBrakesComment = getArguments().getString("brakes_comment");
		mTiresComment = getArguments().getString("tires_comment");
		mAppIdArray = getArguments().getIntArray("app_id_array");
		mAppNoteArray = getArguments().getStringArray("app_note_array");
		isNeedDelivery = getArguments().getBoolean("need_delivery");
		mWashFullPrice = getArguments().getFloat("wash_full_price");
		mWashDiscountPerc = getArguments().getFloat("wash_discount_perc");
		mWashFinalPrice = getArguments().getFloat("wash_final_price");
		mContext = getActivity();
		imageManager = ImageManager.getInstance();
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		mAddressCommentEditText = (EditText) findViewById(R.id.addressCommentEditText);
		mNext = (RelativeLayout) findViewById(R.id.nextButton);
		// The three edit texts are assigned further down in this method. The listener still sees
		// them because it can only run after onCreateView has returned.
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only length is checked, so a field holding just spaces passes. The comment field
				// is optional.
				if (mCityNameEditText.getText().toString().length() == 0 || mStreetNameEditText.getText().toString().length() == 0 ||
						mStreetNumNameEditText.getText().toString().length() == 0) {
					Toast.makeText(getActivity(), R.string.fill_address, Toast.LENGTH_SHORT).show();
				} else {
					// Joins street, number and city with single spaces: street Oak, number 5 and
					// city Riverton give "Oak 5 Riverton".
					mAddress = mStreetNameEditText.getText().toString();
					mAddress += " ";
					mAddress += mStreetNumNameEditText.getText().toString();
					mAddress += " ";
					mAddress += mCityNameEditText.getText().toString();
					mAddressComment = mAddressCommentEditText.getText().toString();
					// Any view's window token works here; the comment field is used because it is
					// already bound.
					hideKeyboard();
					getActivity().getSupportFragmentManager().popBackStack();
					// The new bundle carries the base booking keys, the joined and split address,
					// the wash prices and the app id and note arrays. The lights, wipers, ac,
					// brakes and tires flags and comments read above are not put into it.
					Bundle bundle = new Bundle();
					bundle.putInt("care_type", mCareType);
					bundle.putString("other_comment", mOtherComment);
					bundle.putString("kilometer", mKilometer);
					bundle.putString("city_id", mCityId);
					bundle.putString("city_name", mCityName);
					bundle.putString("date", mSelectedDay);
					bundle.putInt("hour", mSelectedHour);
					bundle.putString("address", mAddress);
					bundle.putString("city", mCityNameEditText.getText().toString());
					bundle.putString("street", mStreetNameEditText.getText().toString());
					bundle.putString("streetNumber", mStreetNumNameEditText.getText().toString());
					bundle.putString("address_comment", mAddressComment);
					bundle.putIntArray("app_id_array", mAppIdArray);
					bundle.putStringArray("app_note_array", mAppNoteArray);
					bundle.putBoolean("need_delivery", isNeedDelivery);
					bundle.putFloat("wash_full_price", mWashFullPrice);
					bundle.putFloat("wash_discount_perc", mWashDiscountPerc);
					bundle.putFloat("wash_final_price", mWashFinalPrice);
					displayFragment(27, bundle);
				}
			}
		});
		mCityNameEditText = (EditText) findViewById(R.id.cityNameEditText);
		
		// Prefills the city from the city_name argument, and the user may still change it before
		// pressing Next.
		mCityNameEditText.setText(mCityName);
		mStreetNameEditText = (EditText) findViewById(R.id.streetNameEditText);
		mStreetNumNameEditText = (EditText) findViewById(R.id.streetNumNameEditText);
		mFindLocationProgressBar = (ProgressBar) findViewById(R.id.findLocationProgressBar);
		mTrackLoctionTextView = (TextView) findViewById(R.id.trackLoctionTextView);
		mCompassTextView = (FontAwesomeTextView) findViewById(R.id.compassTextView);
		mFindLocationRelativeLayout = (RelativeLayout) findViewById(R.id.findLocationButton);
		mFindLocationRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a search is running. mIsSearchLocation is cleared again only
				// in onAddressChanged, which also restores the label and compass icon and hides
				// the spinner.
				if (mIsSearchLocation) {
					return;
				}
				mIsSearchLocation = true;
				changeAddressEnabled(true);
				mTrackLoctionTextView.setText(R.string.searching_location);
				mCompassTextView.setVisibility(View.GONE);
				mFindLocationProgressBar.setVisibility(View.VISIBLE);
			}
		});
		// Wash bookings (care type 160) get wash-specific texts and a service-area panel that
		// serviceAreaTextView opens and its OK button closes. Other types hide the whole
		// service-area section.
		if (mCareType == 160) {
			serviceCallTextView = (TextView) findViewById(R.id.serviceCallTextView);
			serviceCallTextView.setText(R.string.wash_location);
			descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
			descriptionTextView.setText(R.string.insert_address_and_comment);
			serviceAreaRelativeLayout = (RelativeLayout) findViewById(R.id.serviceAreaRelativeLayout);
			serviceAreaOkRelativeLayout = (RelativeLayout) findViewById(R.id.serviceAreaOkRelativeLayout);
			serviceAreaTextView = (TextView) findViewById(R.id.serviceAreaTextView);
			serviceAreaTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceAreaRelativeLayout.setVisibility(View.VISIBLE);
				}
			});
			serviceAreaOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceAreaRelativeLayout.setVisibility(View.GONE);
				}
			});
		} else {
			serviceAreaLinearLayout = (LinearLayout) findViewById(R.id.serviceAreaLinearLayout);
			serviceAreaLinearLayout.setVisibility(View.GONE);
		}
		// Reads cached init data from SharedData; it and its vwUserDetail must be present, or this
		// line throws. The more-info text is set for every care type, including those whose
		// service-area section was hidden.
		InitResponse initData = SharedData.getInstance().getObject("initData",InitResponse.class);
		TextView serviceAreaMoreTextView = (TextView) findViewById(R.id.serviceAreaMoreTextView);
		serviceAreaMoreTextView.setText(initData.vwUserDetail.splash246text);
		return rootView;
	}
	@Override
	public void setHeaderTitle(String title) {
	}
	@Override
	public boolean back() {
		return false;
	}
	/**
	 * A null address leaves the typed fields as they were, but the search state is still reset, so
	 * the location button works again after a null result.
	 */
	@Override
	public void onAddressChanged(Address newAddress) {
		if (newAddress != null) {
			mCityNameEditText.setText(newAddress.city);
			mStreetNameEditText.setText(newAddress.street);
			mStreetNumNameEditText.setText(newAddress.number);
		}
		 mIsSearchLocation = false;
		mTrackLoctionTextView.setText(R.string.click_for_location);
		mCompassTextView.setVisibility(View.VISIBLE);
		mFindLocationProgressBar.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAddressCommentEditText.getWindowToken(), 0);
	}
}
