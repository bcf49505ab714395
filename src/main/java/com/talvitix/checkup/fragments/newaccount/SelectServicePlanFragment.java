/*
 * Lets the user pick any mix of five add-on services and builds a running monthly total, then
 * either opens PaymentActivity with the chosen services or requests a package update through
 * ServerManager. onCreateView reads every price, id, name and the plan flag from the fragment
 * arguments and binds the views. When an existing plan is flagged, it then calls updatePlan to
 * pre-select the services found in the cached init data. The five boolean flags, the visibility of
 * each "Selected" marker and mTotalAmount form one shared state. updatePlan and onClick always
 * change these three together, and LaunchPayment reads them to build the payment request.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Purchase;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;

import java.util.List;

public class SelectServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {
    /**
     * Static, so it is shared by every instance. It is set in onCreateView and cleared in
     * onDestroyView only while it still points at this fragment's activity, so a newer instance's
     * value is not wiped.
     */
    static Activity mActivity;
    Context mContext;

    /**
     * Marker layouts whose visibility mirrors the matching mIs* flag. They are changed only by
     * updatePlan and onClick, and their initial visibility comes from the layout.
     */
    RelativeLayout batterySelectedRelativeLayout;
    RelativeLayout fixTyreSelectedRelativeLayout;
    RelativeLayout fuelSelectedRelativeLayout;
    RelativeLayout changeWheelSelectedRelativeLayout;
    RelativeLayout winterCheckSelectedRelativeLayout;
    RelativeLayout joinSelectRelativeLayout;
    LinearLayout joinSelectLinearLayout;
    RelativeLayout backRelativeLayout;
    RelativeLayout receivedOkRelativeLayout;
    RelativeLayout callReceivedRelativeLayout;

    TextView selectTotalPriceTextView;
    TextView tyreFixPriceTextView;
    TextView fuelPriceTextView;
    TextView batteryPriceTextView;
    TextView tyreChangePriceTextView;
    TextView winterCheckPriceTextView;
    TextView joinHeaderTextView;
    TextView joinTextView;

    /**
     * Tapping one of these rows toggles its service. Tapping one of the question icons below opens
     * the shared description panel instead.
     */
    RelativeLayout batteryPriceRelativeLayout;
    RelativeLayout fixTyreRelativeLayout;
    RelativeLayout fuelSupplyRelativeLayout;
    RelativeLayout changeWheelRelativeLayout;
    RelativeLayout winterCheckRelativeLayout;
    FontAwesomeTextView batteryQuestionTextView;
    FontAwesomeTextView tireQuestionTextView;
    FontAwesomeTextView fuelQuestionTextView;
    FontAwesomeTextView tireChangeQuestionTextView;
    FontAwesomeTextView winterQuestionTextView;
    RelativeLayout questionRelativeLayout;
    RelativeLayout questionOkRelativeLayout;
    TextView questionTextView;

    /**
     * Monthly prices taken from the arguments. A missing key leaves 0, because Bundle.getFloat
     * returns 0 by default. Prices are shown truncated to whole numbers.
     */
    float tire_fix_price = 0;
    float fuel_supply_price = 0;
    float battery_replace_price = 0;
    float wheel_change_price = 0;
    float winter_check_price = 0;
    /**
     * Per-service id and name read from the arguments. LaunchPayment joins the ids and names of
     * the selected services into the extras it sends to PaymentActivity.
     */
    String id_tyre;
    String name_tire;
    String desc_tire;
    String id_fuel;
    String name_fuel;
    String desc_fuel;
    String id_battery;
    String name_battery;
    String desc_battery;
    String id_wheel;
    String name_wheel;
    String desc_wheel;
    String id_winter;
    String name_winter;
    String desc_winter;
    /**
     * Read from the "Type" argument and forwarded unchanged to PaymentActivity.
     */
    int type;

    /**
     * Each flag is true exactly when its marker is visible and its price is included in
     * mTotalAmount.
     */
    boolean mIsBattery=false;
    boolean mIsFixTyre =false;
    boolean mIsFuelSupply=false;
    boolean mIsChangeWheel=false;
    boolean mIsWinterCheck=false;

    /**
     * When true, the join buttons request a package update instead of opening the payment screen,
     * and the screen starts with the already-purchased services selected.
     */
    boolean mIsHavePaymentPlan=false;

    /**
     * Sum of the prices of the selected services, kept up to date incrementally. It is displayed
     * with an (int) cast that truncates, so 19.99 + 9.5 = 29.49 shows as 29, but the untruncated
     * float is what gets sent as the price extra.
     */
    float mTotalAmount =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_plan, container, false);

        mContext = getActivity();
        mActivity = getActivity();

        // The fragment must be created with an arguments Bundle, because each read here calls
        // getArguments() directly.
        tire_fix_price = getArguments().getFloat("tire_fix_price");
        fuel_supply_price = getArguments().getFloat("fuel_supply_price");
        battery_replace_price = getArguments().getFloat("battery_replace_price");
        wheel_change_price = getArguments().getFloat("wheel_change_price");
        winter_check_price = getArguments().getFloat("winter_check_price");

        // The argument keys do not all match the field names. "name_tyre" goes into name_tire, and
        // each "description_*" key goes into a desc_* field.
        id_tyre= getArguments().getString("id_tyre");
        name_tire= getArguments().getString("name_tyre");
        desc_tire= getArguments().getString("description_tyre");

        id_fuel= getArguments().getString("id_fuel");
        name_fuel= getArguments().getString("name_fuel");
        desc_fuel= getArguments().getString("description_fuel");

        id_battery= getArguments().getString("id_battery");
        name_battery= getArguments().getString("name_battery");
        desc_battery= getArguments().getString("description_battery");

        id_wheel= getArguments().getString("id_wheel");
        name_wheel= getArguments().getString("name_wheel");
        desc_wheel= getArguments().getString("description_wheel");

        id_winter= getArguments().getString("id_winter");
        name_winter= getArguments().getString("name_winter");
        desc_winter= getArguments().getString("description_winter");
        type= getArguments().getInt("Type");

        mIsHavePaymentPlan =  getArguments().getBoolean("IsHavePaymentPlan");

        tyreFixPriceTextView = (TextView) findViewById(R.id.tyreFixPriceTextView);
        fuelPriceTextView = (TextView) findViewById(R.id.fuelPriceTextView);
        batteryPriceTextView = (TextView) findViewById(R.id.batteryPriceTextView);
        tyreChangePriceTextView = (TextView) findViewById(R.id.tyreChangePriceTextView);
        winterCheckPriceTextView = (TextView) findViewById(R.id.winterCheckPriceTextView);
        selectTotalPriceTextView= (TextView) findViewById(R.id.selectTotalPriceTextView);
        // Nothing is selected yet, so the total starts at 0. If the plan flag is set, updatePlan
        // rewrites this text.
        selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));

        tyreFixPriceTextView.setText(String.valueOf((int)tire_fix_price)+" "+getString(R.string.month_price));
        fuelPriceTextView.setText(String.valueOf((int)fuel_supply_price)+" "+getString(R.string.month_price));
        batteryPriceTextView.setText(String.valueOf((int)battery_replace_price)+" "+getString(R.string.month_price));
        tyreChangePriceTextView.setText(String.valueOf((int)wheel_change_price)+" "+getString(R.string.month_price));
        winterCheckPriceTextView.setText(String.valueOf((int)winter_check_price)+" "+getString(R.string.month_price));

        batteryPriceRelativeLayout = (RelativeLayout) findViewById(R.id.batteryPriceRelativeLayout);
        fixTyreRelativeLayout = (RelativeLayout) findViewById(R.id.fixTyreRelativeLayout);
        fuelSupplyRelativeLayout= (RelativeLayout) findViewById(R.id.fuelSupplyRelativeLayout);
        changeWheelRelativeLayout = (RelativeLayout) findViewById(R.id.changeWheelRelativeLayout);
        winterCheckRelativeLayout = (RelativeLayout) findViewById(R.id.winterCheckRelativeLayout);
        // All five rows share this fragment's onClick, which dispatches on the view id.
        batteryPriceRelativeLayout.setOnClickListener(this);
        fixTyreRelativeLayout.setOnClickListener(this);
        fuelSupplyRelativeLayout.setOnClickListener(this);
        changeWheelRelativeLayout.setOnClickListener(this);
        winterCheckRelativeLayout.setOnClickListener(this);

        batteryQuestionTextView = (FontAwesomeTextView)findViewById(R.id.batteryQuestionTextView);
        tireQuestionTextView = (FontAwesomeTextView)findViewById(R.id.tireQuestionTextView);
        fuelQuestionTextView = (FontAwesomeTextView)findViewById(R.id.fuelQuestionTextView);
        tireChangeQuestionTextView= (FontAwesomeTextView)findViewById(R.id.tireChangeQuestionTextView);
        winterQuestionTextView = (FontAwesomeTextView)findViewById(R.id.winterQuestionTextView);
        // Every question icon opens the same overlay, questionRelativeLayout, with different text.
        // The OK button registered below hides it again.
        batteryQuestionTextView.setOnClickListener(this);
        tireQuestionTextView.setOnClickListener(this);
        fuelQuestionTextView.setOnClickListener(this);
        tireChangeQuestionTextView.setOnClickListener(this);
        winterQuestionTextView.setOnClickListener(this);

        questionRelativeLayout = (RelativeLayout)findViewById(R.id.questionRelativeLayout);
        questionOkRelativeLayout = (RelativeLayout)findViewById(R.id.questionOkRelativeLayout);
        questionTextView = (TextView)findViewById(R.id.questionTextView);
        questionOkRelativeLayout.setOnClickListener(this);

        batterySelectedRelativeLayout = (RelativeLayout) findViewById(R.id.batterySelectedRelativeLayout);
        fixTyreSelectedRelativeLayout= (RelativeLayout) findViewById(R.id.fixTyreSelectedRelativeLayout);
        fuelSelectedRelativeLayout= (RelativeLayout)findViewById(R.id.fuelSelectedRelativeLayout);
        changeWheelSelectedRelativeLayout= (RelativeLayout)findViewById(R.id.changeWheelSelectedRelativeLayout);
        winterCheckSelectedRelativeLayout= (RelativeLayout) findViewById(R.id.winterCheckSelectedRelativeLayout);

        backRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment from the activity's back stack instead of finishing
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Both join views trigger the same LaunchPayment action.
        joinSelectRelativeLayout= (RelativeLayout) findViewById(R.id.joinSelectRelativeLayout);
        joinSelectRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchPayment();
            }
        });
        joinSelectLinearLayout= (LinearLayout) findViewById(R.id.joinSelectLinearLayout);
        joinSelectLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchPayment();
            }
        });

        // The call-received panel is made visible only after a successful package update. Its OK
        // button finishes the whole host activity.
        callReceivedRelativeLayout= (RelativeLayout)findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout= (RelativeLayout)findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // updatePlan writes to the marker layouts and the total label and uses the prices. It must
        // therefore run after the arguments are read and those views are bound above. The header
        // and body both receive the same upgrade string.
        if(mIsHavePaymentPlan) {
            updatePlan();
            joinHeaderTextView = (TextView)findViewById(R.id.joinHeaderTextView);
            joinTextView = (TextView)findViewById(R.id.joinTextView);
            if(mIsHavePaymentPlan) {
                joinHeaderTextView.setText(R.string.want_upgrade);
                joinTextView.setText(R.string.want_upgrade);
            }
        }
        return rootView;
    }

    // Pre-selects the services the user already has in the stored purchase list
    private void updatePlan(){
        // Loads the InitResponse stored under "initData" and walks its purchase list. Each
        // priceListIDs value is compared as a string with "2" to "6": 2 is tyre fix, 3 is fuel, 4
        // is battery, 5 is wheel change and 6 is winter check. Any other value, for example "1",
        // selects nothing. Example: purchases "2" and "4" with prices 10 and 25 mark tyre fix and
        // battery and show a total of 35. Because these flags start true, tapping such a row later
        // deselects it and subtracts its price.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        List<Purchase> purchase = initResponse.Purchase;
        for(int i=0;i<purchase.size();i++){
            Purchase pur = purchase.get(i);
            if(pur.priceListIDs.compareTo(Integer.toString(2))==0){
                fixTyreSelectedRelativeLayout.setVisibility(View.VISIBLE);
                mTotalAmount = mTotalAmount + tire_fix_price;
                mIsFixTyre = true;
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }else if(pur.priceListIDs.compareTo(Integer.toString(3))==0){
                fuelSelectedRelativeLayout.setVisibility(View.VISIBLE);
                mTotalAmount = mTotalAmount + fuel_supply_price;
                mIsFuelSupply = true;
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }else if(pur.priceListIDs.compareTo(Integer.toString(4))==0){
                batterySelectedRelativeLayout.setVisibility(View.VISIBLE);
                mTotalAmount = mTotalAmount + battery_replace_price;
                mIsBattery = true;
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }else if(pur.priceListIDs.compareTo(Integer.toString(5))==0){
                changeWheelSelectedRelativeLayout.setVisibility(View.VISIBLE);
                mTotalAmount = mTotalAmount + wheel_change_price;
                mIsChangeWheel = true;
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }else if(pur.priceListIDs.compareTo(Integer.toString(6))==0){
                winterCheckSelectedRelativeLayout.setVisibility(View.VISIBLE);
                mTotalAmount = mTotalAmount + winter_check_price;
                mIsWinterCheck = true;
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
        }
    }
    /**
     * Handles both join buttons. With an existing plan, it only calls updatePackage and ignores
     * the current selection. Otherwise it needs at least one selected service, builds the id and
     * name lists, starts PaymentActivity and finishes the host activity.
     */
    private void LaunchPayment(){
        if(mIsHavePaymentPlan){
            // The loading dialog stays up until the callback runs, which hides it before checking
            // the result.
            displayDialog(R.string.loading);
            ServerManager.getInstance().updatePackage(new HttpCallback() {
                @Override
                public void callback(int err, String msg, String data) {
                    hideDialog();
                    // Only result code 100 shows the call-received panel. Any other code shows the
                    // error dialog.
                    if (err == 100) {
                        // Any exception thrown while showing the panel is caught and discarded, so
                        // the callback still returns normally.
                        try {
                            callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    } else {
                        displayErrorDialog();
                    }
                }
            });
        }else {
            // With no service selected, only a toast is shown and nothing is sent.
            if (mIsBattery || mIsFixTyre || mIsFuelSupply || mIsChangeWheel || mIsWinterCheck) {

                // Services are appended in a fixed order regardless of tap order: battery, tyre,
                // fuel, wheel, then winter. A separator is added only once the string is
                // non-empty. Ids are joined by "," and names by " ,". Example: battery and fuel
                // give the ids "idB,idF" and the names "nameB ,nameF".
                String services_id = "";
                String services_names = "";

                if (mIsBattery) {
                    services_id = services_id + id_battery;
                    services_names = services_names + name_battery;
                }
                if (mIsFixTyre) {
                    if (services_id.length() > 0)
                        services_id = services_id + ",";

                    services_id = services_id + id_tyre;
                    if (services_names.length() > 0)
                        services_names = services_names + " ,";
                    services_names = services_names + name_tire;
                }
                if (mIsFuelSupply) {
                    if (services_id.length() > 0)
                        services_id = services_id + ",";

                    services_id = services_id + id_fuel;
                    if (services_names.length() > 0)
                        services_names = services_names + " ,";
                    services_names = services_names + name_fuel;
                }
                if (mIsChangeWheel) {
                    if (services_id.length() > 0)
                        services_id = services_id + ",";

                    services_id = services_id + id_wheel;
                    if (services_names.length() > 0)
                        services_names = services_names + " ,";
                    services_names = services_names + name_wheel;
                }
                if (mIsWinterCheck) {
                    if (services_id.length() > 0)
                        services_id = services_id + ",";

                    services_id = services_id + id_winter;
                    if (services_names.length() > 0)
                        services_names = services_names + " ,";
                    services_names = services_names + name_winter;
                }

                Intent startPaymentActivity = null;
                startPaymentActivity = new Intent(getActivity(), PaymentActivity.class);
                // The description extra is always empty. The price extra is the float total, not
                // the truncated value shown on screen.
                startPaymentActivity.putExtra("id", services_id);
                startPaymentActivity.putExtra("name", services_names);
                startPaymentActivity.putExtra("description", "");
                startPaymentActivity.putExtra("price", mTotalAmount);
                startPaymentActivity.putExtra("type", type);
                startActivity(startPaymentActivity);
                // Finishing the host activity keeps this selection screen from remaining beneath
                // the payment screen.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.select_one_option, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The static reference is cleared only if it still belongs to this fragment's activity. This
     * prevents a newer instance's value from being erased.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String titleId) {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    /**
     * Each service case flips its flag, shows or hides its marker, adds or subtracts its price and
     * relabels the total in one step, so the three stay consistent. Example: battery 20 and fuel
     * 15. Tapping battery gives 20, then fuel gives 35, then battery again gives 15. Question
     * cases load a description into the shared overlay and show it, and the OK case hides it.
     * Clicks on any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batteryPriceRelativeLayout:{
                if(mIsBattery){
                    batterySelectedRelativeLayout.setVisibility(View.GONE);
                    mTotalAmount = mTotalAmount - battery_replace_price;
                    mIsBattery = false;
                }else{
                    batterySelectedRelativeLayout.setVisibility(View.VISIBLE);
                    mTotalAmount = mTotalAmount + battery_replace_price;
                    mIsBattery = true;
                }
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
            break;
            case R.id.fixTyreRelativeLayout:
            {
                if(mIsFixTyre){
                    fixTyreSelectedRelativeLayout.setVisibility(View.GONE);
                    mTotalAmount = mTotalAmount - tire_fix_price;
                    mIsFixTyre = false;
                }else{
                    fixTyreSelectedRelativeLayout.setVisibility(View.VISIBLE);
                    mTotalAmount = mTotalAmount + tire_fix_price;
                    mIsFixTyre = true;
                }
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
            break;
            case R.id.fuelSupplyRelativeLayout:
            {
                if(mIsFuelSupply){
                    fuelSelectedRelativeLayout.setVisibility(View.GONE);
                    mTotalAmount = mTotalAmount - fuel_supply_price;
                    mIsFuelSupply = false;
                }else{
                    fuelSelectedRelativeLayout.setVisibility(View.VISIBLE);
                    mTotalAmount = mTotalAmount + fuel_supply_price;
                    mIsFuelSupply = true;
                }
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
            break;
            case R.id.changeWheelRelativeLayout:
            {
                if(mIsChangeWheel){
                    changeWheelSelectedRelativeLayout.setVisibility(View.GONE);
                    mTotalAmount = mTotalAmount - wheel_change_price;
                    mIsChangeWheel = false;
                }else{
                    changeWheelSelectedRelativeLayout.setVisibility(View.VISIBLE);
                    mTotalAmount = mTotalAmount + wheel_change_price;
                    mIsChangeWheel = true;
                }
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
            break;
            case R.id.winterCheckRelativeLayout:
            {
                if(mIsWinterCheck){
                    winterCheckSelectedRelativeLayout.setVisibility(View.GONE);
                    mTotalAmount = mTotalAmount - winter_check_price;
                    mIsWinterCheck = false;
                }else{
                    winterCheckSelectedRelativeLayout.setVisibility(View.VISIBLE);
                    mTotalAmount = mTotalAmount + winter_check_price;
                    mIsWinterCheck = true;
                }
                selectTotalPriceTextView.setText(String.valueOf((int)mTotalAmount)+" "+getString(R.string.month_price));
            }
            break;
            case R.id.batteryQuestionTextView:
            {
                questionTextView.setText(R.string.battery_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tireQuestionTextView:
            {
                questionTextView.setText(R.string.tire_fix_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.fuelQuestionTextView:
            {
                questionTextView.setText(R.string.fuel_supply_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tireChangeQuestionTextView:
            {
                questionTextView.setText(R.string.tire_replace_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.winterQuestionTextView:
            {
                questionTextView.setText(R.string.winter_check_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.questionOkRelativeLayout:
            {
                questionRelativeLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void refreshImages() {

    }
}
