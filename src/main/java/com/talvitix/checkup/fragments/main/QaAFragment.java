/*
 * Shows a help page in a WebView with JavaScript enabled, with a back row that pops the fragment
 * back stack. A custom WebViewClient shows a progress bar and brings it to the front when a page
 * starts loading. It hides the bar when the page finishes or when a load error is reported.
 */
package com.talvitix.checkup.fragments.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;

public class QaAFragment extends BaseFragment
{

    WebView mWebView;
    Button mSosButton;
    RelativeLayout mBackLinearLayout;
    ProgressBar mQaProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        rootView = inflater.inflate(R.layout.q_and_a, container, false);
        mQaProgressBar = (ProgressBar) findViewById(R.id.qaProgressBar);
        mBackLinearLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mWebView = (WebView) findViewById(R.id.qaWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {

                mQaProgressBar.setVisibility(View.VISIBLE);
                // Brings the bar in front of its sibling views so it is drawn over them.
                mQaProgressBar.bringToFront();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                mQaProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Hides the bar on the error path too, so a failed load does not leave it showing.
                mQaProgressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The load starts only after the client is installed, so the first page's start and finish
        // events reach the progress bar handlers.
        mWebView.loadUrl("https://help.example/faq.html?0");

        return rootView;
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
}
