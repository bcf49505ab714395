/*
 * Shows a web page inside the crash flow. onCreateView inflates the layout, attaches a
 * WebViewClient that shows the progress bar while a page loads and hides it when loading ends,
 * then starts the load; onResume sets the header title each time the screen comes back. The other
 * CrashFlowBaseFragment hooks are empty or return false or null, since the page holds no report
 * data.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.utils.Constants;

/**
 * Rights page (type 15), reached from the entry screen: shows Constants.RIGHTS_URL in a WebView.
 * The activity hides next and the call button but leaves the title text to this screen.
 */
public class RightsWebViewFragment extends CrashFlowBaseFragment
{
    /**
     * Both views are found in onCreateView; the client's callbacks read mRightsProgressBar, so it
     * must be set before any page starts loading.
     */
    private WebView mRightsWebView;
    private ProgressBar mRightsProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void UpdateSideMenu(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.crash_rights_webview, container, false);

        // Looked up before the client is attached and the load starts, because every callback
        // below uses this field.
        mRightsProgressBar = (ProgressBar) findViewById(R.id.rightsProgressBar);
        mRightsWebView = (WebView) findViewById(R.id.rightsWebView);
        // Links open inside this view, not in an outside browser.
        mRightsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page, so a link followed inside the view shows the bar again.
                mRightsProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mRightsProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hidden here as well, so the bar goes away whichever callback ends a failed load.
                mRightsProgressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Started only after the client is set, so the first page's start and finish callbacks
        // reach it.
        mRightsWebView.loadUrl(Constants.RIGHTS_URL);

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set on each resume rather than once in onCreateView, so the title comes back when the
        // screen returns to the front.
        setHeaderTitle(getString(R.string.your_rights));
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * A send button left visible from the real-time report must not send anything from here.
     */
    @Override
    public boolean shouldProceed() {
        return false;
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public void refreshImages(){}

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void displayPermissionError() {

    }

}
