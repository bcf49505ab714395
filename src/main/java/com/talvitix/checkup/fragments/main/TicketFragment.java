/*
 * Shows the details of one service ticket, either taken from the fragment arguments or, when none
 * is passed, fetched from the server by message type and id. onCreateView chooses the source and
 * sets mIsFromPush; getTicket loads the ticket asynchronously and calls UpdateUI only after a
 * non-null ticket arrives. UpdateUI fills the whole layout in one pass from mTicket and the
 * signed-in user, and attaches click handlers that build bundles from ticket fields and switch to
 * other screens through displayFragment. The back button and back() both read mIsFromPush to
 * decide whether to show screen 1 instead of popping the back stack.
 */
package com.talvitix.checkup.fragments.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.SingleTicketMessage;
import com.talvitix.checkup.objects.Ticket;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SingletonGson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Call Status screen.
 */
public class TicketFragment extends BaseFragment
{
	/**
	 * Back button in the header, looked up in onCreateView; its handler depends on mIsFromPush.
	 */
	RelativeLayout mBackRelativeLayout;
	/**
	 * Activity captured at view creation; UpdateUI uses it for Glide loads and for resource
	 * strings.
	 */
	Context mContext;
	/**
	 * Ticket being displayed; stays null until the arguments or the server response supply it, and
	 * UpdateUI dereferences it throughout.
	 */
	Ticket mTicket;
	/**
	 * Signed-in user, read once in onCreateView; the closed-ticket branch of UpdateUI compares its
	 * Id with the ticket's User_ID to decide whether the rate button appears.
	 */
	PersonalDetails user;
	/**
	 * Set to true only when no ticket was passed in the arguments; back navigation then shows
	 * screen 1 instead of popping the back stack.
	 */
	private boolean mIsFromPush = false;
	
	/**
	 * Request parameters for getSingleMessageAndTicket, read from the arguments only on the fetch
	 * path.
	 */
	String mMsgType,mMsgID;

	/**
	 * Requires non-null arguments; the "ticket" parcelable is optional, and its absence switches
	 * the screen to fetching by message type and id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.ticket, container, false);
		mContext = getActivity();
		// A null result here selects the server fetch at the branch below.
		mTicket = getArguments().getParcelable("ticket");
		user = UserManager.getExistingUser();

		//region view references
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
		//endregion

		//region listeners
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so the assignment made further down in
				// onCreateView is already visible when the user taps.
				if (mIsFromPush)
				{
					displayFragment(1);
				}
				else
				{
					// Without a push origin, leaving the screen just removes this entry from the
					// back stack.
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});

		// With no ticket passed in, the message type and id from the arguments identify what to
		// load, and the view is returned empty until the response arrives.
		if (mTicket==null)
		{
			mIsFromPush = true;
			mMsgType = getArguments().getString("msgType");
			mMsgID = getArguments().getString("msgId");
			// Asynchronous; UpdateUI runs inside the callback, so the layout stays unfilled until
			// the server answers.
			getTicket();
		}
		else
		{
			// The ticket is already in hand, so the layout is filled right away.
			UpdateUI();
		}

		return rootView;
	}

	/**
	 * Shows a progress dialog, requests the message and its ticket, and on success stores the
	 * parsed ticket in mTicket before filling the layout.
	 */
	private void getTicket()
	{
		DialogHelper.getInstance().showProgressDialog();
		ServerManager.getInstance().getSingleMessageAndTicket(mMsgType, mMsgID, new HttpCallback() {
			@Override
			public void callback(int responseCode, String errorDescription, String responseContent)
			{
				// Code 100 is the only value handled as success; every other code shows
				// errorDescription instead.
				if (responseCode == 100)
				{
					// The dialog is hidden before parsing, so it is gone on both the success and
					// the missing-ticket paths.
					DialogHelper.getInstance().hideDialog();
					// The response JSON is parsed into SingleTicketMessage, and its tblTicket
					// field holds the ticket itself.
					SingleTicketMessage singleTicketMessage = SingletonGson.getInstance().fromJson(responseContent, SingleTicketMessage.class);
					mTicket = singleTicketMessage.tblTicket;
					
					// A successful response can still carry no ticket; a fixed alert is shown and
					// UpdateUI is skipped, because it dereferences mTicket everywhere.
					if (mTicket == null)
					{
						DialogHelper.getInstance().showAlertDialog("\u05d0\u05d9\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4, \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8.");
						return;
					}
					UpdateUI();
				}
				else
				{
					// Failure path: the progress dialog is hidden and the server's description is
					// shown; any exception from either dialog call is caught and ignored, so the
					// callback always returns normally.
					try {
						DialogHelper.getInstance().hideDialog();
						DialogHelper.getInstance().showAlertDialog(errorDescription);
					}
					catch (Exception e){
					}
				}
			}
		});
	}

	/**
	 * Shows screen 1 when the screen was opened without a ticket argument; returns false in both
	 * cases.
	 */
	@Override
	public boolean back() {
		if (mIsFromPush)
		{
			displayFragment(1);
		}
		return false;
	}

	/**
	 * Looks up every view, attaches click handlers, fills texts and sets visibility from the
	 * ticket's fields. Requires mTicket to be non-null, as well as Ticket_Status and
	 * licenceNumber, and in the closed branch also User_ID and user.
	 */
	private void UpdateUI()
	{
		//region view references
		TextView titleHeaderTextView = (TextView) findViewById(R.id.titleHeaderTextView);
		TextView ticketNumberTextView = (TextView) findViewById(R.id.ticketNumberTextView);
		ImageView ticketImageView = (ImageView) findViewById(R.id.ticketImageView);
		TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
		LinearLayout openTicketLinearLayout = (LinearLayout) findViewById(R.id.openTicketLinearLayout);
		TextView openTicketTextView = (TextView) findViewById(R.id.openTicketTextView);
		LinearLayout closedLinearLayout = (LinearLayout) findViewById(R.id.closedLinearLayout);
		LinearLayout rateLinearLayout = (LinearLayout) findViewById(R.id.rateLinearLayout);
		// Declared final so the anonymous click handlers below can capture it.
		final RelativeLayout optionTicketButton = (RelativeLayout) findViewById(R.id.optionTicketButton);
		RelativeLayout rateButton = (RelativeLayout) findViewById(R.id.rateButton);
		RelativeLayout ratedButton = (RelativeLayout) findViewById(R.id.ratedButton);
		final RelativeLayout navigateButton = (RelativeLayout) findViewById(R.id.navigateButton);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		TextView phoneNumTextView = (TextView) findViewById(R.id.phoneNumTextView);
		TextView carBrandTextView = (TextView) findViewById(R.id.carBrandTextView);
		TextView carNumberTextView = (TextView) findViewById(R.id.carNumberTextView);
		LinearLayout userNoteLinearLayout = (LinearLayout) findViewById(R.id.userNoteLinearLayout);
		TextView userNoteTextView = (TextView) findViewById(R.id.userNoteTextView);
		LinearLayout closeLinearLayout = (LinearLayout) findViewById(R.id.closeLinearLayout);
		LinearLayout closingNoteLinearLayout = (LinearLayout) findViewById(R.id.closingNoteLinearLayout);
		TextView closingNoteTextView = (TextView) findViewById(R.id.closingNoteTextView);
		LinearLayout statusStepLinearLayout = (LinearLayout) findViewById(R.id.statusStepLinearLayout);
		TextView statusStepTextView = (TextView) findViewById(R.id.statusStepTextView);
		// Resolves the same id as ratedButton, so both names refer to one view.
		final RelativeLayout ratedButtonRef = (RelativeLayout) findViewById(R.id.ratedButton);
		ImageView userImage1 = (ImageView) findViewById(R.id.user_image1);
		ImageView userImage2 = (ImageView) findViewById(R.id.user_image2);
		ImageView userImage3 = (ImageView) findViewById(R.id.user_image3);
		ImageView userImage4 = (ImageView) findViewById(R.id.user_image4);
		ImageView userOtherImage1 = (ImageView) findViewById(R.id.userOther_image1);
		ImageView userOtherImage2 = (ImageView) findViewById(R.id.userOther_image2);
		ImageView userOtherImage3 = (ImageView) findViewById(R.id.userOther_image3);
		ImageView userOtherImage4 = (ImageView) findViewById(R.id.userOther_image4);

		LinearLayout dateLinearLayout = (LinearLayout) findViewById(R.id.dateLinearLayout);
		TextView careDateTextView = (TextView) findViewById(R.id.careDateTextView);
		LinearLayout locationLinearLayout = (LinearLayout) findViewById(R.id.locationLinearLayout);
		TextView careLocationTextView = (TextView) findViewById(R.id.careLocationTextView);
		LinearLayout providerLocationLinearLayout = (LinearLayout) findViewById(R.id.providerLocationLinearLayout);
		TextView providerLocationTextView = (TextView) findViewById(R.id.providerLocationTextView);
		final RelativeLayout optionsRelativeLayout = (RelativeLayout) findViewById(R.id.optionsRelativeLayout);
		final RelativeLayout changeDateRelativeLayout = (RelativeLayout) findViewById(R.id.changeDateRelativeLayout);
		final LinearLayout dividerLinearLayout = (LinearLayout) findViewById(R.id.dividerLinearLayout);
		RelativeLayout cancelTicketRelativeLayout = (RelativeLayout) findViewById(R.id.cancelTicketRelativeLayout);
		RelativeLayout closeOptionRelativeLayout = (RelativeLayout) findViewById(R.id.closeOptionRelativeLayout);
		TextView dateTitleTextView = (TextView) findViewById(R.id.dateTitleTextView);
		TextView carLocationTitleTextView = (TextView) findViewById(R.id.carLocationTitleTextView);
		//region expand
		LinearLayout expandLinearLayout = (LinearLayout) findViewById(R.id.expandLinearLayout);
		final LinearLayout moreDetailsLinearLayout = (LinearLayout) findViewById(R.id.moreDetailsLinearLayout);
		final TextView moreDetailsTextView = (TextView) findViewById(R.id.moreDetailsTextView);
		final ImageView moreDetailsImageView = (ImageView) findViewById(R.id.moreDetailsImageView);
		//endregion
		//endregion

		//region click listeners
		closeOptionRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the options panel and makes the change-date row and divider visible
				// again, undoing any hiding done by the options button handler.
				optionsRelativeLayout.setVisibility(View.GONE);
				changeDateRelativeLayout.setVisibility(View.VISIBLE);
				dividerLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		changeDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the ticket id and CityID on to screen 27.
				Bundle bundle = new Bundle();
				bundle.putString("ticketId",mTicket.Id);
				bundle.putString("city_id", mTicket.CityID);

				// This screen is popped first, so it is not left underneath the screen shown next.
				getActivity().getSupportFragmentManager().popBackStack();

				displayFragment(27,bundle);
			}
		});

		cancelTicketRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// IconFromApp is parsed with Integer.parseInt, which throws NumberFormatException
				// when the string is not a valid integer.
				Bundle bundle = new Bundle();
				bundle.putString("ticketId", mTicket.Id);
				bundle.putInt("IconFromApp", Integer.parseInt(mTicket.IconFromApp));

				getActivity().getSupportFragmentManager().popBackStack();
				// The second pop also removes the back stack entry beneath this screen before
				// screen 35 is shown.
				getActivity().getSupportFragmentManager().popBackStack();

				displayFragment(35, bundle);
			}
		});
		//endregion

		//region set texts
		ticketNumberTextView.setText(mTicket.Id);
		// Stays empty when client_time is null or cannot be parsed, so the line still shows the
		// separator and call number, for example " | " plus the call_number label and " 42" when
		// the Id is "42".
		String formattedDate = "";
		if (mTicket.client_time!=null)
		{
			try {
				formattedDate = DateUtils.getDisplayedDateFromISODate(mTicket.client_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		dateTextView.setText(formattedDate + " | " + mContext.getResources().getString(R.string.call_number) + " " + mTicket.Id);

		// The icon id picks the header string, the title text and the small icon; values missing
		// from the cases leave those views as the layout defined them.
		int iconId = Integer.parseInt(mTicket.IconFromApp);
		switch(iconId)
		{
			// Id 10 is the only case that uses the call icon; 15, 100 to 115 and 500 to 525 use
			// the car icon.
			case 10: //SOS
				titleHeaderTextView.setText(R.string.sos_call);
				titleTextView.setText("\u05e1\u05d9\u05d5\u05e2 \u05d8\u05dc\u05e4\u05d5\u05e0\u05d9");
				ticketImageView.setImageResource(R.drawable.ic_call_small);
				break;
			case 15: //accident
				titleHeaderTextView.setText(R.string.accident_call);
				titleTextView.setText("\u05d3\u05d5\u05d7 \u05ea\u05d0\u05d5\u05e0\u05ea \u05d3\u05e8\u05db\u05d9\u05dd");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 100: //out of fuel
				titleHeaderTextView.setText(R.string.road_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05e0\u05d2\u05de\u05e8 \u05dc\u05d9 \u05d4\u05d3\u05dc\u05e7");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 105: //didn't start
				titleHeaderTextView.setText(R.string.road_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05e8\u05db\u05d1 \u05dc\u05d0 \u05de\u05e0\u05d9\u05e2");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 110: //tire
				titleHeaderTextView.setText(R.string.road_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05d4\u05d7\u05dc\u05e4\u05ea \u05d2\u05dc\u05d2\u05dc \u05d1\u05d3\u05e8\u05da");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 115: //stuck on the roadside
				titleHeaderTextView.setText(R.string.road_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05e8\u05db\u05d1 \u05ea\u05e7\u05d5\u05e2 \u05d1\u05e6\u05d3 \u05d4\u05d3\u05e8\u05da");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 500: //brakes
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05d1\u05dc\u05de\u05d9\u05dd");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 505: //other
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05d3\u05e8\u05da - \u05d0\u05d7\u05e8");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 510: //brake check
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05d1\u05d3\u05d9\u05e7\u05ea \u05d1\u05dc\u05de\u05d9\u05dd");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 515: //air conditioner check
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05d1\u05d3\u05d9\u05e7\u05ea \u05de\u05d6\u05d2\u05df");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 520: //tires
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05e6\u05de\u05d9\u05d2\u05d9\u05dd");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			case 525: //other check
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05d1\u05d3\u05d9\u05e7\u05ea \u05d0\u05d7\u05e8");
				ticketImageView.setImageResource(R.drawable.ic_car_small);
				break;
			// Ids 150 to 175 use the garage services icon.
			case 150: //periodic service
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05d4\u05d6\u05de\u05e0\u05ea \u05d8\u05d9\u05e4\u05d5\u05dc \u05ea\u05e7\u05d5\u05e4\u05ea\u05d9");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				break;
			case 155: //car fault
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e8\u05db\u05d1");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				break;
			// Id 160 is the only case that also relabels the date and car location titles.
			case 160: //car wash
				titleHeaderTextView.setText(R.string.car_wash);
				titleTextView.setText("\u05e9\u05d8\u05d9\u05e4\u05ea \u05e8\u05db\u05d1");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				dateTitleTextView.setText(R.string.date2);
				carLocationTitleTextView.setText(R.string.car_location2);
				break;
			case 165: //licensing test
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05db\u05d5\u05df \u05e8\u05d9\u05e9\u05d5\u05d9 (\u05d8\u05e1\u05d8)");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				break;
			case 170: //tires
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05e6\u05de\u05d9\u05d2\u05d9\u05dd");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				break;
			case 175: //winter readiness check
				titleHeaderTextView.setText(R.string.garage_service);
				titleTextView.setText("\u05e9\u05d9\u05e8\u05d5\u05ea\u05d9 \u05de\u05d5\u05e1\u05da - \u05d1\u05d3\u05d9\u05e7\u05ea \u05de\u05d5\u05db\u05e0\u05d5\u05ea \u05dc\u05d7\u05d5\u05e8\u05e3");
				ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
				break;
		}

		//care date
		if (mTicket.CareDate!=null && mTicket.CareDate.length()>0) {
			try {
				//set other date format
				DateFormat timeFormat = new SimpleDateFormat("HH:mm");

				// The window end is computed on a Calendar copy, so the start Date used for
				// formatting stays unchanged.
				Calendar cal = Calendar.getInstance();
				Date date = DateUtils.getDateFromISODate(mTicket.CareDate);
				cal.setTime(date);
				// Adding to HOUR_OF_DAY rolls over midnight: a start of 23:00 displays as
				// "23:00-01:00", and the date part after the bar is still the start day.
				cal.add(Calendar.HOUR_OF_DAY, 2);
				Date dateAddition = cal.getTime();

				// Example: a CareDate parsed as 09:30 gives "09:30-11:30 | " followed by the
				// display date of that day.
				careDateTextView.setText(timeFormat.format(date) + "-" + timeFormat.format(cal.getTime()) + " | " + DateUtils.getDisplayDate(date));
			}
			catch (ParseException e)
			{
				dateLinearLayout.setVisibility(View.GONE);
			}
		}
		else{
			dateLinearLayout.setVisibility(View.GONE);
		}

		//user location
		if (mTicket.User_Location!=null && mTicket.User_Location.length()>0) {
			// The location row is shown only for a non-null, non-empty User_Location and is hidden
			// otherwise.
			locationLinearLayout.setVisibility(View.VISIBLE);
			careLocationTextView.setText(mTicket.User_Location);
		}
		else {
			locationLinearLayout.setVisibility(View.GONE);
		}

		//provider location
		if (mTicket.Service_name!=null && mTicket.Service_name.length()>0 &&
				mTicket.Service_Address!=null && mTicket.Service_Address.length()>0) {
			// Requires both the provider name and address to be non-empty, and then shows them as
			// "name - address".
			providerLocationLinearLayout.setVisibility(View.VISIBLE);
			providerLocationTextView.setText(mTicket.Service_name + " - " + mTicket.Service_Address);
		}
		else {
			providerLocationLinearLayout.setVisibility(View.GONE);
		}

		fullNameTextView.setText(mTicket.user_name);
		phoneNumTextView.setText(mTicket.user_phone);
		// Example: brand "Kia" with model "Rio" gives "Kia Rio"; a null brand with model "Rio"
		// gives " Rio" with a leading space; a null model gives the brand alone.
		String carBrand = "";
		if (mTicket.CarManufacturerBrand!=null)
		{
			carBrand+=mTicket.CarManufacturerBrand;
		}
		if (mTicket.CarModelType!=null)
		{
			carBrand+= " ";
			carBrand+=mTicket.CarModelType;
		}
		carBrandTextView.setText(carBrand);
		// A licence number starting with "*" is shown as blank; licenceNumber must be non-null for
		// this check.
		if (mTicket.licenceNumber.startsWith("*"))
		{
			carNumberTextView.setText("");
		}
		else
		{
			carNumberTextView.setText(mTicket.licenceNumber);
		}

		// The user's note is hidden for icon id 160 even when a message is present; this parse
		// also throws for a non-numeric IconFromApp.
		if (mTicket.Ticket_User_Message != null && mTicket.Ticket_User_Message.length() > 0 && Integer.parseInt(mTicket.IconFromApp) != 160)
		{
			userNoteLinearLayout.setVisibility(View.VISIBLE);
			userNoteTextView.setText(mTicket.Ticket_User_Message);
		}
		else{
			userNoteLinearLayout.setVisibility(View.GONE);
		}
		//endregion

		//region user pictures
		LinearLayout userPicLinearLayout = (LinearLayout) findViewById(R.id.userPicLinearLayout);

		// The block is hidden only when all four URLs are null; empty strings count as present, so
		// the block can show with every slot transparent.
		if (mTicket.clint_Url_For_PIC_1 == null && mTicket.clint_Url_For_PIC_2 == null && mTicket.clint_Url_For_PIC_3 == null && mTicket.clint_Url_For_PIC_4 == null) {
			userPicLinearLayout.setVisibility(View.GONE);
		} else {
			userPicLinearLayout.setVisibility(View.VISIBLE);

			// Each slot follows one rule: a non-empty URL is loaded circle-cropped with Glide and
			// becomes clickable, opening screen 31 with the image URL and ticket id; a null or
			// empty URL shows a transparent image and attaches no handler.
			if (mTicket.clint_Url_For_PIC_1 != null) {
				if (mTicket.clint_Url_For_PIC_1.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_PIC_1).apply(RequestOptions.circleCropTransform()).into(userImage1);
					// The handler reads the URL from mTicket when tapped rather than copying it,
					// so it shows whatever that field holds at that moment.
					userImage1.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_PIC_1);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userImage1.setImageResource(android.R.color.transparent);
				}
			} else {
				userImage1.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_PIC_2 != null) {
				if (mTicket.clint_Url_For_PIC_2.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_PIC_2).apply(RequestOptions.circleCropTransform()).into(userImage2);
					userImage2.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_PIC_2);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userImage2.setImageResource(android.R.color.transparent);
				}
			} else {
				userImage2.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_PIC_3 != null) {
				if (mTicket.clint_Url_For_PIC_3.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_PIC_3).apply(RequestOptions.circleCropTransform()).into(userImage3);
					userImage3.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_PIC_3);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userImage3.setImageResource(android.R.color.transparent);
				}
			} else {
				userImage3.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_PIC_4 != null) {
				if (mTicket.clint_Url_For_PIC_4.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_PIC_4).apply(RequestOptions.circleCropTransform()).into(userImage4);
					userImage4.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_PIC_4);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userImage4.setImageResource(android.R.color.transparent);
				}
			} else {
				userImage4.setImageResource(android.R.color.transparent);
			}
		}
		//endregion

		//region User other Pictures
		LinearLayout userOtherPicLinearLayout = (LinearLayout) findViewById(R.id.userOtherPicLinearLayout);

		// Same visibility rule and per-slot handling as the user pictures, applied to the four
		// "other" picture URLs and their own image views.
		if (mTicket.clint_Url_For_Other_PIC_1 == null && mTicket.clint_Url_For_Other_PIC_2 == null && mTicket.clint_Url_For_Other_PIC_3 == null && mTicket.clint_Url_For_Other_PIC_4 == null) {
			userOtherPicLinearLayout.setVisibility(View.GONE);
		} else {
			userOtherPicLinearLayout.setVisibility(View.VISIBLE);

			// A non-empty URL loads and makes the slot open screen 31; null or empty shows
			// transparent with no handler, exactly as in the block above.
			if (mTicket.clint_Url_For_Other_PIC_1 != null) {
				if (mTicket.clint_Url_For_Other_PIC_1.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_Other_PIC_1).apply(RequestOptions.circleCropTransform()).into(userOtherImage1);
					userOtherImage1.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_1);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userOtherImage1.setImageResource(android.R.color.transparent);
				}
			} else {
				userOtherImage1.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_Other_PIC_2 != null) {
				if (mTicket.clint_Url_For_Other_PIC_2.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_Other_PIC_2).apply(RequestOptions.circleCropTransform()).into(userOtherImage2);
					userOtherImage2.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_2);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userOtherImage2.setImageResource(android.R.color.transparent);
				}
			} else {
				userOtherImage2.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_Other_PIC_3 != null) {
				if (mTicket.clint_Url_For_Other_PIC_3.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_Other_PIC_3).apply(RequestOptions.circleCropTransform()).into(userOtherImage3);
					userOtherImage3.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_3);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userOtherImage3.setImageResource(android.R.color.transparent);
				}
			} else {
				userOtherImage3.setImageResource(android.R.color.transparent);
			}
			if (mTicket.clint_Url_For_Other_PIC_4 != null) {
				if (mTicket.clint_Url_For_Other_PIC_4.length() > 0) {
					Glide.with(mContext).load(mTicket.clint_Url_For_Other_PIC_4).apply(RequestOptions.circleCropTransform()).into(userOtherImage4);
					userOtherImage4.setOnClickListener(new View.OnClickListener()  { public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_4);
						bundle.putString("ticket_id", mTicket.Id);
						displayFragment(31, bundle);
					} });
				} else {
					userOtherImage4.setImageResource(android.R.color.transparent);
				}
			} else {
				userOtherImage4.setImageResource(android.R.color.transparent);
			}
		}
		//endregion
		
		if (mTicket.Ticket_Status_Step != null && mTicket.Ticket_Status_Step.length() > 0)
		{
			// The status step row appears only for a non-null, non-empty step text.
			statusStepLinearLayout.setVisibility(View.VISIBLE);
			statusStepTextView.setText(mTicket.Ticket_Status_Step);
		}
		else{
			statusStepLinearLayout.setVisibility(View.GONE);
		}

		if (mTicket.Service_provider_Summary_Report != null && mTicket.Service_provider_Summary_Report.length() > 0)
		{
			// The closing note row appears only for a non-empty summary report from the service
			// provider.
			closingNoteLinearLayout.setVisibility(View.VISIBLE);
			closingNoteTextView.setText(mTicket.Service_provider_Summary_Report);
		}
		else{
			closingNoteLinearLayout.setVisibility(View.GONE);
		}
		// Ticket_Status is compared as a string with "1", "2" and "3"; "1" and "2" share the
		// navigate and options setup, "3" takes the closed branch, and any other value leaves
		// those views as the layout set them.
		if (mTicket.Ticket_Status.compareTo(Integer.toString(1))==0 || mTicket.Ticket_Status.compareTo(Integer.toString(2))==0)
		{
			// Navigation needs both coordinates to be non-null; otherwise the button becomes
			// INVISIBLE, which keeps its space in the layout, unlike GONE.
			if (mTicket.TireShop_Lat!=null && mTicket.TireShop_Long!=null) {
				navigateButton.setVisibility(View.VISIBLE);

				navigateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							// Example: coordinates 32.1 and 34.8 produce the URI with
							// "ll=32.1,34.8&navigate=yes", opened through ACTION_VIEW.
							String url = "waze://?ll=" + mTicket.TireShop_Lat + "," + mTicket.TireShop_Long + "&navigate=yes";
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getContext().startActivity(intent);
						}catch ( ActivityNotFoundException ex  ){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
							getContext().startActivity(intent);
						}

					}
				});
			}
			else
			{
				navigateButton.setVisibility(View.INVISIBLE);
			}

			optionTicketButton.setVisibility(View.VISIBLE);
			// Opens the options panel; the change-date row and divider are hidden first for icon
			// id 10 or a missing CityID, because the change-date handler forwards CityID.
			optionTicketButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Integer.parseInt(mTicket.IconFromApp) == 10 || mTicket.CityID == null || mTicket.CityID.length() == 0) {
						changeDateRelativeLayout.setVisibility(View.GONE);
						dividerLinearLayout.setVisibility(View.GONE);
					}
					optionsRelativeLayout.setVisibility(View.VISIBLE);
				}
			});
			// Status "1" shows the open panel with its layout text; status "2" shows the same
			// panel with the ticket_process text instead; both hide the closed and rate panels.
			if (mTicket.Ticket_Status.compareTo(Integer.toString(1))==0)
			{
				openTicketLinearLayout.setVisibility(View.VISIBLE);
				closedLinearLayout.setVisibility(View.GONE);
				rateLinearLayout.setVisibility(View.GONE);
			}
			else
			{
				statusStepTextView.setText(mTicket.Ticket_Status_Step);

				openTicketLinearLayout.setVisibility(View.VISIBLE);
				openTicketTextView.setText(R.string.ticket_process);
				closedLinearLayout.setVisibility(View.GONE);
				rateLinearLayout.setVisibility(View.GONE);
			}
		}
		else if (mTicket.Ticket_Status.compareTo(Integer.toString(3))==0)
		{
			// closed
			navigateButton.setVisibility(View.GONE);
			// For a ticket with status "3", navigation and options are removed and the open panel
			// is hidden.
			optionTicketButton.setVisibility(View.GONE);
			statusStepTextView.setText(mTicket.Ticket_Status_Step);

			openTicketLinearLayout.setVisibility(View.GONE);

			// Without feedback, the rate panel is shown, but the rate button only appears when the
			// ticket's User_ID equals the signed-in user's Id; any other user sees neither button.
			if (mTicket.User_Feedback == false)
			{
				closedLinearLayout.setVisibility(View.GONE);
				rateLinearLayout.setVisibility(View.VISIBLE);
				// Because ratedButtonRef is the same view as ratedButton, this hides the same
				// button that the lines below hide.
				ratedButtonRef.setVisibility(View.GONE);

				if (mTicket.User_ID.equals(user.Id))
				{
					ratedButton.setVisibility(View.GONE);
					rateButton.setVisibility(View.VISIBLE);
					rateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The seven feedback questions and the ticket id go to screen 21,
							// after this screen is popped from the back stack.
							Bundle bundle = new Bundle();
							bundle.putString("question1",mTicket.User_Feedback_Questions_1);
							bundle.putString("question2",mTicket.User_Feedback_Questions_2);
							bundle.putString("question3",mTicket.User_Feedback_Questions_3);
							bundle.putString("question4",mTicket.User_Feedback_Questions_4);
							bundle.putString("question5",mTicket.User_Feedback_Questions_5);
							bundle.putString("question6",mTicket.User_Feedback_Questions_6);
							bundle.putString("question7",mTicket.User_Feedback_Questions_7);
							bundle.putString("ticketId",mTicket.Id);
							getActivity().getSupportFragmentManager().popBackStack();
							displayFragment(21,bundle);
						}
					});
				}
				else
				{
					ratedButton.setVisibility(View.GONE);
					rateButton.setVisibility(View.GONE);
				}
			}
			else
			{
				// Feedback already given: the closed panel and the rated indicator are shown, and
				// the rate button is hidden.
				closedLinearLayout.setVisibility(View.VISIBLE);
				rateButton.setVisibility(View.GONE);
				ratedButton.setVisibility(View.VISIBLE);
			}

			// Sets the same summary report text as the closing note step above, now only for
			// status "3".
			closingNoteTextView.setText(mTicket.Service_provider_Summary_Report);
		}

		//region service provider pictures
		LinearLayout picLinearLayout = (LinearLayout) findViewById(R.id.picLinearLayout);
		// Service provider pictures follow the same null and empty rules as the user pictures, but
		// their slots get no click handlers.
		ImageView serviceProviderImage1 = (ImageView) findViewById(R.id.image1);
		ImageView serviceProviderImage2 = (ImageView) findViewById(R.id.image2);
		ImageView serviceProviderImage3 = (ImageView) findViewById(R.id.image3);
		ImageView serviceProviderImage4 = (ImageView) findViewById(R.id.image4);

		// Hidden only when all four provider URLs are null; an empty string still makes the block
		// visible, with that slot transparent.
		if (mTicket.Service_provider_Url_For_PIC_1 == null && mTicket.Service_provider_Url_For_PIC_2 == null && mTicket.Service_provider_Url_For_PIC_3 == null && mTicket.Service_provider_Url_For_PIC_4 == null) {
			picLinearLayout.setVisibility(View.GONE);
		} else {
			picLinearLayout.setVisibility(View.VISIBLE);

			// A non-empty URL is loaded circle-cropped; null or empty leaves the slot transparent.
			if (mTicket.Service_provider_Url_For_PIC_1 != null) {
				if (mTicket.Service_provider_Url_For_PIC_1.length() > 0) {
					Glide.with(mContext).load(mTicket.Service_provider_Url_For_PIC_1).apply(RequestOptions.circleCropTransform()).into(serviceProviderImage1);
				} else {
					serviceProviderImage1.setImageResource(android.R.color.transparent);
				}
			} else {
				serviceProviderImage1.setImageResource(android.R.color.transparent);
			}
			if (mTicket.Service_provider_Url_For_PIC_2 != null) {
				if (mTicket.Service_provider_Url_For_PIC_2.length() > 0) {
					Glide.with(mContext).load(mTicket.Service_provider_Url_For_PIC_2).apply(RequestOptions.circleCropTransform()).into(serviceProviderImage2);
				} else {
					serviceProviderImage2.setImageResource(android.R.color.transparent);
				}
			} else {
				serviceProviderImage2.setImageResource(android.R.color.transparent);
			}
			if (mTicket.Service_provider_Url_For_PIC_3 != null) {
				if (mTicket.Service_provider_Url_For_PIC_3.length() > 0) {
					Glide.with(mContext).load(mTicket.Service_provider_Url_For_PIC_3).apply(RequestOptions.circleCropTransform()).into(serviceProviderImage3);
				} else {
					serviceProviderImage3.setImageResource(android.R.color.transparent);
				}
			} else {
				serviceProviderImage3.setImageResource(android.R.color.transparent);
			}
			if (mTicket.Service_provider_Url_For_PIC_4 != null) {
				if (mTicket.Service_provider_Url_For_PIC_4.length() > 0) {
					Glide.with(mContext).load(mTicket.Service_provider_Url_For_PIC_4).apply(RequestOptions.circleCropTransform()).into(serviceProviderImage4);
				} else {
					serviceProviderImage4.setImageResource(android.R.color.transparent);
				}
			} else {
				serviceProviderImage4.setImageResource(android.R.color.transparent);
			}
		}
		//endregion
	}

	/**
	 * Accepts a title and does nothing with it, so this screen keeps the header text from its
	 * layout and UpdateUI.
	 */
	@Override
	public void setHeaderTitle(String title){ }

	/**
	 * Runs every time the fragment resumes, which is after onCreateView on first display, so it
	 * follows any UpdateUI call made there directly.
	 */
	@Override
	public void onResume() {
		super.onResume();

		displayImages();
	}

	private void displayImages()
	{
	}
}
