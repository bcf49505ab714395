/*
 * Drives a roadside-assistance request screen. The user picks one of four problem types, fills in
 * a location and a note, can attach photos in four slots, and submits a service call to the
 * server. On creation it inflates the layout, wires its listeners, clears stored images and
 * fetches a price list; that list later supplies both the price text shown for each type and the
 * charge used for payment. Picking a type in onClick sets mCallType, which sendServiceCall,
 * isNeedPaying, getPricesAndGoPay and uploadServiceCall all read later; the send button is also
 * made visible there. When isNeedPaying returns true, the user is sent to PaymentActivity, and the
 * upload follows from onActivityResult once payment returns RESULT_OK; otherwise the upload runs
 * directly.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.models.Price;
import com.talvitix.checkup.models.PriceList;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Purchase;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * The fragment itself handles taps on the four problem-type rows as their click listener. It
 * receives image refreshes and address updates through the implemented interfaces, and handles
 * back presses in back().
 */
public class ServiceCallFragment extends BaseFragment implements ImagesInterface, PermissionInterface, View.OnClickListener, LocationListenerFragment {

    /**
     * Request code passed to startActivityForResult when opening PaymentActivity; onActivityResult
     * uploads only when this code comes back with RESULT_OK.
     */
    private static final int PAYMENT_REQUEST_CODE = 100;

    ImageView backImageView, serviceCallImageView,imageTwo, imageOne, imageThree,imageFour;
    TextView backTextView, descTextView, takePicTextView, trackLoctionTextView,compassTextView, sendButton;
    /**
     * Numeric problem type set in onClick: 100 for fuel, 105 for a car that will not start, 110
     * for wheel change, 115 for a stuck car. It is sent to the server and checked by isNeedPaying
     * and getPricesAndGoPay, and stays 0 until a type is picked.
     */
    int mCallType;
    /**
     * Fixed label sent to the server alongside mCallType, set in the same switch branch.
     */
    String mCallTypeStr;
    String reason;

    RelativeLayout roadCarStuck, findLocationRelativeLayout, fuelRunOut, carNotStart, roadWheelChange, cancelPayRelativeLayout, mBackRelativeLayout, sendLayout, ticketReceivedOkRelativeLayout, callReceivedRelativeLayout, needPaymentReceivedRelativeLayout, goToPayRelativeLayout, buttonSend, mHeaderBackWhiteRelativeLayout;
    LinearLayout serviceCallLinearLayout, mStep1serviceCallLinearLayout,picLinearLayout,fuelTypeLinearLayout;
    ScrollView serviceCallScrollView;
    EditText serviceCallAddressEditText, serviceCallNoteEditText;
    ImageManager imageManager;
    Context mContext;
    ImageView image1dot, image2dot, image3dot, image4dot;
    TextView serviceCallTextView, sentSuccessTextView;
    /**
     * isServiceCallVisible is true while the details form for a chosen type is open; back() and
     * the header back button use it to choose between collapsing the form and leaving the screen.
     * mIsSearchLocation is true from a location tap until onAddressChanged, so repeated taps in
     * between do nothing.
     */
    boolean isServiceCallVisible = false, mIsSearchLocation = false;
    ProgressDialog mProgressDialog;
    NestedScrollView mScrollView;
    ProgressBar findLocationProgressBar;
    Spinner day, time;
    /**
     * Request code matched in onRequestPermissionsResult; a grant for it retries sendServiceCall.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;

    /**
     * Parsed in the callback of getPrices; it stays null until that request succeeds, and also
     * stays null if the request fails.
     */
    private PriceList mPriceList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a cloned inflater wrapped in the AppBaseThemeNoActionBar style, so this
        // layout gets that theme whatever theme the host activity uses.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar));
        rootView = localInflater.inflate(R.layout.service_call_new, container, false);

        rootView.getViewTreeObserver();
        mContext = getActivity();
        imageManager = ImageManager.getInstance();
        // Clears images left in ImageManager from an earlier request, so the four photo slots
        // start empty.
        imageManager.deleteAllFiles();

        serviceCallScrollView = (ScrollView) findViewById(R.id.serviceCallScrollView);
        serviceCallLinearLayout = (LinearLayout) findViewById(R.id.serviceCallLinearLayout);
        mServiceCallImageView = (ImageView) findViewById(R.id.serviceCallImageView);
        serviceCallTextView = (TextView) findViewById(R.id.serviceCallTextView);
        serviceCallNoteEditText = (EditText) findViewById(R.id.serviceCallNoteEditText);
        serviceCallAddressEditText = (EditText) findViewById(R.id.serviceCallAddressEditText);
        imageOne = (ImageView) findViewById(R.id.image1);
        // The four photo slots share imagesOnclick, which maps each view id to its slot key.
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        image1dot = (ImageView)findViewById(R.id.image1dot);
        image2dot = (ImageView)findViewById(R.id.image2dot);
        image3dot = (ImageView)findViewById(R.id.image3dot);
        image4dot = (ImageView)findViewById(R.id.image4dot);
        // the call received dialog layout
        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        // The OK button on the confirmation overlay hides the overlay and pops this fragment off
        // the back stack, which leaves the screen after a successful send.
        ticketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        ticketReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callReceivedRelativeLayout.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        buttonSend = (RelativeLayout) findViewById(R.id.nextButton);
        // Validates the address and then either asks for payment or uploads; see sendServiceCall.
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendServiceCall();
            }
        });

        serviceCallImageView = (ImageView) findViewById(R.id.serviceCallImageView);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);

        // Works in two steps. With a form open, it only collapses the form back to the type list
        // and keeps the attached images; unlike back(), it does not delete them. With no form
        // open, it deletes the stored images, refreshes the slots and pops the fragment.
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isServiceCallVisible) {
                    serviceCallScrollView.setVisibility(View.GONE);
                    serviceCallLinearLayout.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.GONE);
                    serviceCallTextView.setText(R.string.open_call);
                    serviceCallTextView.setTextColor(getResources().getColor(R.color.white2));
                    mHeaderBackWhiteRelativeLayout.setVisibility(View.GONE);
                    mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                    isServiceCallVisible = false;
                } else {
                    imageManager.deleteAllFiles();
                    displayImages();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        fuelRunOut = (RelativeLayout) findViewById(R.id.fuelRunOut);
        // The four problem-type rows route to this fragment's onClick, which switches on the view
        // id.
        fuelRunOut.setOnClickListener(this);

        carNotStart = (RelativeLayout) findViewById(R.id.carNotStart);
        carNotStart.setOnClickListener(this);

        roadWheelChange = (RelativeLayout) findViewById(R.id.roadWheelChange);
        roadWheelChange.setOnClickListener(this);

        roadCarStuck = (RelativeLayout) findViewById(R.id.roadCarStuck);
        roadCarStuck.setOnClickListener(this);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backTextView = (TextView) findViewById(R.id.backTextView);

        mHeaderBackWhiteRelativeLayout = (RelativeLayout) findViewById(R.id.headerBackWhiteRelativeLayout);

        mScrollView = (NestedScrollView) findViewById(R.id.scrollView1);

        mStep1serviceCallLinearLayout = (LinearLayout) findViewById(R.id.step1serviceCallLinearLayout);

        fuelTypeLinearLayout = (LinearLayout) findViewById(R.id.fuelTypeLinearLayout);

        descTextView = (TextView) findViewById(R.id.descTextView);

        picLinearLayout = (LinearLayout) findViewById(R.id.picLinearLayout);
        takePicTextView = (TextView) findViewById(R.id.takePicTextView);
        trackLoctionTextView = (TextView) findViewById(R.id.trackLoctionTextView);
        compassTextView = (TextView) findViewById(R.id.compassTextView);
        findLocationProgressBar = (ProgressBar) findViewById(R.id.findLocationProgressBar);

        findLocationRelativeLayout = (RelativeLayout) findViewById(R.id.findLocationRelativeLayout);
        // Starting a search switches the label to its searching text, hides the compass and shows
        // the progress bar. The flag blocks a restart until onAddressChanged clears it.
        findLocationRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsSearchLocation) {
                    mIsSearchLocation = true;
                    changeAddressEnabled(true);
                    trackLoctionTextView.setText(R.string.searching_location);
                    compassTextView.setVisibility(View.GONE);
                    findLocationProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        changeAddressEnabled(true);

        needPaymentReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.needPaymentReceivedRelativeLayout);
        goToPayRelativeLayout = (RelativeLayout) findViewById(R.id.goToPayRelativeLayout);
        cancelPayRelativeLayout = (RelativeLayout) findViewById(R.id.cancelPayRelativeLayout);

        // On the payment prompt, choosing to pay hides the overlay and looks up the price for the
        // current type before opening PaymentActivity. Cancelling only hides the overlay and
        // leaves the form filled.
        goToPayRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
                getPricesAndGoPay();
            }
        });

        cancelPayRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
            }
        });

        sentSuccessTextView = (TextView) findViewById(R.id.sentSuccessTextView);

        // Loaded here so the descriptions in onClick can show a price. If a type is picked before
        // the reply arrives, its description is left empty.
        getPrices();
        return rootView;
    }

    /**
     * Shows a loading dialog, requests the price list, and parses the JSON into mPriceList when
     * the server reports code 100. Any other code shows a hard-coded error message and leaves
     * mPriceList null.
     */
    private void getPrices() {
        displayDialog(R.string.loading);

        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int httpCode, String callName, String result) {
                hideDialog();
                // 100 is this code's success value for ServerManager callbacks, as in
                // uploadServiceCall.
                if (httpCode == 100) {
                    mPriceList = SingletonGson.getInstance().fromJson(result, PriceList.class);
                } else {
                    hideDialog();
                    displayErrorDialog("מצטערים, ארעה תקלה. נא לנסות מאוחר יותר");
                }
            }
        });
    }


    @Override
    public void onAddressChanged(Address address) {
        mIsSearchLocation = false;
        trackLoctionTextView.setText(R.string.click_for_location);
        compassTextView.setVisibility(View.VISIBLE);
        findLocationProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        displayImages();
    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    /**
     * For each slot key from 36 to 39, the same keys imagesOnclick passes to
     * createCapturePhotoSelector, it loads the stored image path circle-cropped with Glide and
     * shows that slot's dot. A null or empty path resets the slot to the add-photo drawable and
     * hides the dot.
     */
    private void displayImages() {
        ImageManager instance = ImageManager.getInstance();
        String info;
        info = instance.getImageToDisplay(36);
        if (info != null && info.length() > 0) {
            Glide.with(mContext).load(info).apply(RequestOptions.circleCropTransform()).into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }
        info = instance.getImageToDisplay(37);
        if (info != null && info.length() > 0) {
            Glide.with(mContext).load(info).apply(RequestOptions.circleCropTransform()).into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }
        info = instance.getImageToDisplay(38);
        if (info != null && info.length() > 0) {
            Glide.with(mContext).load(info).apply(RequestOptions.circleCropTransform()).into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }
        info = instance.getImageToDisplay(39);
        if (info != null && info.length() > 0) {
            Glide.with(mContext).load(info).apply(RequestOptions.circleCropTransform()).into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a view's height in pixels. The cast requires the view's layout params to be
     * RelativeLayout.LayoutParams; otherwise it throws ClassCastException.
     */
    private void setSingleViewHeight(View v, int height) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
        param.height = (int) height;
        v.setLayoutParams(param);
    }

    /**
     * Binds the day and time spinners. Selecting the first day entry fills the time spinner from
     * the hours array, and any other day uses hours_without_now; a new adapter replaces the old
     * one on each selection.
     */
    private void initSendViews() {
        time = (Spinner) findViewById(R.id.time_spinner);
        sendButton = (TextView) findViewById(R.id.send);
        day = (Spinner) findViewById(R.id.day_spinner);

        day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position != 0) {
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                            R.layout.spinner_view_item, getResources()
                            .getStringArray(R.array.hours_without_now));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    time.setAdapter(adapter);
                } else {
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                            R.layout.spinner_view_item,
                            getResources().getStringArray(R.array.hours));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    time.setAdapter(adapter);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean back() {
        if (isServiceCallVisible) {
            imageManager.deleteAllFiles();
            displayImages();
            serviceCallScrollView.setVisibility(View.GONE);
            serviceCallLinearLayout.setVisibility(View.GONE);
            buttonSend.setVisibility(View.GONE);
            serviceCallTextView.setText(R.string.open_call);
            serviceCallTextView.setTextColor(getResources().getColor(R.color.white2));
            isServiceCallVisible = false;
            mHeaderBackWhiteRelativeLayout.setVisibility(View.GONE);
            mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_round_corner);
            return true;
        }

        return false;
    }

    @Override
    public void setHeaderTitle(String aTitle) {
    }

    ImageView mServiceCallImageView;

    @Override
    public void onClick(View v) {
        isServiceCallVisible = true;
        String price = "";
        switch (v.getId()) {
            case R.id.fuelRunOut:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_fuel_big);
                serviceCallTextView.setText(R.string.fueal_run_out);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);

                mCallType = 100;
                mCallTypeStr = "נגמר לי הדלק";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                fuelTypeLinearLayout.setVisibility(View.VISIBLE);
                // Takes the first entry matching the id with Type 2. If mPriceList is null or
                // nothing matches, price stays empty and the description is blanked. The price is
                // cast to int, so 49.9 shows as 49.
                for (int i = 0; mPriceList != null && i < mPriceList.PriceList.size(); i++) {
                    Price p = mPriceList.PriceList.get(i);
                    if (p.id == 13 && p.Type == 2) {
                        price = getString(R.string.only_gasoline, (int) p.Price);
                        break;
                    }
                }
                descTextView.setText(price);
                picLinearLayout.setVisibility(View.VISIBLE);
                takePicTextView.setText(getString(R.string.pics));
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);
                break;
            case R.id.carNotStart:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_battery_big);
                serviceCallTextView.setText(R.string.car_not_start);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);

                mCallType = 105;
                mCallTypeStr = "רכב לא מניע";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                picLinearLayout.setVisibility(View.VISIBLE);
                fuelTypeLinearLayout.setVisibility(View.VISIBLE);
                for (int i = 0; mPriceList != null && i < mPriceList.PriceList.size(); i++) {
                    Price p = mPriceList.PriceList.get(i);
                    if (p.id == 14 && p.Type == 2) {
                        price = getString(R.string.battery_service_desc, (int) p.Price);
                        break;
                    }
                }
                descTextView.setText(price);
                takePicTextView.setText(getString(R.string.photo_battery));
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);

                break;
            case R.id.roadWheelChange:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_wheel_big);
                serviceCallTextView.setText(R.string.road_wheel_change);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);

                mCallType = 110;
                mCallTypeStr = "החלפת גלגל בדרך";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                picLinearLayout.setVisibility(View.VISIBLE);
                fuelTypeLinearLayout.setVisibility(View.VISIBLE);
                for (int i = 0; mPriceList != null && i < mPriceList.PriceList.size(); i++) {
                    Price p = mPriceList.PriceList.get(i);
                    if (p.id == 15 && p.Type == 2) {
                        price = getString(R.string.wheelchange_service_desc, (int) p.Price);
                        break;
                    }
                }
                descTextView.setText(price);
                takePicTextView.setText(getString(R.string.photo_tyre));
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);

                break;
            case R.id.roadCarStuck:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_towtruck_big);
                serviceCallTextView.setText(R.string.road_car_stuck);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);

                mCallType = 115;
                mCallTypeStr = "רכב תקוע בצד הדרך";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                mStep1serviceCallLinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                fuelTypeLinearLayout.setVisibility(View.VISIBLE);
                for (int i = 0; mPriceList != null && i < mPriceList.PriceList.size(); i++) {
                    Price p = mPriceList.PriceList.get(i);
                    if (p.id == 9 && p.Type == 2) {
                        price = getString(R.string.tow_service_desc, (int) p.Price);
                        break;
                    }
                }
                descTextView.setText(price);
                picLinearLayout.setVisibility(View.VISIBLE);
                takePicTextView.setText(getString(R.string.photo_area));
                // Only the tow case sets the hint that asks for both location and destination.
                serviceCallAddressEditText.setHint(R.string.type_your_location_and_destination_hint);
                break;
        }
    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCallPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    CustomLogger.log("ContentValues", "onRequestPermissionsResult() called");
                    sendServiceCall();
                }
                break;
        }
    }

    /**
     * Requires a non-empty address and otherwise shows a toast and stops. With an address, it
     * hides the keyboard; when isNeedPaying is true it shows the payment overlay and the upload
     * waits for PaymentActivity, else it uploads at once.
     */
    private void sendServiceCall() {
        if (serviceCallAddressEditText.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.fill_location, Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            if (isNeedPaying()) {
                needPaymentReceivedRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                uploadServiceCall();
            }

        }
    }


    /**
     * Shows a non-cancellable progress dialog, then posts the address text, the note, mCallType,
     * mCallTypeStr, the current address and the coordinates to the server. The callback dismisses
     * the dialog and handles the outcome.
     */
    public void uploadServiceCall(){
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is only logged; the request is still sent.
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }


        ServerManager.getInstance().sendServiceCall(serviceCallAddressEditText.getText().toString(), serviceCallNoteEditText.getText().toString(),
                mCallType, mCallTypeStr, getCurrentAddress(), getCurrentLocationLatLong(), new HttpCallback() {

                    @Override
                    public void callback(int httpCode, String callName, String result) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        // On success, it increments the stored user's OpenTicketCount and saves
                        // it, deletes this request's images, hides the send button and shows the
                        // confirmation overlay, whose OK button leaves the screen. Any other code
                        // shows the error dialog and keeps the form, so the user can retry.
                        if (httpCode == 100) {
                            PersonalDetails user = UserManager.getExistingUser();
                            user.OpenTicketCount++;
                            UserManager.storeUser(user);

                            imageManager.deleteAllFiles();
                            buttonSend.setVisibility(View.GONE);
                            serviceCallTextView.setText(R.string.open_call);
                            isServiceCallVisible = true;
                            // A tow request (115) replaces the confirmation text with a
                            // tow-specific message.
                            if (mCallType == 115) {
                                sentSuccessTextView.setText(R.string.ticket_received_tow_message);
                            }
                            callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        } else {
                            displayErrorDialog();
                        }
                    }
                });
    }

    /**
     * Decides from the first Purchase in the stored "initData" whether this call type must be paid
     * for. Tow (115) returns false before any lookup. An empty purchase list, priceListIDs "1", or
     * an ID not matched below returns true. IDs "7", "38" and "8" are free for any type; "5" and
     * "20" make wheel change (110) free, "3" fuel (100), and "4" battery (105). For example, "5"
     * with type 110 returns false, while "5" with type 100 falls through to true.
     */
    private boolean isNeedPaying() {
        if (mCallType == 115) {
            return false;
        }
        List<Purchase> purchase = SharedData.getInstance().getObject("initData", InitResponse.class).Purchase;
        if (purchase.size() > 0) {
            Purchase p = purchase.get(0);
            // Compares as strings, so only the exact text matches: "07" or " 7" does not equal
            // "7".
            if (p.priceListIDs.compareTo(Integer.toString(1)) != 0) {
                //FREE EXTRA FOR ALL ID'S
                if (p.priceListIDs.compareTo(Integer.toString(7)) == 0) {
                    return false;
                } else if (p.priceListIDs.compareTo(Integer.toString(38)) == 0) {
                    return false;
                } else if (p.priceListIDs.compareTo(Integer.toString(8)) == 0) {
                    return false;
                }
                if (p.priceListIDs.compareTo(Integer.toString(5)) == 0 && mCallType == 110) {
                    return false;
                } else if (p.priceListIDs.compareTo(Integer.toString(3)) == 0 && mCallType == 100) {
                    return false;
                } else if (p.priceListIDs.compareTo(Integer.toString(4)) == 0 && mCallType == 105) {
                    return false;
                } else if (p.priceListIDs.compareTo(Integer.toString(20)) == 0 && mCallType == 110) {
                    return false;
                }

            } else {
                return true;
            }

        }
        return true;
    }


    /**
     * Payment details copied from the matched Price by getPricesAndGoPay and passed to
     * PaymentActivity as intent extras.
     */
    String mPaymentName, mPaymentDescription;
    Float mPaymentPrice;
    int mPaymentType;
    String mPaymentId;

    /**
     * Finds the price for mCallType with the same mapping onClick uses: 115 to id 9, 100 to 13,
     * 105 to 14, 110 to 15, each with Type 2. It copies that entry's fields and opens
     * PaymentActivity for a result. For example, type 105 with an entry of id 14, Type 2 and price
     * 60 sends id "14" and price 60. If nothing matches, it shows an alert with a hard-coded
     * message and opens nothing.
     */
    private void getPricesAndGoPay() {
        boolean found = false;
        for (int i = 0; i < mPriceList.PriceList.size(); i++) {
            Price p = mPriceList.PriceList.get(i);
            if (p.id == 9 && p.Type == 2 && mCallType == 115) {
                found = true;
                mPaymentId = Integer.toString(p.id);
                mPaymentName = p.Name;
                mPaymentDescription = p.Description;
                mPaymentPrice = p.Price;
                mPaymentType = p.Type;
                break;
            }
            if (p.id == 13 && p.Type == 2 && mCallType == 100) {
                found = true;
                mPaymentId = Integer.toString(p.id);
                mPaymentName = p.Name;
                mPaymentDescription = p.Description;
                mPaymentPrice = p.Price;
                mPaymentType = p.Type;
                break;
            }
            if (p.id == 14 && p.Type == 2 && mCallType == 105) {
                found = true;
                mPaymentId = Integer.toString(p.id);
                mPaymentName = p.Name;
                mPaymentDescription = p.Description;
                mPaymentPrice = p.Price;
                mPaymentType = p.Type;
                break;
            }
            if (p.id == 15 && p.Type == 2 && mCallType == 110) {
                found = true;
                mPaymentId = Integer.toString(p.id);
                mPaymentName = p.Name;
                mPaymentDescription = p.Description;
                mPaymentPrice = p.Price;
                mPaymentType = p.Type;
                break;
            }
        }

        if (!found) {
            DialogHelper.getInstance().showAlertDialog("מצטערים, ארעה תקלה.\nנא לנסות שוב מאוחר יותר");
        } else {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            // The int price id is sent as text under the "id" key.
            intent.putExtra("id", mPaymentId);
            intent.putExtra("name", mPaymentName);
            intent.putExtra("description", mPaymentDescription);
            intent.putExtra("price", mPaymentPrice);
            intent.putExtra("type", mPaymentType);
            startActivityForResult(intent, PAYMENT_REQUEST_CODE);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            uploadServiceCall();
        }
    }

    /**
     * Uses the address field's window token, so it closes the keyboard for the window that holds
     * the form.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(serviceCallAddressEditText.getWindowToken(), 0);
    }

    private void enableButtons() {
    }

    /**
     * Maps each photo view to its slot key, 36 to 39, and passes the key to
     * createCapturePhotoSelector. displayImages reads back the same keys, so the two mappings must
     * stay in step.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int res = v.getId();

            if (res == R.id.image1) {
                createCapturePhotoSelector(36);
            } else if (res == R.id.image2) {
                createCapturePhotoSelector(37);
            } else if (res == R.id.image3) {
                createCapturePhotoSelector(38);
            } else if (res == R.id.image4) {
                createCapturePhotoSelector(39);
            }
        }
    };
}
