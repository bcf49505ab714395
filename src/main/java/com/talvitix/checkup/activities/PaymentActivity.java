/*
 * Drives a two-step purchase screen for one product. Step one shows the price and lets the user
 * check a coupon; step two loads a server-supplied payment page in a WebView. Product id, name,
 * price and type arrive as intent extras. Each coupon check goes through ServerManager and stores
 * the parsed result in mCouponCheck, whose URL is what step two loads. mMode switches between the
 * steps, and mIsFirstTime makes the check issued on entering step one only store its result
 * instead of repainting the coupon widgets. A success redirect in the WebView raises a
 * confirmation overlay whose button leaves the screen.
 */
package com.talvitix.checkup.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.CouponCheck;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.utils.Utils;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONObject;

public class PaymentActivity extends FragmentActivity {

    private String id;
    private String name;
    private String description;
    /**
     * Base price from the extras; it is always shown truncated to whole units, so 49.9 shows as
     * 49.
     */
    private float price;
    /**
     * Value 1 selects monthly labels and, after payment, a jump to MainActivity; any other value,
     * including 0 when extras are missing, means one-time pricing and returning RESULT_OK to the
     * caller.
     */
    private int type;
    
    Context mContext;
    static Activity mActivity;

    /**
     * True while the coupon field holds text. It is set by the text watcher and read before a code
     * is sent, so an empty field is sent as a null coupon or not at all.
     */
    boolean mIsHaveCoupon = false;

    /**
     * Value 1 is the coupon step and value 2 is the payment WebView step; the back control reads
     * it to decide between stepping back and cancelling.
     */
    private int mMode = 1;

    Resources res;
    RelativeLayout nextButton;
    RelativeLayout callButton;

    EditText couponEditText;
    FontAwesomeTextView couponIconFontAwesomeTextView;
    TextView couponTextView;
    RelativeLayout couponCheckRelativeLayout;
    TextView priceTextView;
    TextView discountTextView;
    TextView totalPriceTextView;
    TextView productDescriptionTextView;
    RelativeLayout couponRelativeLayout;
    LinearLayout step1serviceCallLinearLayout;
    RelativeLayout paymentReceivedRelativeLayout;
    RelativeLayout errorOkRelativeLayout;
    RelativeLayout paymentRelativeLayout;
    ProgressBar webViewProgressBar;
    WebView paymentWebView;
    TextView periodTextView;
    RelativeLayout backRelativeLayout;

    ProgressDialog mProgressDialog;

    /**
     * Holds the last coupon response that parsed. It stays null until the first check succeeds,
     * keeps its old value when a later parse fails, and the next button refuses to proceed while
     * it is null.
     */
    CouponCheck mCouponCheck;

    String mUrl = null;

    /**
     * Removes every WebView cookie so a payment page load starts with none from earlier loads. API
     * 22 and later use the asynchronous removal followed by flush; older releases need a
     * CookieSyncManager created and synced around the removal calls.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= 22)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * True means the next coupon response is only stored, not shown. checkCoupon clears it after
     * that response, so the automatic check does not mark the coupon widgets valid or invalid.
     */
    boolean mIsFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_coupon);

        // If extras are absent, id and the strings stay null, price stays 0 and type stays 0, so
        // the one-time labels show a price of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            name = extras.getString("name");
            description = extras.getString("description");
            price = extras.getFloat("price");
            type = extras.getInt("type");
        }

        mContext = this;

        res = mContext.getResources();

        // Pans the window rather than resizing it when the keyboard opens for the coupon field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Leaving the payment step restores the step-one visuals, hides the WebView and
                // re-runs the coupon check, so mCouponCheck and its payment URL are fetched again.
                // mIsFirstTime is reset first, so that response only replaces mCouponCheck and
                // leaves the coupon widgets as they were.
                if (mMode == 2) {
                    mMode = 1;
                    mIsFirstTime = true;
                    step1serviceCallLinearLayout.setBackgroundDrawable(res.getDrawable(R.drawable.step_round_corner));
                    nextButton.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.GONE);
                    paymentRelativeLayout.setVisibility(View.GONE);

                    String coupon = null;
                    if (mIsHaveCoupon) {
                        coupon = couponEditText.getText().toString();
                    }
                    checkCoupon(id, coupon);
                }
                else {
                    // On the coupon step, back cancels the purchase for the caller.
                    PaymentActivity.this.setResult(RESULT_CANCELED);
                    PaymentActivity.this.finish();
                }
            }
        });
        nextButton = (RelativeLayout) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // No coupon response has been parsed yet, because the request failed or is still
                // pending, so there is no URL to load and the general error is shown instead.
                if (mCouponCheck == null) {
                    showAlertDialog(null);
                    return;
                }

                mMode = 2;
                step1serviceCallLinearLayout.setBackgroundDrawable(res.getDrawable(R.drawable.step_selected_round_corner));
                nextButton.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);

                // The progress bar shown here is hidden again by onPageFinished once the page
                // loads.
                webViewProgressBar.setVisibility(View.VISIBLE);
                paymentRelativeLayout.setVisibility(View.VISIBLE);
                // Cache, history and cookies are cleared before every load, so each entry into
                // step two starts the payment page afresh.
                paymentWebView.clearCache(true);
                paymentWebView.clearHistory();
                clearCookies(mContext);

                paymentWebView.loadUrl(mCouponCheck.URL);
            }
        });
        callButton = (RelativeLayout) findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialCallCenter();
            }
        });

        couponEditText = (EditText) findViewById(R.id.couponEditText);
        // Any edit discards the visual result of the last check: the icon is hidden and the button
        // returns to its check label. The button turns grey when the field is empty and blue when
        // there is a code to send.
        couponEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged
                    (CharSequence s, int start, int before, int count) {

                couponIconFontAwesomeTextView.setVisibility(View.GONE);
                couponTextView.setText(R.string.check);
                couponTextView.setTextColor(res.getColor(R.color.white2));
                if (s.length() == 0) {
                    couponCheckRelativeLayout.setBackgroundDrawable(res.getDrawable(R.drawable.left_round_corner_gray));

                    mIsHaveCoupon = false;
                }
                else {
                    couponCheckRelativeLayout.setBackgroundDrawable(res.getDrawable(R.drawable.left_round_corner_blue));

                    mIsHaveCoupon = true;
                }
            }
        });
        couponCheckRelativeLayout = (RelativeLayout) findViewById(R.id.couponCheckRelativeLayout);
        couponCheckRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // With an empty field the check button does nothing.
                if (mIsHaveCoupon) {

                    checkCoupon(id, couponEditText.getText().toString());
                }
            }
        });
        couponIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.couponIconFontAwesomeTextView);
        couponTextView = (TextView) findViewById(R.id.couponTextView);
        priceTextView = (TextView) findViewById(R.id.discountPriceTextView);
        discountTextView = (TextView) findViewById(R.id.discountTextView);
        totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
        productDescriptionTextView = (TextView) findViewById(R.id.productDescriptionTextView);
        periodTextView = (TextView) findViewById(R.id.periodTextView);

        couponRelativeLayout = (RelativeLayout) findViewById(R.id.couponRelativeLayout);
        step1serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step1serviceCallLinearLayout);

        paymentReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.paymentReceivedRelativeLayout);

        errorOkRelativeLayout = (RelativeLayout) findViewById(R.id.errorOkRelativeLayout);
        // Dismisses the success overlay and leaves the screen through launchNextActivity.
        errorOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                paymentReceivedRelativeLayout.setVisibility(View.GONE);

                launchNextActivity();
            }
        });

        paymentRelativeLayout = (RelativeLayout) findViewById(R.id.paymentRelativeLayout);

        webViewProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);

        paymentWebView = (WebView) findViewById(R.id.paymentWebView);
        // JavaScript is enabled for the payment page; overview mode together with a wide viewport
        // fits the page width to the view.
        paymentWebView.getSettings().setJavaScriptEnabled(true);
        paymentWebView.getSettings().setLoadWithOverviewMode(true);
        paymentWebView.getSettings().setUseWideViewPort(true);

        paymentWebView.setWebChromeClient(new WebChromeClient());

        paymentWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The payment page redirects to a success or failure page when done
                if (url.contains("CheckUp/Payment/success.aspx?")) {

                    // Raises the confirmation overlay over the payment page as soon as the success
                    // redirect is requested.
                    paymentReceivedRelativeLayout.setVisibility(View.VISIBLE);
                } else if (url.contains("CheckUp/Payment/failure.aspx?")) {
                }
                // Returning false lets the WebView load every URL itself, including the success
                // and failure pages.
                return false;
            }
            public void onPageFinished(WebView view, String url)
            {
                webViewProgressBar.setVisibility(View.GONE);
            }
        });

        paymentReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.paymentReceivedRelativeLayout);

        productDescriptionTextView.setText(name);

        if (type == 1) {

            periodTextView.setText(R.string.monthly_cost);

            // Base and total both show the truncated price until a valid coupon replaces the
            // total. For price 120.5 with type 1, both read 120 followed by the monthly suffix.
            priceTextView.setText(String.valueOf((int)price) + " " + getString(R.string.month_price));
            totalPriceTextView.setText(String.valueOf((int)price) + " " + getString(R.string.month_price));
        }
        else {
            periodTextView.setText(R.string.one_time_cost);

            priceTextView.setText(String.valueOf((int)price) + " " + getString(R.string.single_price));
            totalPriceTextView.setText(String.valueOf((int)price) + " " + getString(R.string.single_price));
        }

        // The first check sends no code and fetches mCouponCheck, including the payment URL. It
        // leaves the coupon widgets untouched because mIsFirstTime is still true.
        checkCoupon(id, null);
    }

    /**
     * Sends the product id and an optional code to the server while a blocking progress dialog
     * shows, then turns the reply into a CouponCheck. Only error code 100 counts as success; any
     * other code shows a fixed failure message. Callers pass null as coupon to ask without a code.
     */
    private void checkCoupon(String id, String coupon) {

        hideKeyboard();

        showProgressDialog();

        ServerManager.getInstance().CouponCheck(id, coupon, new HttpCallback() {
            @Override
            public void callback(int error, String errorStr, String response) {

                hideProgressDialog();

                if (error == 100) {

                    // Wrap the response so it can be read as a named JSON object
                    String jsonResponse = "{\"CouponCheck\": " + response;
                    jsonResponse += "}";
                    try {
                        // Valid, FinalPrice and URL are required, and a missing or mistyped one
                        // throws and lands in the catch. Description and Error fall back to empty
                        // strings when absent.
                        JSONObject couponCheckObj = new JSONObject(jsonResponse).getJSONObject("CouponCheck");

                        CouponCheck couponCheck = new CouponCheck();
                        couponCheck.Valid = couponCheckObj.getBoolean("Valid");
                        // The double goes through BigDecimal.valueOf, which uses its decimal
                        // string form, before it is narrowed to float.
                        couponCheck.FinalPrice = BigDecimal.valueOf(couponCheckObj.getDouble("FinalPrice")).floatValue();
                        couponCheck.Description = couponCheckObj.optString("Description");
                        couponCheck.URL = couponCheckObj.getString("URL");
                        couponCheck.Error = couponCheckObj.optString("Error");
                        mCouponCheck = couponCheck;

                        // Only responses after the first one repaint the coupon widgets.
                        if (mIsFirstTime == false) {
                            updateUI();
                        }
                        else {
                            mIsFirstTime = false;
                        }
                    } catch (Exception e) {
                        CustomLogger.log("Failed to parse: " + jsonResponse);
                        showAlertDialog(null);
                    }
                }
                else {

                    showAlertDialog("מצטערים, ארעה תקלה.\nנא לנסות שוב מאוחר יותר");
                }
            }
        });
    }

    /**
     * Repaints the coupon area from mCouponCheck. A valid coupon shows a green approve icon, the
     * discount row with its description, and FinalPrice as the total. An invalid one shows a grey
     * close icon and a red button, hides the discount row and restores the base price as the
     * total. It relies on mCouponCheck being non-null, which holds because it is called only right
     * after that field is assigned.
     */
    private void updateUI() {

        if (mCouponCheck.Valid) {

            couponIconFontAwesomeTextView.setVisibility(View.VISIBLE);
            couponIconFontAwesomeTextView.setText(R.string.approve_icon);
            couponIconFontAwesomeTextView.setTextColor(res.getColor(R.color.green23));
            couponTextView.setText(R.string.valid);
            couponTextView.setTextColor(res.getColor(R.color.green23));
            couponCheckRelativeLayout.setBackgroundDrawable(res.getDrawable(R.drawable.left_round_corner_green));
            couponRelativeLayout.setVisibility(View.VISIBLE);
            discountTextView.setText(mCouponCheck.Description);
            // FinalPrice is truncated like the base price, so 89.99 shows as 89.
            totalPriceTextView.setText(String.valueOf((int)mCouponCheck.FinalPrice) + " " + getString(type == 1 ? R.string.month_price : R.string.single_price));
        }
        else {

            couponIconFontAwesomeTextView.setVisibility(View.VISIBLE);
            couponIconFontAwesomeTextView.setText(R.string.close_icon);
            couponIconFontAwesomeTextView.setTextColor(res.getColor(R.color.gray72));
            couponTextView.setText(R.string.not_valid);
            couponTextView.setTextColor(res.getColor(R.color.gray72));
            couponCheckRelativeLayout.setBackgroundDrawable(res.getDrawable(R.drawable.left_round_corner_red));
            couponRelativeLayout.setVisibility(View.GONE);
            totalPriceTextView.setText(String.valueOf((int)price) + " " + getString(type == 1 ? R.string.month_price : R.string.single_price));
        }
    }

    /**
     * Picks a call-center number from the default car in the stored init data, using the day and
     * hour in the default time zone, then starts a call intent. Friday and Saturday always use the
     * weekend number. Other days use shift1 from 08:00 to 17:59, shift2 from 18:00 to 22:59 and
     * shift3 otherwise, so Monday at 07:30 and at 23:15 both go to shift3.
     */
    private void dialCallCenter() {

        CarDetail carDetail = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();

        Intent callIntent = new Intent(Utils.callAction(this));

        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        if (dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY) {

            callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_weekend));
        }
        else {
            if (hour >= 8 && hour < 18) {

                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift1));
            }
            else if (hour >= 18 && hour < 23) {

                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift2));
            }
            else {
                callIntent.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift3));
            }
        }

        // A SecurityException from starting the call is swallowed, and the tap then does nothing.
        try {
            startActivity(callIntent);
        } catch (SecurityException e) {
        }
    }

    /**
     * Closes the soft keyboard attached to the coupon field's window before a request goes out.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(couponEditText.getWindowToken(), 0);
    }



    /**
     * Monthly products (type 1) go to MainActivity, and SINGLE_TOP reuses it if it is already on
     * top, before this screen closes. Other products close with RESULT_OK. This is reached only
     * from the success overlay.
     */
    private void launchNextActivity() {

        if (type == 1) {

            Intent mainActivityIntent = new Intent(getBaseContext(), MainActivity.class);

            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(mainActivityIntent);

            finish();
        }
        else {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Dismisses any previous dialog first, so only one progress dialog is tracked. Back and
     * outside taps cannot cancel it, so it stays until the response callback or showAlertDialog
     * hides it.
     */
    private void showProgressDialog() {
       
        hideProgressDialog();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // A failure to show the dialog is logged instead of crashing the screen.
        try {
            mProgressDialog.show();
        } catch (Exception e) {
        	CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }
    }

    private void hideProgressDialog() {

        // Does nothing before the first dialog exists; the reference is kept after dismissal.
        if(mProgressDialog != null) {

            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancellable alert that closes only through the approve button. A null or empty
     * message falls back to the general error text. Any progress dialog is dismissed first so the
     * two never stack.
     */
    private void showAlertDialog(String message) {
 
        hideProgressDialog();
 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(message != null && message.length() > 0) {

            builder.setMessage(message);
        }
        else {

            builder.setMessage(getString(R.string.general_error));
        }
        builder.setTitle("");
        builder.setPositiveButton(R.string.approve,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }
        );
 
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Errors from showing the alert are printed rather than thrown.
        try {
            alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

 }
