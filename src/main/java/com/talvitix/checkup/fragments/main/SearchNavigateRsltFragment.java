/*
 * Shows the providers found for the city and type passed in as fragment arguments, with an
 * optional promotional banner above the list. onCreateView reads the arguments and binds views,
 * then starts search() before setting up the banner, so the list fills in later from an
 * asynchronous callback. That callback does not parse its response string; it reads the provider
 * list from the application object's stored search response. The banner comes from the "initData"
 * object cached in SharedData, and tapping it opens its web page and reports the click to the
 * server.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.SearchNavigateAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.banners;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServiceProvider;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.bumptech.glide.Glide;

import java.util.List;

public class SearchNavigateRsltFragment extends BaseFragment implements View.OnClickListener
{
	Context mContext;
	/**
	 * Read from the "city" and "selectedType" arguments and passed unchanged to searchNavigate.
	 */
	String mCity, mSelectedType;

	TextView mRsltNumTextView;
	ListView mListView;
	/**
	 * Stays null until a successful search callback assigns it.
	 */
	List<ServiceProvider> mServiceProviders;

	SearchNavigateAdapter mSearchNavigateAdapter;
	RelativeLayout mBackButton;
	RelativeLayout mainBannerRelativeLayout;
	ImageView bannerImageView;
	/**
	 * Read once from the cached init data; when it is null the whole banner area is hidden.
	 */
	banners banner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.search_navigate_rslt, container, false);
		this.mContext = getActivity();
		this.mCity = getArguments().getString("city");
		this.mSelectedType = getArguments().getString("selectedType");

		mRsltNumTextView = (TextView) findViewById(R.id.rsltNumTextView);
		mListView = (ListView) findViewById(R.id.providersListView);

		this.mBackButton = (RelativeLayout) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Runs before the banner code below, but the results arrive later through the callback, so
		// the banner is usually set up first.
		search();

		InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
		banner = data.getSearchNavigateBanner();
		mainBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mainBannerRelativeLayout);
		bannerImageView = (ImageView) findViewById(R.id.bannerImageView);

		if (banner == null)
		{
			mainBannerRelativeLayout.setVisibility(View.GONE);
		}
		else
		{
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 188 dp to pixels with rounding, so the list content starts below the shown
			// banner. For example, density 2.0 gives 376.5, which becomes 376 px.
			int pixels = (int) (188 * scale + 0.5f);
			mListView.setPadding(0, pixels, 0, 0);

			mainBannerRelativeLayout.setVisibility(View.VISIBLE);

			Glide.with(mContext).load(banner.mediaURL1).into(bannerImageView);
			mainBannerRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(banner.webpageURL));
					startActivity(intent);

					// Reported after the browser intent is started; the server's reply is ignored.
					UpdateBannerClicked(banner.id);
				}
			});

		}

		return rootView;
	}

	@Override
	public void onClick(View v)
	{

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

	private void search()
	{
		DialogHelper.getInstance().showProgressDialog();
		ServerManager.getInstance().searchNavigate(mCity, mSelectedType, getCurrentLocationLatLong(), new HttpCallback()
		{
			@Override
			public void callback(int status, String message, String res)
			{
				// Status 100 is treated as success.
				if (status == 100)
				{
					DialogHelper.getInstance().hideDialog();
					// The fragment may be detached while the request is pending. The progress
					// dialog is already hidden at this point, so returning here only skips the UI
					// updates.
					if (getActivity() == null)
					{
						return;
					}
					CarLeasingApplication cla = (CarLeasingApplication) getActivity().getApplication();
					mServiceProviders = cla.getSearchNavigateResponse().tblServiceProvidersTireShop;
					// For example, 3 providers shows "3 " followed by the results_found string.
					mRsltNumTextView.setText("" + mServiceProviders.size() + " " + getString(R.string.results_found));

					// With zero results no adapter is attached, so the list stays empty behind the
					// alert.
					if (mServiceProviders.size() == 0)
					{
						DialogHelper.getInstance().showAlertDialog(getString(R.string.no_results_found));
					}
					else
					{
						mSearchNavigateAdapter = new SearchNavigateAdapter(mContext, R.layout.search_navigate_item, mServiceProviders);
						mListView.setAdapter(mSearchNavigateAdapter);
						mSearchNavigateAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					// Any other status shows the server's message. Exceptions thrown while showing
					// the dialog are swallowed.
					try
					{
						DialogHelper.getInstance().hideDialog();
						DialogHelper.getInstance().showAlertDialog(message);
					}
					catch (Exception e)
					{

					}
				}
			}
		});
	}

	/**
	 * Sends the click and ignores the result. Nothing on screen changes.
	 */
	private void UpdateBannerClicked(int bannerId)
	{
		ServerManager.getInstance().bannerClicked(bannerId, new HttpCallback()
		{
			@Override
			public void callback(int status, String message, String res)
			{

			}
		});
	}
}
