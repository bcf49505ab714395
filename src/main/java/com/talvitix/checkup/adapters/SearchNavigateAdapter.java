/*
 * Shows service providers as expandable list rows with type name, provider name, address and
 * distance, plus opening hours and a tappable phone number. The type name is looked up in the
 * service type list from the stored init data. Expansion is tracked per position in a boolean
 * array, so it survives view recycling, and each toggle rebuilds the rows through
 * notifyDataSetChanged. Buttons in the row start a phone call or hand the provider's coordinates
 * to an external navigation app.
 */
package com.talvitix.checkup.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.models.ServiceProviderType;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServiceProvider;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.utils.Utils;

import java.util.List;

public class SearchNavigateAdapter extends ArrayAdapter<ServiceProvider> {
	public List<ServiceProviderType> serviceType;

	/**
	 * Leaves mIsExpandsArray and serviceType unset, so getView depends on the list constructor
	 * below.
	 */
	public SearchNavigateAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * Sizes the expand-state array to the initial list with every row collapsed, and reads
	 * serviceType from the InitResponse stored under "initData" in SharedData, which must already
	 * be present.
	 */
	public SearchNavigateAdapter(Context context, int resource, List<ServiceProvider> objects) {
		super(context, resource, objects);
		mIsExpandsArray = new boolean[objects.size()];
		InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
		serviceType = initResponse.serviceType;
	}

	/**
	 * Expanded flag per list position; it is indexed by getView's position, so it relies on the
	 * list keeping its initial length.
	 */
	boolean[] mIsExpandsArray;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.search_navigate_item, null);
		}

		final ServiceProvider sp = getItem(position);

		if (sp != null) {
			TextView typeTextView = (TextView) v.findViewById(R.id.typeTextView);
			TextView fullNameTextView = (TextView) v.findViewById(R.id.fullNameTextView);
			TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);

			TextView distanceTextView = (TextView) v.findViewById(R.id.distanceTextView);

			// Linear scan for the first type whose id equals Service_Type; when no id matches,
			// this bind does not set the type text.
			for (int i = 0; i < serviceType.size(); i++) {
				if (serviceType.get(i).id.compareTo(sp.Service_Type) == 0) {
					typeTextView.setText(serviceType.get(i).name);
					break;
				}
			}

			fullNameTextView.setText(sp.Service_name);
			addressTextView.setText(sp.Service_Address);

			// Shows the value, a space and the km string, e.g. "3.2" followed by the km text; it
			// is blanked when no distance was calculated.
			if (sp.DistanceCalc != null) {
				distanceTextView.setText(sp.DistanceCalc + " " + getContext().getString(R.string.km));
			} else {
				distanceTextView.setText("");
			}

			TextView sunThurTextView = (TextView) v.findViewById(R.id.sunThurTextView);
			TextView saturdayTextView = (TextView) v.findViewById(R.id.saturdayTextView);
			TextView phoneTextView = (TextView) v.findViewById(R.id.phoneTextView);
			TextView fridayTextView = (TextView) v.findViewById(R.id.fridayTextView);
			TextView holidayTextView = (TextView) v.findViewById(R.id.holidayTextView);

			sunThurTextView.setText(sp.Open_Time_Sunday_Thursday);
			saturdayTextView.setText(sp.Open_Time_Saturday);

			// OR-ing the underline flag keeps the view's existing paint flags.
			phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			phoneTextView.setText(sp.Telephone_Number);

			fridayTextView.setText(sp.Open_Time_Friday);
			holidayTextView.setText(sp.Open_Time_holoday);

			phoneTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials directly while the call permission is granted; without it
					// the dialer is opened with the number instead.
					Intent intent = new Intent(Utils.callAction(getContext()));
					intent.setData(Uri.parse("tel:" + sp.Telephone_Number));
					// A SecurityException from starting the call is swallowed, so the tap then has
					// no effect.
					try {
						getContext().startActivity(intent);
					} catch (SecurityException e) {

					}
				}
			});

		}

		// Expand state is applied even when the item is null, using the same position index.
		final LinearLayout expandLinearLayout = (LinearLayout) v.findViewById(R.id.expandLinearLayout);
		LinearLayout moreDetailsLinearLayout = (LinearLayout) v.findViewById(R.id.moreDetailsLinearLayout);
		final TextView moreDetailsTextView = (TextView) v.findViewById(R.id.moreDetailsTextView);
		final FontAwesomeTextView openCloseTextView = (FontAwesomeTextView) v.findViewById(R.id.openCloseTextView);

		// Expanded rows switch the label, icon and their color to the close variants, and
		// collapsed rows to the more-details variants, so a recycled row always shows its own
		// position's state.
		if (mIsExpandsArray[position] == Boolean.TRUE) {
			expandLinearLayout.setVisibility(View.VISIBLE);
			moreDetailsTextView.setText(R.string.close_details);
			moreDetailsTextView.setTextColor(getContext().getResources().getColor(R.color.red16));
			openCloseTextView.setText(R.string.close_icon);
			openCloseTextView.setTextColor(getContext().getResources().getColor(R.color.red16));
		} else {
			expandLinearLayout.setVisibility(View.GONE);
			moreDetailsTextView.setText(R.string.more_details);
			moreDetailsTextView.setTextColor(getContext().getResources().getColor(R.color.blue7));
			openCloseTextView.setText(R.string.detail_icon);
			openCloseTextView.setTextColor(getContext().getResources().getColor(R.color.blue7));
		}

		moreDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visibility changes at once, and notifyDataSetChanged then reruns getView so the
				// label, icon and colors follow the new flag.
				if (mIsExpandsArray[position] == Boolean.FALSE) {
					expandLinearLayout.setVisibility(View.VISIBLE);

					mIsExpandsArray[position] = Boolean.TRUE;
				} else {
					expandLinearLayout.setVisibility(View.GONE);
					mIsExpandsArray[position] = Boolean.FALSE;
				}
				notifyDataSetChanged();
			}

		});

		ImageButton navigateImageButton = (ImageButton) v.findViewById(R.id.navigateImageButton);
		navigateImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Builds a navigation deep link from the coordinates, e.g. GPS_Lat 32.1 and
					// GPS_Long 34.8 give ll=32.1,34.8, with navigate=yes asking the app to start
					// routing.
					String url = "waze://?ll=" + sp.GPS_Lat + "," + sp.GPS_Long + "&navigate=yes";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// If Waze is not installed, open it in Google Play:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
					// If no app handles this store link either, that ActivityNotFoundException is
					// not caught here.
					getContext().startActivity(intent);
				}
			}
		});

		return v;

	}
}
