/*
 * Final confirmation step of a car-care booking. onCreateView copies the booking details from the
 * fragment arguments and shows the day, the date and a two-hour time window. It shows either the
 * garage name or the street address and, for care type 160, a wash price breakdown. The next
 * button either opens a payment prompt or calls sendRequest directly. The payment path runs
 * getPricesAndGoPay, which finds a price entry and starts PaymentActivity for a result;
 * onActivityResult then calls sendRequest only on RESULT_OK. sendRequest posts every collected
 * field through careCallback. On success it deletes all ImageManager files and shows the received
 * overlay, and tapping that overlay clears the back stack.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.Price;
import com.talvitix.checkup.models.PriceList;
import com.talvitix.checkup.objects.IconFromAppData;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SingletonGson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ThanksFragment extends BaseFragment
{
	// City
	String mCity;

	// Street
	String mStreet;

	// Street Number
	String mStreetNumber;

	// City Id
	String mCityId;

	// Care type
	int mCareType;

	//City Name
	String mCityName;

	//Date
	String mSelectedDay;

	//Hour
	int mSelectedHour;

	//Address
	String mAddress;

	//Address comment
	String mAddressComment;

	//Kilometer
	String mKilometer;

	/**
	 * Read from "other_comment" and sent as the last data field of careCallback.
	 */
	String mOtherComment;

	//DATA
	boolean isAC, isWipers, isLights, isBrakes, isTires;
	/**
	 * Together with mCareType, decides both whether payment is asked for first and whether the
	 * address or the garage name is shown.
	 */
	boolean  isNeedDelivery;

	//DATA TXT
	String  mWipersComment, mLightsComment, mBrakesComment, mAcComment, mTiresComment, mGarageName, mGarageId, mNote;

	//APP DATA
	int[] mAppIdArray;
	/**
	 * Parallel to mAppIdArray: sendRequest pairs the entries at the same index.
	 */
	String[] mAppNoteArray;

	ImageManager imageManager;
	RelativeLayout mIdeaReceivedOkRelativeLayout, mBackRelativeLayout, needPaymentReceivedRelativeLayout, goToPayRelativeLayout, cancelPayRelativeLayout;
	RelativeLayout mCallReceivedRelativeLayout;
	TextView thanksTextView,dayTextView, dateTextView, hoursTextView, addressTextView, atStreetTextView, callSentTextView, fyiTextView;
	RelativeLayout mNext;

	boolean isReplacementCar;

	Context mContext;

	//BASIC
	private PriceList mPriceList;
	LinearLayout washLinearLayout;
	TextView basicPriceTextView, basicDiscountPriceTextView, basicFinalPriceTextView, basicDiscountTextView;
	/**
	 * Read from the arguments and displayed only when the care type is 160.
	 */
	float mWashFinalPrice, mWashDiscountPerc, mWashFullPrice;

	//Payment
	String mPaymentId;
	String mPaymentName;
	String mPaymentDescription;
	/**
	 * Set by getPricesAndGoPay from the matched Price and passed to PaymentActivity as intent
	 * extras.
	 */
	Float mPaymentPrice;
	int mPaymentType;

	/**
	 * Lets onActivityResult recognize the result of the payment activity.
	 */
	private static final int PAYMENT_REQUEST_CODE = 100;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.carcare_thanks, container, false);

		mCareType = getArguments().getInt("care_type");
		mOtherComment = getArguments().getString("other_comment");
		mKilometer = getArguments().getString("kilometer");
		mCityId = getArguments().getString("city_id");
		mCityName = getArguments().getString("city_name");

		mSelectedDay = getArguments().getString("date");
		mSelectedHour = getArguments().getInt("hour");
		mAddress = getArguments().getString("address");
		mAddressComment = getArguments().getString("address_comment");

		mCity = getArguments().getString("city");
		mStreet = getArguments().getString("street");
		mStreetNumber = getArguments().getString("streetNumber");

		//DATA
		this.isLights = getArguments().getBoolean("lights");
		this.isWipers = getArguments().getBoolean("wipers");
		this.isAC = getArguments().getBoolean("ac");
		this.isBrakes = getArguments().getBoolean("brakes");
		this.isTires = getArguments().getBoolean("tires");
		this.mNote = getArguments().getString("note");

		//DATA TXT
		this.mLightsComment = getArguments().getString("lights_comment");
		this.mWipersComment = getArguments().getString("wipers_comment");
		this.mAcComment = getArguments().getString("ac_comment");
		this.mBrakesComment = getArguments().getString("brakes_comment");
		this.mTiresComment = getArguments().getString("tires_comment");

		// REPLACEMENT CAR
		this.isReplacementCar = getArguments().getBoolean("replacement_car", false);

		//APP DATA
		mAppIdArray = getArguments().getIntArray("app_id_array");
		mAppNoteArray = getArguments().getStringArray("app_note_array");

		//GARAGE
		isNeedDelivery  = getArguments().getBoolean("need_delivery");
		mGarageId = getArguments().getString("garage_id");
		mGarageName = getArguments().getString("garage_name");

		// With no garage argument, "0" is sent, so careCallback never gets a null garage id.
		if (mGarageId == null)
			mGarageId = "0";

		//BASIC
		mWashFullPrice = getArguments().getFloat("wash_full_price");
		mWashDiscountPerc = getArguments().getFloat("wash_discount_perc");
		mWashFinalPrice = getArguments().getFloat("wash_final_price");

		//CARCARE
		this.mContext = getActivity();
		this.imageManager = ImageManager.getInstance();

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		this.mNext = (RelativeLayout) findViewById(R.id.nextButton);
		this.mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideSoftKeyboard(rootView);

				// When delivery is requested and the care type is not 160, the payment prompt is
				// shown and the request waits for a successful payment. For example, delivery with
				// type 165 shows the prompt, while type 160 always sends at once.
				if(isNeedDelivery && mCareType != 160)
				{
					needPaymentReceivedRelativeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					sendRequest();
				}
			}
		});

		this.dayTextView = (TextView) findViewById(R.id.dayTextView);
		this.dateTextView = (TextView) findViewById(R.id.dateTextView);
		this.hoursTextView = (TextView) findViewById(R.id.hoursTextView);

		Date mDate = null;
		try {
			// On a ParseException the day, date and hours labels keep their layout text and only
			// the stack trace is printed.
			mDate = DateUtils.getDateFromISODate(mSelectedDay);
			dayTextView.setText(getDay(mDate.getDay()));
			dateTextView.setText(DateUtils.getDisplayDate(mDate));

			DateFormat dateFormat = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			// The window end is the start plus two hours, so a 09:00 start shows "09:00-11:00".
			cal.add(Calendar.HOUR_OF_DAY, 2);
			cal.getTime();

			hoursTextView.setText(dateFormat.format(mDate) + "-" + dateFormat.format(cal.getTime()));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.addressTextView = (TextView) findViewById(R.id.addressTextView);
		this.atStreetTextView = (TextView) findViewById(R.id.atStreetTextView);

		// This condition mirrors the opposite branch of the next-button check. Without delivery
		// the garage name replaces the address and the "at street" label is hidden; otherwise the
		// address is shown as "street number - city".
		if(!isNeedDelivery && mCareType != 160)
		{
			atStreetTextView.setVisibility(View.GONE);
			addressTextView.setText(mGarageName);
		}
		else
		{
			addressTextView.setText(mStreet + " " + mStreetNumber + " - " + mCity);
		}

		//Request RECEIVED
		this.mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
		this.callSentTextView = (TextView) findViewById(R.id.callSentTextView);

		this.mIdeaReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ideaReceivedOkRelativeLayout);
		this.mIdeaReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mIdeaReceivedOkRelativeLayout.setVisibility(View.GONE);
				// 1 = pop inclusive: clear the whole back stack
				getActivity().getSupportFragmentManager().popBackStack(null, 1);
			}
		});


		//PAYMENT
		needPaymentReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.needPaymentReceivedRelativeLayout);
		goToPayRelativeLayout = (RelativeLayout) findViewById(R.id.goToPayRelativeLayout);
		cancelPayRelativeLayout = (RelativeLayout) findViewById(R.id.cancelPayRelativeLayout);

		goToPayRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The prompt is hidden before the price request so that the prompt and the loading
				// dialog never show together.
				needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
				getPricesAndGoPay();
			}
		});

		cancelPayRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancelling only hides the prompt; no request is sent, and the next button can
				// open the prompt again.
				needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
			}
		});

		//FYI
		fyiTextView = (TextView) findViewById(R.id.fyiTextView);

		//BASIC
		washLinearLayout = (LinearLayout) findViewById(R.id.washLinearLayout);

		// The wash type replaces the fyi text with the price breakdown.
		if (mCareType == 160)
		{
			thanksTextView = (TextView) findViewById(R.id.thanksTextView);
			thanksTextView.setText(R.string.car_wash_date_request);

			this.fyiTextView.setVisibility(View.GONE);
			this.washLinearLayout.setVisibility(View.VISIBLE);

			basicPriceTextView = (TextView) findViewById(R.id.basicPriceTextView);
			basicDiscountPriceTextView = (TextView) findViewById(R.id.basicDiscountPriceTextView);
			basicFinalPriceTextView = (TextView) findViewById(R.id.basicFinalPriceTextView);
			basicDiscountTextView = (TextView) findViewById(R.id.basicDiscountTextView);

			Spanned htmlWashFullPrice = Html.fromHtml(getString(R.string.full_price, mWashFullPrice));
			basicPriceTextView.setText(htmlWashFullPrice);

			// The cast truncates the percentage, so 12.7 is shown as "12%".
			basicDiscountPriceTextView.setText((int) mWashDiscountPerc + "%");

			String mWashFinalPriceStr = getString(R.string.final_price, mWashFinalPrice);
			basicFinalPriceTextView.setText(mWashFinalPriceStr);

			basicDiscountTextView.setText(R.string.discount_price);
		}
		else
		{
			this.fyiTextView.setVisibility(View.VISIBLE);
			washLinearLayout.setVisibility(View.GONE);
		}

		return rootView;
	}

	private void getPricesAndGoPay()
	{
		displayDialog(R.string.loading);

		ServerManager.getInstance().getPriceList(new HttpCallback() {
			@Override
			public void callback(int status, String message, String res) {
				// Hidden before the status check so the loading dialog closes on both success and
				// failure.
				hideDialog();
				if (status == 100)
				{
					mPriceList = SingletonGson.getInstance().fromJson(res, PriceList.class);

					boolean found = false;

					// For care type 165 the loop looks for id 11, and for any other type it looks
					// for id 10; both also require Type 2. The first match is kept and the loop
					// stops.
					for(int i=0; i<mPriceList.PriceList.size(); i++)
					{
						Price price = mPriceList.PriceList.get(i);

						if(mCareType == 165)
						{
							if(price.id == 11 && price.Type == 2)
							{
								mPaymentId = Integer.toString(price.id);
								mPaymentName = price.Name;
								mPaymentDescription = price.Description;
								mPaymentPrice = price.Price;
								mPaymentType = price.Type;
								found = true;
								break;
							}
						}
						else
						{
							if(price.id == 10 && price.Type == 2)
							{
								mPaymentId = Integer.toString(price.id);
								mPaymentName = price.Name;
								mPaymentDescription = price.Description;
								mPaymentPrice = price.Price;
								mPaymentType = price.Type;
								found = true;
								break;
							}
						}
					}

					// With no matching entry the same fixed alert as for a failed request is shown
					// and no payment starts.
					if(!found)
					{
						DialogHelper.getInstance().showAlertDialog("מצטערים, ארעה תקלה.\nנא לנסות שוב מאוחר יותר");
					}
					else
					{
						Intent i = new Intent(getActivity(), PaymentActivity.class);
						i.putExtra("id", mPaymentId);
						i.putExtra("name", mPaymentName);
						i.putExtra("description", mPaymentDescription);
						i.putExtra("price", mPaymentPrice);
						i.putExtra("type", mPaymentType);
						// The result comes back to onActivityResult under PAYMENT_REQUEST_CODE.
						startActivityForResult(i, PAYMENT_REQUEST_CODE);
					}

				}
				else
				{
					DialogHelper.getInstance().showAlertDialog("מצטערים, ארעה תקלה.\nנא לנסות שוב מאוחר יותר");
				}
			}
		});
	}

	@Override
	public void setHeaderTitle(String title)
	{

	}

	@Override
	public boolean back()
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == PAYMENT_REQUEST_CODE)
		{
			// Only a successful payment sends the booking. A cancelled or failed payment leaves
			// the user on this screen without sending anything.
			if (resultCode == Activity.RESULT_OK)
			{
				sendRequest();
			}
		}
	}

	private void sendRequest()
	{
		displayDialog(R.string.loading);

		// When app data is present, each id is paired with the note at the same index; otherwise
		// the other branch passes null for this argument.
		if(this.mAppIdArray != null && this.mAppIdArray.length > 0)
		{
			IconFromAppData[] iconFromAppDatas = new IconFromAppData[mAppIdArray.length];

			for(int i = 0; i< this.mAppIdArray.length ; i++)
			{
				iconFromAppDatas[i] = new IconFromAppData(this.mAppIdArray[i], this.mAppNoteArray[i]);
			}

			ServerManager.getInstance().careCallback(
					mCareType, mGarageId, mKilometer, isNeedDelivery, mNote, mSelectedDay, false, mSelectedHour, mAddress, mAddressComment,
					mCity, mStreet, mStreetNumber,
					isWipers, isLights, isBrakes, isAC, isTires, getCurrentAddress(), getCurrentLocationLatLong(),
					mWipersComment, mLightsComment, mBrakesComment, mAcComment, mTiresComment,
					mCityId, isReplacementCar, iconFromAppDatas, mOtherComment,

					new HttpCallback() {
						@Override
						public void callback(int status, String message, String res) {

							hideDialog();

							if (status == 100)
							{
								try
								{
									// Local images are deleted only after a successful submit, and
									// then the received overlay is shown. Any exception here,
									// including one from a detached view, is swallowed.
									imageManager.deleteAllFiles();
									mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
								}
								catch (Exception e)
								{

								}
							}
							else
							{
								// Any status other than 100 shows the generic error dialog, and
								// the stored images are kept.
								displayErrorDialog();
							}
						}
					});
		}
		else
		{
			// Same call as above, with null in place of the app data array.
			ServerManager.getInstance().careCallback(
					mCareType, mGarageId, mKilometer, isNeedDelivery,mNote, mSelectedDay, false, mSelectedHour, mAddress, mAddressComment,
					mCity, mStreet, mStreetNumber,
					isWipers, isLights, isBrakes, isAC, isTires, getCurrentAddress(), getCurrentLocationLatLong(),
					mWipersComment, mLightsComment, mBrakesComment, mAcComment, mTiresComment,
					mCityId, isReplacementCar, null, mOtherComment,
					new HttpCallback() {
						@Override
						public void callback(int status, String message, String res) {

							hideDialog();

							if (status == 100)
							{
								try
								{
									imageManager.deleteAllFiles();
									mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
								}
								catch (Exception e)
								{

								}
							}
							else
							{
								displayErrorDialog();
							}

						}
					});
		}
	}

	// dayOfWeek as returned by Date.getDay(): 0 = Sunday ... 6 = Saturday
	private String getDay(int dayOfWeek)
	{
		// Values outside 0 to 6 fall to the default case, which returns only the "at day" prefix
		// followed by a space.
		switch (dayOfWeek)
		{
			case 0:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.sunday);
			case 1:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.monday);
			case 2:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.tuesday);
			case 3:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.wednesday);
			case 4:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.thursday);
			case 5:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.friday);
			case 6:
				return mContext.getString(R.string.at_day) + " " + mContext.getString(R.string.saturday);

			default:
				return mContext.getString(R.string.at_day) + " ";
		}
	}

}
