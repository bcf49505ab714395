/*
 * Reads the care type and comment from its arguments, wires the back row and the two choice rows,
 * then requests the server price list and fills the cost line from it. For care type 165 the title
 * text changes and the self delivery row is hidden, so only the delivery row stays tappable. A tap
 * on either row packs the care type, the comment and the delivery flag into a new bundle and opens
 * screen 29 for delivery or screen 50 for self delivery.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.PriceList;
import com.talvitix.checkup.utils.SingletonGson;

/**
 * Screen where the user chooses delivery or self delivery for the care type in the "care_type"
 * argument. It forwards that type, the "other_comment" and the choice to the next screen.
 */
public class CareDelivery extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout needDeliveryRelativeLayout;
    RelativeLayout selfDeliveryRelativeLayout;

    int mCareType;
    String mOtherComment;
    TextView titleTextView;

    TextView serviceCostTextView;

    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_delivery, container, false);
        mContext = getActivity();

        // getArguments() must be non-null here; a missing "care_type" reads as 0, which matches
        // none of the price cases below, and a missing comment is forwarded as null.
        mCareType = getArguments().getInt("care_type");
        mOtherComment = getArguments().getString("other_comment");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen off the back stack without handing any result back.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        needDeliveryRelativeLayout = (RelativeLayout) findViewById(R.id.needDeliveryRelativeLayout);
        needDeliveryRelativeLayout.setOnClickListener(this);

        selfDeliveryRelativeLayout = (RelativeLayout) findViewById(R.id.selfDeliveryRelativeLayout);
        selfDeliveryRelativeLayout.setOnClickListener(this);

        serviceCostTextView = (TextView) findViewById(R.id.serviceCostTextView);
        // Care type 165 has no self delivery choice, so its row is set to GONE, which also frees
        // its space in the layout.
        if (mCareType == 165) {
            titleTextView = (TextView) findViewById(R.id.titleTextView);
            titleTextView.setText(R.string.should_we_take_for_test);
            selfDeliveryRelativeLayout.setVisibility(View.GONE);
        }

        getPrices();


        return rootView;
    }

    private void getPrices() {

        // The loading dialog is closed at the top of the callback, on success and error alike.
        displayDialog(R.string.loading);

        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int code, String message, String response) {

                hideDialog();
                if (code == 100) {
                    // The reply can arrive after the fragment has been detached, when getString
                    // would throw, so the result is dropped instead.
                    if (getActivity() == null) {
                        return;
                    }
                    PriceList priceList = SingletonGson.getInstance().fromJson(response, PriceList.class);

                    // Only the first entry that matches a pair is used: price id 11 with care type
                    // 165, or price id 10 with care type 175 or 170, each with its own text. Any
                    // other care type leaves the cost line as the layout set it. The (int) cast
                    // drops any fraction, so a price of 149.9 shows as 149.
                    for(int i=0; i< priceList.PriceList.size(); i++) {
                        if (priceList.PriceList.get(i).id == 11 && mCareType == 165) {

                            String textThat = getString(R.string.we_have_test_service, ((int) priceList.PriceList.get(i).Price));
                            serviceCostTextView.setText(textThat);
                            break;
                        } else if (priceList.PriceList.get(i).id == 10 && mCareType == 175) {
                            String textThat = getString(R.string.winter_check_delivery, ((int) priceList.PriceList.get(i).Price));
                            serviceCostTextView.setText(textThat);

                            break;
                        } else if (priceList.PriceList.get(i).id == 10 && mCareType == 170) {

                            String textThat = getString(R.string.we_have_delivery_service, ((int) priceList.PriceList.get(i).Price));
                            serviceCostTextView.setText(textThat);

                            break;
                        }
                    }


                } else {
                   hideDialog();
                    // Any code other than 100 shows a fixed error message and leaves the cost line
                    // unchanged.
                    displayErrorDialog("מצטערים, ארעה תקלה. נא לנסות מאוחר יותר");
                }
            }
        });
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onClick(View view) {

        // Stays false for the self delivery row, whose case is entered directly; taps from any
        // other view match no case and do nothing.
        boolean needDelivery = false;
        switch (view.getId()) {
            case R.id.needDeliveryRelativeLayout:
                needDelivery = true;
                // falls through to open the next screen
            case R.id.selfDeliveryRelativeLayout:

                Bundle bundle = new Bundle();
                bundle.putInt("care_type", mCareType);
                bundle.putBoolean("need_delivery", needDelivery);
                bundle.putString("other_comment", mOtherComment);


                // Both targets get the same three keys; only need_delivery and the screen number
                // differ.
                if (needDelivery) {
                    displayFragment(29, bundle);
                } else {
                    displayFragment(50, bundle);
                }

                break;
        }
    }
}
