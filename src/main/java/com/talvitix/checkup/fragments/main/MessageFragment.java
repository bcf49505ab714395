/*
 * Shows one message on a screen whose layout depends on the message's numeric template: either a
 * full-page web view, or a scrolling body of texts, images, links and embedded videos. The message
 * comes either as a parcelable argument or, when that is absent, from a server request by type and
 * id. In both cases UpdateUI binds the views and calls one template method. UpdateUI also reports
 * an unopened message as read. For payable messages outside the web template it shows a buy button
 * that starts the payment screen and a call button that dials a number chosen by day and hour.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.objects.SingleTicketMessage;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.utils.SingletonGson;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.Calendar;

public class MessageFragment extends BaseFragment {
	Context mContext;
	/**
	 * Null until the arguments or getMessage's response supply it; UpdateUI and every template
	 * method dereference it, so they may run only after it is set.
	 */
	Message message;
	RelativeLayout mBackRelativeLayout;
	LinearLayout mBackLinearLayout;
	FontAwesomeTextView mYouTubeIconTextView;
	/**
	 * Codes compared against the parsed message.template string; code 1 is the full-page web
	 * template and also the only one excluded from the payment section in UpdateUI. Any other
	 * value matches no case and leaves the layout's default visibility.
	 */
	private static final int WEB_MESSAGE_TEMPLATE = 1;
	private static final int ONE_MESSAGE_TEMPLATE = 2;
	private static final int TWO_MESSAGE_TEMPLATE = 3;
	private static final int THREE_MESSAGE_TEMPLATE = 4;
	private static final int FOUR_MESSAGE_TEMPLATE = 5;
	
	TextView titleTextView;
	TextView dateTextView;
	ScrollView messageScrollView;
	WebView messageWebView;
	ProgressBar webViewProgressBar;
	ImageView message1ImageView;
	TextView text1TextView;
	ImageView message2ImageView;
	TextView text2TextView;
	TextView linkTextView;
	TextView youTubetextView;
	LinearLayout linkLinearLayout;
	RelativeLayout linksRelativeLayout;
	LinearLayout youTubeLinearLayout;
	LinearLayout buyLinearLayout;
	TextView priceTextView;
	RelativeLayout buyRelativeLayout;
	RelativeLayout callRelativeLayout;
	WebView mMessage1WebView;
	WebView mMessage2WebView;
	/**
	 * Set only on the push path, from the "msgType" and "msgId" arguments; back() reads mMsgType
	 * only while mIsFromPush is true, which is set together with it.
	 */
	String mMsgID, mMsgType;
	/**
	 * True when no parcelable message was passed; it switches both the back button and back() from
	 * popping the stack to showing fragment 1.
	 */
	private boolean mIsFromPush = false;
	RelativeLayout media1RelativeLayout;
	RelativeLayout media2RelativeLayout;
	TextView paymentTextView;
	
	private final static String API_KEY = "YOUR_API_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message, container, false);
		mContext = getActivity();
		// A missing "message" parcelable is the signal that the screen was opened with only a type
		// and id, handled below.
		message = getArguments().getParcelable("message");

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsFromPush)
					displayFragment(1);
				else
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Title and date are looked up before the branch because both paths, immediate and after
		// the fetch, end in UpdateUI, which writes to them.
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		dateTextView = (TextView) findViewById(R.id.dateTextView);

		// Without a parcelable the message is fetched asynchronously, so the view is returned
		// unfilled and filled later when the callback runs UpdateUI.
		if (message == null) {
			mIsFromPush = true;
			mMsgType = getArguments().getString("msgType");
			mMsgID = getArguments().getString("msgId");
			getMessage();
		} else {
			UpdateUI();
		}
		return rootView;
	}

	/**
	 * Shows a progress dialog and requests the single message by mMsgType and mMsgID. On response
	 * code 100 it parses the body with Gson into SingleTicketMessage and keeps its tblMessage. Any
	 * other code hides the dialog and shows the server's error text; exceptions thrown by those
	 * dialog calls are swallowed.
	 */
	private void getMessage() {
		DialogHelper.getInstance().showProgressDialog();
		ServerManager.getInstance().getSingleMessageAndTicket(mMsgType, mMsgID, new HttpCallback() {

			@Override
			public void callback(int responseCode, String errorMsg,
					String response) {
				if (responseCode == 100) {
					DialogHelper.getInstance().hideDialog();
					SingleTicketMessage singleTicketMessage = SingletonGson.getInstance().fromJson(response, SingleTicketMessage.class);
					message = singleTicketMessage.tblMessage;
					// A success response without a message shows a fixed alert and leaves the
					// screen unfilled.
					if (message == null) {
						DialogHelper.getInstance().showAlertDialog("אירעה תקלה, נא לנסות מאוחר יותר.");
					} else
						UpdateUI();
				} else {
					try {
						DialogHelper.getInstance().hideDialog();
						DialogHelper.getInstance().showAlertDialog(errorMsg);
					} catch (Exception e) {
					}
				}
			}

		});
	}
	
	/**
	 * Always returns false; on the push path it first shows fragment 1 when the type is "1" or
	 * "3", and other types get no navigation here.
	 */
	@Override
	public boolean back() {
		if (mIsFromPush) {
			if (mMsgType.compareTo("1") == 0)
				displayFragment(1);
			else if (mMsgType.compareTo("3") == 0)
				displayFragment(1);
		}
		return false;
	}

	/**
	 * Binds the loaded message in a fixed order: title, date, template layout, read receipt, then
	 * payment section.
	 */
	private void UpdateUI() {

		titleTextView.setText(message.title);

		// A null SubmitDate clears the date; a date that fails ISO parsing leaves the view's
		// previous text and only prints the stack trace.
		if (message.SubmitDate != null) {
			try {
				dateTextView.setText((DateUtils.getDisplayedDateFromISODate(message.SubmitDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			dateTextView.setText("");
		}

		// These lookups happen here rather than in onCreateView, so the template methods and the
		// payment code can use them only after UpdateUI reaches this point.
		messageScrollView = (ScrollView) findViewById(R.id.messageScrollView);
		messageWebView = (WebView) findViewById(R.id.messageWebView);
		webViewProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);
		message1ImageView = (ImageView) findViewById(R.id.message1ImageView);
		text1TextView = (TextView) findViewById(R.id.text1TextView);
		message2ImageView = (ImageView) findViewById(R.id.message2ImageView);
		text2TextView = (TextView) findViewById(R.id.text2TextView);
		linkTextView = (TextView) findViewById(R.id.linkTextView);
		youTubetextView = (TextView) findViewById(R.id.youTubetextView);
		linkLinearLayout = (LinearLayout) findViewById(R.id.linkLinearLayout);
		linksRelativeLayout = (RelativeLayout) findViewById(R.id.linksRelativeLayout);
		youTubeLinearLayout = (LinearLayout) findViewById(R.id.youTubeLinearLayout);
		buyLinearLayout = (LinearLayout) findViewById(R.id.buyLinearLayout);
		callRelativeLayout = (RelativeLayout) findViewById(R.id.callRelativeLayout);
		priceTextView = (TextView) findViewById(R.id.discountPriceTextView);
		buyRelativeLayout = (RelativeLayout) findViewById(R.id.buyRelativeLayout);
		mMessage1WebView = (WebView) findViewById(R.id.message1WebView);
		mMessage2WebView = (WebView) findViewById(R.id.message2WebView);
		media1RelativeLayout = (RelativeLayout) findViewById(R.id.media1RelativeLayout);
		media2RelativeLayout = (RelativeLayout) findViewById(R.id.media2RelativeLayout);
		paymentTextView = (TextView) findViewById(R.id.paymentTextView);

		// template is a numeric string; for example "3" parses to 3 and selects
		// showTemplate3Message. A non-numeric value throws NumberFormatException out of UpdateUI.
		int messageTemplateType = Integer.parseInt(message.template);
		switch (messageTemplateType) {
		case WEB_MESSAGE_TEMPLATE:
			showTemplate1Message();
			break;
		case ONE_MESSAGE_TEMPLATE:
			showTemplate2Message();
			break;
		case TWO_MESSAGE_TEMPLATE:
			showTemplate3Message();
			break;
		case THREE_MESSAGE_TEMPLATE:
			showTemplate4Message();
			break;
		case FOUR_MESSAGE_TEMPLATE:
			showTemplate5Message();
			break;
		default:
			break;
		}

		// The read receipt goes out each time an unopened message is shown here; its callback
		// ignores the result.
		if (!message.opened) {
			UpdateMessageOpen();
		}
		// Need to check is the message payable
		if (messageTemplateType != 1 && message.payment) {
			// The web template never gets the buy or call controls, whatever message.payment says.
			buyLinearLayout.setVisibility(View.VISIBLE);
			callRelativeLayout.setVisibility(View.VISIBLE);
			callRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialCallCenter();
				}
			});
			// A null or empty paymentText hides its view instead of leaving a blank line.
			if (message.paymentText != null && message.paymentText.length() > 0)
				paymentTextView.setText(message.paymentText);
			else
				paymentTextView.setVisibility(View.GONE);
			// Price is cast to int for display, so 149.9 shows as 149, while the uncast value is
			// what the buy button passes on.
			priceTextView.setText(String.valueOf((int)message.Price));
			
			buyRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
//					open buy screen
					Intent intent = new Intent(getActivity(), PaymentActivity.class);
					// priceListID goes out as a string extra; these five extras are what
					// PaymentActivity receives.
					intent.putExtra("id", Integer.toString(message.priceListID));
					intent.putExtra("name", message.paymentName);
					intent.putExtra("description", message.paymentText);
					intent.putExtra("price", message.Price);
					intent.putExtra("type", message.paymentType);
					startActivity(intent);
				}
			});
		} else {
			buyLinearLayout.setVisibility(View.GONE);
			callRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Web template: hides the scroll body and both media areas and loads webpageURL with
	 * JavaScript enabled. The progress bar stays visible until the WebViewClient reports the page
	 * finished.
	 */
	private void showTemplate1Message() {
		messageScrollView.setVisibility(View.GONE);
		callRelativeLayout.setVisibility(View.GONE);
		messageWebView.setVisibility(View.VISIBLE);
		webViewProgressBar.setVisibility(View.VISIBLE);
		messageWebView.getSettings().setJavaScriptEnabled(true);
		messageWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webViewProgressBar.setVisibility(View.GONE);
			}
		});
		media1RelativeLayout.setVisibility(View.GONE);
		media2RelativeLayout.setVisibility(View.GONE);
		messageWebView.loadUrl(message.webpageURL);
	}

	/**
	 * Single-text template: shows only text1 and the first image, and hides the second text,
	 * image, media area and both video web views. Each link row opens its URL in the browser and
	 * hides when that URL is empty; the links area hides when both are empty. The URL fields are
	 * dereferenced, so they must be non-null, with empty meaning absent.
	 */
	private void showTemplate2Message() {

		messageScrollView.setVisibility(View.VISIBLE);
		messageWebView.setVisibility(View.GONE);
		message2ImageView.setVisibility(View.GONE);
		media2RelativeLayout.setVisibility(View.GONE);
		
		text2TextView.setVisibility(View.GONE);
		text1TextView.setText(message.text1);
		if (message.webpageURL.length() > 0) {
			linkTextView.setText(message.webpageName);
			linkLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.webpageURL);
				}
			});
		} else {
			linkLinearLayout.setVisibility(View.GONE);
		}
		if (message.youtubeURL.length() > 0) {
			youTubetextView.setText(message.youtubeName);
			youTubetextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.youtubeURL);
				}
			});
		} else {
			youTubeLinearLayout.setVisibility(View.GONE);
		}
		if (message.webpageURL.length() > 0 || message.youtubeURL.length() > 0)
			linksRelativeLayout.setVisibility(View.VISIBLE);
		else
			linksRelativeLayout.setVisibility(View.GONE);

		// Glide loads the image asynchronously into the view; an empty mediaURL1 hides the image
		// instead.
		if (message.mediaURL1.length() > 0) {
			Glide.with(mContext).load(message.mediaURL1).into(message1ImageView);
		} else
			message1ImageView.setVisibility(View.GONE);

		mMessage1WebView.setVisibility(View.GONE);
		mMessage2WebView.setVisibility(View.GONE);
	}

	/**
	 * Two texts and two images, with the same link handling as template 2, except that the video
	 * row is labelled with youtubeURL itself rather than youtubeName.
	 */
	private void showTemplate3Message() {

		messageScrollView.setVisibility(View.VISIBLE);
		messageWebView.setVisibility(View.GONE);
		text1TextView.setText(message.text1);
		text2TextView.setText(message.text2);
		if (message.webpageURL.length() > 0) {
			linkTextView.setText(message.webpageName);
			linkLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.webpageURL);
				}
			});
		} else {
			linkLinearLayout.setVisibility(View.GONE);
		}
		if (message.youtubeURL.length() > 0) {
			youTubetextView.setText(message.youtubeURL);
			youTubetextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.youtubeURL);
				}
			});
		} else {
			youTubeLinearLayout.setVisibility(View.GONE);
		}
		if (message.webpageURL.length() > 0 || message.youtubeURL.length() > 0)
			linksRelativeLayout.setVisibility(View.VISIBLE);
		else
			linksRelativeLayout.setVisibility(View.GONE);
		if (message.mediaURL1.length() > 0) {
			Glide.with(mContext).load(message.mediaURL1).into(message1ImageView);
		} else
			message1ImageView.setVisibility(View.GONE);
		if (message.mediaURL2.length() > 0) {
			Glide.with(mContext).load(message.mediaURL2).into(message2ImageView);
		} else
			message2ImageView.setVisibility(View.GONE);
		mMessage1WebView.setVisibility(View.GONE);
		mMessage2WebView.setVisibility(View.GONE);
	}

	/**
	 * Video first: mediaURL1 is turned into an embed URL and loaded in mMessage1WebView, while
	 * mediaURL2 is shown as an image. message1ImageView and mMessage2WebView are hidden, and the
	 * video link row is not touched, so it keeps the layout's default state.
	 */
	private void showTemplate4Message() {

		messageScrollView.setVisibility(View.VISIBLE);
		messageWebView.setVisibility(View.GONE);
		text1TextView.setText(message.text1);
		text2TextView.setText(message.text2);
		if (message.webpageURL.length() > 0) {
			linkTextView.setText(message.webpageName);
			linkLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.webpageURL);
				}
			});
		} else {
			linkLinearLayout.setVisibility(View.GONE);
		}
		if (message.webpageURL.length() > 0 || message.youtubeURL.length() > 0)
			linksRelativeLayout.setVisibility(View.VISIBLE);
		else
			linksRelativeLayout.setVisibility(View.GONE);
		if (message.mediaURL1.length() > 0) {
			// replaceAll takes "watch" as a regex that matches literally; for example
			// .../watch?v=abc becomes .../embed/?v=abc and then .../embed/abc.
			String frameVideo = message.mediaURL1.replaceAll("watch", "embed/").replace("?v=", "");
			mMessage1WebView.getSettings().setJavaScriptEnabled(true);
			
			mMessage1WebView.loadUrl(frameVideo);
		} else
			mMessage1WebView.setVisibility(View.GONE);
		if (message.mediaURL2.length() > 0) {
			Glide.with(mContext).load(message.mediaURL2).into(message2ImageView);
		} else
			message2ImageView.setVisibility(View.GONE);
		message1ImageView.setVisibility(View.GONE);
		mMessage2WebView.setVisibility(View.GONE);
	}

	/**
	 * Mirror of template 4: mediaURL1 is an image and mediaURL2 is the embedded video in
	 * mMessage2WebView, with message2ImageView and mMessage1WebView hidden.
	 */
	private void showTemplate5Message() {

		messageScrollView.setVisibility(View.VISIBLE);
		messageWebView.setVisibility(View.GONE);
		text1TextView.setText(message.text1);
		text2TextView.setText(message.text2);
		if (message.webpageURL.length() > 0) {
			linkTextView.setText(message.webpageName);
			linkLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.webpageURL);
				}
			});
		} else {
			linkLinearLayout.setVisibility(View.GONE);
		}
		if (message.youtubeURL.length() > 0) {
			youTubetextView.setText(message.youtubeURL);
			youTubetextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBrowser(message.youtubeURL);
				}
			});
		} else {
			youTubeLinearLayout.setVisibility(View.GONE);
		}
		if (message.webpageURL.length() > 0 || message.youtubeURL.length() > 0)
			linksRelativeLayout.setVisibility(View.VISIBLE);
		else
			linksRelativeLayout.setVisibility(View.GONE);
		
		if (message.mediaURL1.length() > 0) {

			Glide.with(mContext).load(message.mediaURL1).into(message1ImageView);
		} else
			message1ImageView.setVisibility(View.GONE);
		if (message.mediaURL2.length() > 0) {
			// Same rewrite as template 4: .../watch?v=xyz becomes .../embed/xyz.
			String frameVideo = message.mediaURL2.replaceAll("watch", "embed/").replace("?v=", "");
			
			mMessage2WebView.getSettings().setJavaScriptEnabled(true);
			mMessage2WebView.loadUrl(frameVideo);
		} else
			mMessage2WebView.setVisibility(View.GONE);

		message2ImageView.setVisibility(View.GONE);
		mMessage1WebView.setVisibility(View.GONE);
	}

	@Override
	public void setHeaderTitle(String title) {
	}
	
	/**
	 * Hands the URI to whichever activity handles ACTION_VIEW; if none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void openBrowser(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * Reports this message's id as read; success and failure responses are both ignored.
	 */
	private void UpdateMessageOpen() {
		ServerManager.getInstance().updateMessageRead(message.id, new HttpCallback() {

			@Override
			public void callback(int responseCode, String errorMsg,
					String response) {
				
			}

		});
	}
	
	/**
	 * ACTION_CALL places the call directly while CALL_PHONE is granted; otherwise the dialer opens
	 * with the number. Requires "initData" in SharedData with a default car.
	 */
	private void dialCallCenter() {
		// According to the user real day and hour call the correct number
		CarDetail car = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
		// The action comes from Utils.callAction, as the method comment describes; the tel: number
		// is set below.
		Intent phoneIntent = new Intent(Utils.callAction(getActivity()));
		// Get current day / hour
		Calendar cal = Calendar.getInstance();
		// Both fields are read in the device's default time zone.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Sunday is first day of week in android (1)
		if (weekDay == Calendar.FRIDAY || weekDay == Calendar.SATURDAY) {
			// Weekend
			phoneIntent.setData(Uri.parse("tel:" + car.Call_center_phone_weekend));
		} else {
			// Weekday hours map to shifts: 8 to 17 is shift1, 18 to 22 is shift2, and 23 or 0 to 7
			// is shift3. For example, Tuesday 23:15 gives hour 23 and dials shift3, and Sunday
			// 07:59 gives hour 7, which is also shift3.
			if (hour >= 8 && hour < 18 ) {
				// Normal shift
				phoneIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift1));
			} else if (hour >= 18 && hour < 23) {
				// Second shift
				phoneIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift2));
			} else {
				// Night shift
				phoneIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift3));
			}
		}
		startActivity(phoneIntent);
	}
}
