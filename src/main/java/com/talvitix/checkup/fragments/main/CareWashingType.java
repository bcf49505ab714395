/*
 * Shows three wash packages (basic, plus and premium), each with a full price, a discount
 * percentage and a final price. Each time the fragment resumes, it fetches the price list from the
 * server and writes the values into the cards. The nine price fields are shared between the server
 * callback, which fills them, and launchNext, which reads them. onCreateView first puts every card
 * into its unselected style and clears the selection lock. The first tap then highlights one card,
 * locks out further taps and, after a one-second timer, opens screen 29 with the care type, the
 * delivery flag, the package code and that package's three prices.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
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

public class CareWashingType extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout basicRelativeLayout;
    RelativeLayout plusRelativeLayout;
    RelativeLayout premiumRelativeLayout;

    RelativeLayout basicSelectRelativeLayout;
    RelativeLayout plusSelectRelativeLayout;
    RelativeLayout premiumSelectRelativeLayout;

    RelativeLayout basicPriceRelativeLayout;
    RelativeLayout plusPriceRelativeLayout;
    RelativeLayout premiumPriceRelativeLayout;

    TextView basicPriceTextView;
    TextView basicDiscountTextView;
    TextView basicFinalPriceTextView;
    TextView basicDiscountPriceTextView;

    TextView plusPriceTextView;
    TextView plusDiscountTextView;
    TextView plusFinalPriceTextView;
    TextView plusDiscountPriceTextView;

    TextView premiumPriceTextView;
    TextView premiumDiscountTextView;
    TextView premiumFinalPriceTextView;
    TextView premiumDiscountPriceTextView;

    TextView serviceCostTextView;

    /**
     * Taken from the "care_type" argument and forwarded unchanged in launchNext.
     */
    int mCareType;

    /**
     * Taken from the "need_delivery" argument; Bundle.getBoolean yields false if the key is
     * missing. Forwarded unchanged.
     */
    boolean isNeedDelivery;

    Context mContext;

    TextView titleTextView;

    /**
     * Set by the first tap in onClick and cleared only in onCreateView, so only one package can be
     * picked per created view.
     */
    boolean mIsSelected = false;

    /**
     * All nine price fields start at zero and are filled by the getPrices callback. A package
     * tapped before the response arrives is therefore sent on with zeros.
     */
    float basicPrice = 0.0f;
    float basicDiscount = 0.0f;
    float basicFinal = 0.0f;

    float plusPrice = 0.0f;
    float plusDiscount = 0.0f;
    float plusFinal = 0.0f;

    float premiumPrice = 0.0f;
    float premiumDiscount = 0.0f;
    float premiumFinal = 0.0f;

    /**
     * Rebuilt in launchNext as one-element arrays holding the chosen package code and an empty
     * note.
     */
    int[] mAppIdArray;
    String[] mAppNoteArray;

    @Override
    public void setHeaderTitle(String str) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_wash_type, container, false);
        mContext = getActivity();

        Bundle args = getArguments();
        // Assumes the arguments Bundle is present, just as it assumes a care type was supplied.
        mCareType = args.getInt("care_type");
        isNeedDelivery = args.getBoolean("need_delivery");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        basicRelativeLayout = (RelativeLayout) findViewById(R.id.basicRelativeLayout);
        plusRelativeLayout = (RelativeLayout) findViewById(R.id.plusRelativeLayout);
        premiumRelativeLayout = (RelativeLayout) findViewById(R.id.premiumRelativeLayout);
        basicRelativeLayout.setOnClickListener(this);
        plusRelativeLayout.setOnClickListener(this);
        premiumRelativeLayout.setOnClickListener(this);

        basicPriceRelativeLayout = (RelativeLayout) findViewById(R.id.basicPriceRelativeLayout);
        plusPriceRelativeLayout = (RelativeLayout) findViewById(R.id.plusPriceRelativeLayout);
        premiumPriceRelativeLayout = (RelativeLayout) findViewById(R.id.premiumPriceRelativeLayout);

        basicPriceTextView = (TextView) findViewById(R.id.basicPriceTextView);
        basicDiscountPriceTextView = (TextView) findViewById(R.id.basicDiscountPriceTextView);
        basicFinalPriceTextView = (TextView) findViewById(R.id.basicFinalPriceTextView);
        basicDiscountTextView = (TextView) findViewById(R.id.basicDiscountTextView);

        plusPriceTextView = (TextView) findViewById(R.id.plusPriceTextView);
        plusDiscountPriceTextView = (TextView) findViewById(R.id.plusDiscountPriceTextView);
        plusFinalPriceTextView = (TextView) findViewById(R.id.plusFinalPriceTextView);
        plusDiscountTextView = (TextView) findViewById(R.id.plusDiscountTextView);

        premiumPriceTextView = (TextView) findViewById(R.id.premiumPriceTextView);
        premiumDiscountPriceTextView = (TextView) findViewById(R.id.premiumDiscountPriceTextView);
        premiumFinalPriceTextView = (TextView) findViewById(R.id.premiumFinalPriceTextView);
        premiumDiscountTextView = (TextView) findViewById(R.id.premiumDiscountTextView);

        basicSelectRelativeLayout = (RelativeLayout) findViewById(R.id.basicSelectRelativeLayout);
        plusSelectRelativeLayout = (RelativeLayout) findViewById(R.id.plusSelectRelativeLayout);
        premiumSelectRelativeLayout = (RelativeLayout) findViewById(R.id.premiumSelectRelativeLayout);

        // Puts all three cards into the unselected look: select marker hidden, gray stroke and
        // gray price strip, blue7 text. onClick switches the tapped card to blue backgrounds and
        // white2 text.
        basicSelectRelativeLayout.setVisibility(View.GONE);
        basicRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_stroke);
        basicPriceRelativeLayout.setBackgroundResource(R.drawable.gray_bottom_round_corner);
        basicPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        basicDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        basicDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        basicFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));

        plusSelectRelativeLayout.setVisibility(View.GONE);
        plusRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_stroke);
        plusPriceRelativeLayout.setBackgroundResource(R.drawable.gray_bottom_round_corner);
        plusPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        plusDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        plusDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        plusFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));

        premiumSelectRelativeLayout.setVisibility(View.GONE);
        premiumRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_stroke);
        premiumPriceRelativeLayout.setBackgroundResource(R.drawable.gray_bottom_round_corner);
        premiumPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        premiumDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        premiumDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
        premiumFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));

        // Clears the lock so that a recreated view accepts a tap again.
        mIsSelected = false;

        return rootView;
    }

    private void getPrices() {
        // The loading dialog stays up until the callback runs, and the callback hides it before
        // checking the status.
        displayDialog(R.string.loading);
        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int status, String message, String res) {


                hideDialog();
                // Status 100 is treated as success; any other status shows a fixed error dialog
                // and leaves the cards as they were.
                if (status == 100){
                    // Returns early if the fragment has lost its activity, because getString and
                    // the view updates below need an attached fragment; getString throws
                    // IllegalStateException when detached.
                    if (getActivity() == null) {
                        return;
                    }
                    PriceList priceList = SingletonGson.getInstance().fromJson(res, PriceList.class);
                    // Matches each entry by id: 25–27 fill the basic price, discount and final
                    // price; 28–30 fill the same for plus; 31–33 for premium. Other ids are
                    // ignored. If an id is missing, that field keeps its previous value (zero on
                    // the first load). If an id appears twice, the later entry wins.
                    for (int i = 0; i < priceList.PriceList.size(); i++) {
                        if (priceList.PriceList.get(i).id == 25) {
                            basicPrice = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 26) {
                            basicDiscount = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 27) {
                            basicFinal = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 28) {
                            plusPrice = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 29) {
                            plusDiscount = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 30) {
                            plusFinal = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 31) {
                            premiumPrice = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 32) {
                            premiumDiscount = priceList.PriceList.get(i).Price;
                        } else if (priceList.PriceList.get(i).id == 33) {
                            premiumFinal = priceList.PriceList.get(i).Price;
                        }
                    }

                    // The full_price string is formatted with the float and then parsed as HTML,
                    // so markup in that resource is rendered as styling.
                    Spanned sp = Html.fromHtml(getString(R.string.full_price, basicPrice));
                    basicPriceTextView.setText(sp);
                    // The cast truncates the percentage, so 15.9 becomes "15%".
                    basicDiscountPriceTextView.setText((int) basicDiscount + "%");
                    // The final price is formatted as plain text, without HTML parsing.
                    String fn = getString(R.string.final_price, basicFinal);
                    basicFinalPriceTextView.setText(fn);
                    basicDiscountTextView.setText(R.string.discount_price);

                    sp = Html.fromHtml(getString(R.string.full_price, plusPrice));
                    plusPriceTextView.setText(sp);
                    plusDiscountPriceTextView.setText((int) plusDiscount + "%");
                    fn = getString(R.string.final_price, plusFinal);
                    plusFinalPriceTextView.setText(fn);
                    plusDiscountTextView.setText(R.string.discount_price);

                    sp = Html.fromHtml(getString(R.string.full_price, premiumPrice));
                    premiumPriceTextView.setText(sp);
                    premiumDiscountPriceTextView.setText((int) premiumDiscount + "%");
                    fn = getString(R.string.final_price, premiumFinal);
                    premiumFinalPriceTextView.setText(fn);
                    premiumDiscountTextView.setText(R.string.discount_price);
                }
                else {
                    hideDialog();
                    displayErrorDialog("מצטערים, ארעה תקלה. נא לנסות מאוחר יותר");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the next screen fetches the prices again and
        // rewrites all three cards.
        getPrices();
    }

    @Override
    public void onClick(View v) {
        // Ignores every tap after the first until onCreateView runs again, which stops a second
        // package from being highlighted or a second navigation from being started.
        if (mIsSelected) return;
        mIsSelected = true;

        switch (v.getId()) {
            // Each card is highlighted and passes its own code: basic 1601, plus 1602, premium
            // 1603. launchNext uses the same codes to choose which price trio to send.
            case R.id.basicRelativeLayout:
                basicSelectRelativeLayout.setVisibility(View.VISIBLE);
                basicRelativeLayout.setBackgroundResource(R.drawable.blue_round_rect_stroke);
                basicPriceRelativeLayout.setBackgroundResource(R.drawable.blue_bottom_round_rect);
                basicPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                basicDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                basicFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                basicDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.white2));

                launchNext(1601);
                break;
            case R.id.plusRelativeLayout:
                plusSelectRelativeLayout.setVisibility(View.VISIBLE);
                plusRelativeLayout.setBackgroundResource(R.drawable.blue_round_rect_stroke);
                plusPriceRelativeLayout.setBackgroundResource(R.drawable.blue_bottom_round_rect);
                plusPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                plusDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                plusFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                plusDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.white2));

                launchNext(1602);
                break;
            case R.id.premiumRelativeLayout:
                premiumSelectRelativeLayout.setVisibility(View.VISIBLE);
                premiumRelativeLayout.setBackgroundResource(R.drawable.blue_round_rect_stroke);
                premiumPriceRelativeLayout.setBackgroundResource(R.drawable.blue_bottom_round_rect);
                premiumPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                premiumDiscountPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                premiumFinalPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white2));
                premiumDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.white2));

                launchNext(1603);
                break;
        }
    }

    private void launchNext(int resId) {
        // The timer runs for 1000 ms with 500 ms ticks. onTick is empty, so its only effect is
        // onFinish after about one second, which leaves the highlighted card visible before the
        // screen changes.
        CountDownTimer timer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // New arrays are created on each launch, so only the latest choice is sent.
                mAppIdArray = new int[1];
                mAppNoteArray = new String[1];
                mAppIdArray[0] = resId;
                // The note is always an empty string from this screen.
                mAppNoteArray[0] = "";

                Bundle args = new Bundle();
                args.putInt("care_type", mCareType);
                args.putBoolean("need_delivery", isNeedDelivery);
                args.putIntArray("app_id_array", mAppIdArray);
                args.putStringArray("app_note_array", mAppNoteArray);

                // Picks the price trio by package code. A code outside 1601–1603 would add none of
                // the wash price keys.
                switch (resId) {
                    case 1601:
                        args.putFloat("wash_full_price", basicPrice);
                        args.putFloat("wash_discount_perc", basicDiscount);
                        args.putFloat("wash_final_price", basicFinal);
                        break;
                    case 1602:
                        args.putFloat("wash_full_price", plusPrice);
                        args.putFloat("wash_discount_perc", plusDiscount);
                        args.putFloat("wash_final_price", plusFinal);
                        break;
                    case 1603:
                        args.putFloat("wash_full_price", premiumPrice);
                        args.putFloat("wash_discount_perc", premiumDiscount);
                        args.putFloat("wash_final_price", premiumFinal);
                        break;
                }

                // Opens screen 29 with the Bundle built above.
                displayFragment(29, args);
            }
        };
        timer.start();
    }
}
