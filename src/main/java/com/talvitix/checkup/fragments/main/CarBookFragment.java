/*
 * Shows a web page inside the app, with a back button that pops the fragment back stack. The URL
 * comes from the "url" argument. A progress bar is shown while a page loads and hidden when it
 * finishes or fails.
 */
package com.talvitix.checkup.fragments.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

public class CarBookFragment extends BaseFragment {

	WebView carBookWebView;
	ProgressBar mCarBookProgressBar;
	RelativeLayout backButton;
	String mUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.car_guide, container, false);
		// The fragment must be created with an arguments Bundle; getArguments() is dereferenced
		// directly.
		mUrl = getArguments().getString("url");
		
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		carBookWebView = (WebView) findViewById(R.id.carBookWebView);

		mCarBookProgressBar = (ProgressBar) findViewById(R.id.carBookProgressBar);
		
		initViews();
		
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
		initResponse.getDefaultCar();
		
		// JavaScript is turned on for the loaded page. Overview mode plus a wide viewport make the
		// page's layout width fit the screen width.
		this.carBookWebView.getSettings().setJavaScriptEnabled(true);
		this.carBookWebView.getSettings().setLoadWithOverviewMode(true);
		this.carBookWebView.getSettings().setUseWideViewPort(true);

		this.carBookWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// show progress bar
				mCarBookProgressBar.setVisibility(View.VISIBLE);
				// Raises the bar above the WebView so it isn't drawn underneath the page.
				mCarBookProgressBar.bringToFront();

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hide Progress bar
				mCarBookProgressBar.setVisibility(View.GONE);

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hide Progress bar
				mCarBookProgressBar.setVisibility(View.GONE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		// Loads only after the client is set, so the first page already fires the progress
		// callbacks.
		carBookWebView.loadUrl(mUrl);
	}

	
	
	@Override
	public void setHeaderTitle(String title) {

	}

	@Override
	public boolean back() {
		return false;
	}
 

}
