/*
 * Builds the vehicle home screen from the init data cached in SharedData under "initData": the
 * default car, the main banner and the purchase list. onCreateView wires each tile to open a
 * fragment, an activity or a permission error, and fills badge counts from the current
 * PersonalDetails. The SOS, treatment day, crash report, service call, search and quick guide
 * tiles act only when user.CarModule is true. On each resume it calls initCall and, on success,
 * reloads the user and the cached purchases to refresh the side menu, the badges and the plan tile
 * through UpdateServicePlan.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.activities.NewAccountActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.models.banners;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Purchase;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.RoundishImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class VehicleFragment extends BaseFragment implements PermissionInterface {
	Context mContext;
	Resources mResource;
	LinearLayout sideMenuLinearLayout;
	LinearLayout mBackLinearLayout;
	LinearLayout sosLinearLayout;
	LinearLayout ticketsLinearLayout;
	LinearLayout messagesLinearLayout;
	RelativeLayout sosTopview;
	RelativeLayout sosBottomView;
	TextView sosBrokenCar;
	TextView sosNoGas;
	RelativeLayout mainBannerRelativeLayout;
	TextView ticketBadgeTextView;
	RelativeLayout ticketBadgeRelativeLayout;
	TextView msgBadgeTextView;
	RelativeLayout msgBadgeRelativeLayout;
	TextView quickGuideBadgeTextView;
	RelativeLayout quickGuideBadgeRelativeLayout;
	ImageView bannerImageView;
	RoundishImageView footerImageView;
	ImageView openCallImageView;
	ImageView sosImageView;
	CarDetail car;
	ImageView crashReportImageView;
	TextView myPlanTextView;
	banners banner;
	int lastSosReason;
	List<Purchase> PurchaseArray;
	TextView sosBurntCar;
	/**
	 * Holds the label text of the last SOS option tapped, written by sosCheckBoxClick.
	 */
	String sosReason;
	/** Whether GPS is enabled */
	boolean gpsEnabled = true;
	RelativeLayout my_package;
	RelativeLayout treatment_day;
	RelativeLayout servicecall;
	RelativeLayout searchNavigate;
	RelativeLayout quickGuide;
	RelativeLayout accident;
	/**
	 * Set when the fragment is constructed and replaced after each successful initCall. The click
	 * listeners read this field at click time, so they see whichever user was loaded last.
	 */
	PersonalDetails user = UserManager.getExistingUser();

	@Override
	public void onRequestCameraPermissions() {
	}

	@Override
	public void onRequestPhonePermissions() {
	}

	@Override
	public void onRequestCallPermissions() {
	}

	@Override
	public void onRequestStoragePermissions() {
	}

	@Override
	public void onRequestLocationPermissions() {
	}

	/**
	 * Makes the three SOS option views behave as a segmented control: the tapped one gets its
	 * "_on" background and the other two get their plain ones, each keeping its own left, middle
	 * or right drawable. A view with any other id leaves the backgrounds alone but still has its
	 * text read, so every view using this listener must be a TextView.
	 */
	private View.OnClickListener sosCheckBoxClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.burnt_car:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle_on);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
				break;

			case R.id.out_of_gas:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left_on);

				break;

			case R.id.broken_car:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right_on);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
				break;

			default:
				break;
			}
			sosReason = ((TextView) v).getText().toString();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vehicle_fragment, container, false);
		displayVehicleActionbar();
		mContext = getActivity();
		/* Set the resource */
		mResource = getResources();
		// Creation depends on this cached object being present, because getDefaultCar,
		// getMainBanner and Purchase are read from it straight away.
		InitResponse mInitResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
		car = mInitResponse.getDefaultCar();
		banner = mInitResponse.getMainBanner();
		PurchaseArray = mInitResponse.Purchase;

		my_package = (RelativeLayout) findViewById(R.id.my_package);
		crashReportImageView = (ImageView) findViewById(R.id.crashReportImageView);
		myPlanTextView = (TextView) findViewById(R.id.myPlanTextView);
		// Runs here because it touches only my_package, crashReportImageView and myPlanTextView,
		// which are bound just above, and mResource, which is set earlier.
		UpdateServicePlan();

		mainBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mainBannerRelativeLayout);
		bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
		footerImageView = (RoundishImageView) findViewById(R.id.footerImageView);

		// Without a banner, the footer image takes its place. With one, Glide loads mediaURL1 into
		// the banner image, and the whole banner area becomes clickable.
		if (banner == null) {
			mainBannerRelativeLayout.setVisibility(View.GONE);
			footerImageView.setVisibility(View.VISIBLE);
		} else {
			mainBannerRelativeLayout.setVisibility(View.VISIBLE);
			footerImageView.setVisibility(View.GONE);
			Glide.with(mContext).load(banner.mediaURL1).into(bannerImageView);
			mainBannerRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens webpageURL in whichever app handles ACTION_VIEW, then reports the
					// banner's id to the server.
					intent.setData(Uri.parse(banner.webpageURL));
					startActivity(intent);
					UpdateBannerClicked(banner.id);
				}
			});
		}

		mBackLinearLayout = (LinearLayout) findViewById(R.id.backLinearLayout);
		mBackLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});

		sosLinearLayout = (LinearLayout) findViewById(R.id.sosLinearLayout);
		sosLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					displayFragment(19);
				} else {
					displayPermissionError();
				}

			}
		});

		my_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This tile opens NewAccountActivity with isFromUpdate set to true and has no
				// CarModule check.
				Intent intent = new Intent(mContext, NewAccountActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("isFromUpdate", true);
				intent.putExtras(b);
				startActivity(intent);

			}
		});

		treatment_day = (RelativeLayout) findViewById(R.id.treatment_day);
		treatment_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					displayFragment(34);
				} else {
					displayPermissionError();
				}
			}
		});

		accident = (RelativeLayout) findViewById(R.id.crash_report);
		accident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					// Started from the host activity with request code 999, so the result is
					// delivered to the activity's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(new Intent(getActivity(), CrashReportActivity.class), 999);
				} else {
					displayPermissionError();
				}
			}
		});

		servicecall = (RelativeLayout) findViewById(R.id.open_call);
		servicecall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					displayFragment(3);
				} else {
					displayPermissionError();
				}
			}
		});

		searchNavigate = (RelativeLayout) findViewById(R.id.searchNavigate);
		searchNavigate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					displayFragment(16);
				} else {
					displayPermissionError();
				}
			}
		});

		quickGuide = (RelativeLayout) findViewById(R.id.quickGuide);
		quickGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.CarModule) {
					displayFragment(20);
				} else {
					displayPermissionError();
				}

			}
		});

		sideMenuLinearLayout = (LinearLayout) findViewById(R.id.sideMenuLinearLayout);
		sideMenuLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});

		// The ticket and message tiles open their fragments without the CarModule check that the
		// service tiles use.
		ticketsLinearLayout = (LinearLayout) findViewById(R.id.ticketsLinearLayout);
		ticketsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFragment(15);
			}
		});

		messagesLinearLayout = (LinearLayout) findViewById(R.id.messagesLinearLayout);
		messagesLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFragment(48);
			}
		});

		ticketBadgeTextView = (TextView) findViewById(R.id.ticketBadgeTextView);
		ticketBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.ticketBadgeRelativeLayout);
		// A positive count is written into the badge; zero or less hides it. Creation only ever
		// hides a badge, while onResume sets visibility both ways, so a badge hidden here
		// reappears once a refresh reports a positive count.
		if (user.OpenTicketCount > 0) {
			ticketBadgeTextView.setText(Integer.toString(user.OpenTicketCount));
		} else {
			ticketBadgeRelativeLayout.setVisibility(View.GONE);
		}

		msgBadgeTextView = (TextView) findViewById(R.id.msgBadgeTextView);
		msgBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.msgBadgeRelativeLayout);
		if (user.UnreadMessagesCount1 > 0) {
			msgBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount1));
		} else {
			msgBadgeRelativeLayout.setVisibility(View.GONE);
		}

		quickGuideBadgeTextView = (TextView) findViewById(R.id.quickGuideBadgeTextView);
		quickGuideBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.quickGuideBadgeRelativeLayout);
		
		if (user.UnreadMessagesCount2 > 0) {
			quickGuideBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount2));
		} else {
			quickGuideBadgeRelativeLayout.setVisibility(View.GONE);
		}

		openCallImageView = (ImageView) findViewById(R.id.openCallImageView);
		sosImageView = (ImageView) findViewById(R.id.sosReportImageView);
		return rootView;
	}

	/**
	 * Swaps the crash report, open call and SOS icons for their disabled drawables when CarModule
	 * is false. It needs onCreateView to have bound those three views first.
	 */
	private void setDisabledButtons() {

		if (!user.CarModule) {
			crashReportImageView.setImageResource(R.drawable.btn_vehicle_accidentreport_disable);
			openCallImageView.setImageResource(R.drawable.btn_vehicle_openservicecall_disable);
			sosImageView.setImageResource(R.drawable.btn_vehicle_sos_disable);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		hideDialog();
		// Only status 100 changes anything. For any other status the dialog is hidden and the
		// views keep the values they were built with.
		ServerManager.getInstance().initCall(new HttpCallback() {
			@Override
			public void callback(int status, String statusCode, String data) {
				DialogHelper.getInstance().hideDialog();
				if (status == 100) {
					hideDialog();
					UpdateSideMenu();
					// Reassigning the field here also changes what the CarModule checks in the
					// tile listeners see on later taps.
					user = UserManager.getExistingUser();
					if (user.OpenTicketCount > 0) {
						ticketBadgeTextView.setText(Integer.toString(user.OpenTicketCount));
						ticketBadgeRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						ticketBadgeRelativeLayout.setVisibility(View.GONE);
					}

					if (user.UnreadMessagesCount1 > 0) {
						msgBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount1));
						msgBadgeRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						msgBadgeRelativeLayout.setVisibility(View.GONE);
					}
					if (user.UnreadMessagesCount2 > 0) {
						quickGuideBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount2));
						quickGuideBadgeRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						quickGuideBadgeRelativeLayout.setVisibility(View.GONE);
					}

					// Reads "initData" again so that UpdateServicePlan works from the purchase
					// list now cached, not the one captured in onCreateView.
					InitResponse mInitResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
					PurchaseArray = mInitResponse.Purchase;
					UpdateServicePlan();
				}
			}
		});
	}

	/**
	 * Picks the plan tile background and icon from the first purchase's priceListIDs, compared as
	 * strings, so "7" matches but "07" does not. An empty list gives the starter drawables, and an
	 * ID matching none of the listed values falls through to the final else, which also gives
	 * starter. Only the "2" branch looks beyond the first purchase.
	 */
	private void UpdateServicePlan() {

		if (PurchaseArray.size() == 0) {
			my_package.setBackgroundDrawable(mResource.getDrawable(R.drawable.img_menu_key_2_starter));
			crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_starter);
		} else if (PurchaseArray.size() > 0) {
			boolean isTiseOnly = true;
			Purchase p = PurchaseArray.get(0);
			if (p.priceListIDs.compareTo(Integer.toString(1)) == 0) {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_starter)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_starter);

			} else if (p.priceListIDs.compareTo(Integer.toString(7)) == 0) {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_gold)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_gold);

			} else if (p.priceListIDs.compareTo(Integer.toString(8)) == 0) {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_platinum)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_platinum);

			} else if (p.priceListIDs.compareTo(Integer.toString(20)) == 0) {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_tiresinsurance)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_tiresinsurance);

			} else if (p.priceListIDs.compareTo(Integer.toString(38)) == 0) {

				// Unlike the other branches, this one hides the icon and replaces myPlanTextView's
				// text instead of setting an icon.
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_avis)));
				crashReportImageView.setVisibility(RelativeLayout.INVISIBLE);
				myPlanTextView.setText(R.string.extended_premium_warranty);

			}

			else if ((p.priceListIDs.compareTo(Integer.toString(3)) == 0)
					|| (p.priceListIDs.compareTo(Integer.toString(4)) == 0)
					|| (p.priceListIDs.compareTo(Integer.toString(5)) == 0)
					|| (p.priceListIDs.compareTo(Integer.toString(6)) == 0)) {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_select)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_select);
				isTiseOnly = false;

			}

			else if (p.priceListIDs.compareTo(Integer.toString(2)) == 0) {
				// a tires plan shows as "select" when any select plan was also purchased
				for (int i = 0; i < PurchaseArray.size(); i++) {
					// Scans every purchase, including index 0 whose ID is "2". For IDs ["2", "5"]
					// the loop matches at index 1 and gives the select drawables. For ["2"] alone
					// nothing matches, isTiseOnly stays true, and the tirefix drawables are used.
					Purchase p1 = PurchaseArray.get(i);
					if ((p1.priceListIDs.compareTo(Integer.toString(3)) == 0)
							|| (p1.priceListIDs.compareTo(Integer.toString(4)) == 0)
							|| (p1.priceListIDs.compareTo(Integer.toString(5)) == 0)
							|| (p1.priceListIDs.compareTo(Integer.toString(6)) == 0)) {
						my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_select)));
						crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_select);
						isTiseOnly = false;
						break;
					}
				}
				if (isTiseOnly) {
					my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_tirefix)));
					crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_tirefix);
				}

			}

			else {
				my_package.setBackgroundDrawable(mResource.getDrawable((R.drawable.img_menu_key_2_starter)));
				crashReportImageView.setImageResource(R.drawable.ic_manu_mypack_starter);
			}
		}
	}

	/**
	 * Reports a banner tap to the server; the callback ignores the status and the data, so a
	 * failed report has no effect on the screen.
	 */
	private void UpdateBannerClicked(int id) {

		ServerManager.getInstance().bannerClicked(id, new HttpCallback() {
			@Override
			public void callback(int status, String statusCode, String data) {
			}
		});
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public void setHeaderTitle(String title) {

	}
}
