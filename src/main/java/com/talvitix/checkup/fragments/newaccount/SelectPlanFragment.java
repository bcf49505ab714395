/*
 * Shows a screen of service-plan tiles, marks the plan the user already holds, loads prices from
 * the server and opens a detail screen for the tapped tile. onCreateView wires views and
 * listeners, reads the cached initData object to find the current purchase, and then starts
 * getPrices. The price list arrives asynchronously into mPriceList, which the click handlers read
 * later. mIsHavePaymentPlan is set while marking the current plan and is passed in every bundle
 * sent onward to displayFragment. The next button does not advance; it dials a call-center number
 * chosen by weekday and hour from the default car's record.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.Price;
import com.talvitix.checkup.models.PriceList;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Purchase;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.utils.SingletonGson;

import java.util.Calendar;
import java.util.List;

public class SelectPlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {
    Context mContext;
    /**
     * Static, so one value is shared by every instance of this fragment; onDestroyView clears it
     * only under a condition.
     */
    static Activity mActivity;
    /**
     * Purchases from the cached initData; only the size and the first element are read when
     * marking the current plan.
     */
    List<Purchase> PurchaseArray;
    /**
     * Read from the IsUpdatedPlan argument; it decides whether the back button finishes the
     * activity or pops the fragment back stack.
     */
    boolean mIsUpdatePlan = false;
    RelativeLayout backRelativeLayout;
    RelativeLayout nextRelativeLayout;

    TextView goldTextView;
    TextView platinumTextView;
    TextView tyreFixTextView;
    TextView avisPremiumTextView;

    RelativeLayout starterRelativeLayout;
    RelativeLayout selectRelativeLayout;
    RelativeLayout goldRelativeLayout;
    RelativeLayout platinumRelativeLayout;
    RelativeLayout tyreFixRelativeLayout;
    RelativeLayout tyreDealRelativeLayout;
    RelativeLayout avisPremiumRelativeLayout;
    LinearLayout stepsLinearLayout;
    /**
     * Null until a getPrices callback succeeds; onClick treats null as prices not loaded yet and
     * refetches instead of opening a screen.
     */
    private PriceList mPriceList;
    /**
     * Becomes true when the first purchase matches a paid price list id (2 to 8, 20 or 38); id 1
     * or any other id leaves it false.
     */
    boolean mIsHavePaymentPlan = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_service_plan, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle or this line throws.
        mIsUpdatePlan = getArguments().getBoolean("IsUpdatedPlan", false);
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In update mode back closes the whole activity; in the new-account flow it pops
                // one fragment off the back stack.
                if (mIsUpdatePlan)
                {
                    getActivity().finish();
                }
                else
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        nextRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialCallCenter();
            }
        });

        goldTextView = (TextView) findViewById(R.id.goldTextView);
        platinumTextView = (TextView) findViewById(R.id.platinumTextView);
        tyreFixTextView = (TextView) findViewById(R.id.tyreFixTextView);
        avisPremiumTextView = (TextView) findViewById(R.id.avisPremiumTextView);
        starterRelativeLayout = (RelativeLayout) findViewById(R.id.starterRelativeLayout);
        selectRelativeLayout = (RelativeLayout) findViewById(R.id.selectRelativeLayout);
        goldRelativeLayout = (RelativeLayout) findViewById(R.id.goldRelativeLayout);
        platinumRelativeLayout = (RelativeLayout) findViewById(R.id.platinumRelativeLayout);
        tyreFixRelativeLayout = (RelativeLayout) findViewById(R.id.tyreFixRelativeLayout);
        tyreDealRelativeLayout = (RelativeLayout) findViewById(R.id.tyreDealRelativeLayout);
        avisPremiumRelativeLayout = (RelativeLayout) findViewById(R.id.avisPremiumRelativeLayout);
        starterRelativeLayout.setOnClickListener(this);
        selectRelativeLayout.setOnClickListener(this);
        goldRelativeLayout.setOnClickListener(this);
        platinumRelativeLayout.setOnClickListener(this);
        tyreFixRelativeLayout.setOnClickListener(this);
        tyreDealRelativeLayout.setOnClickListener(this);
        avisPremiumRelativeLayout.setOnClickListener(this);
        stepsLinearLayout = (LinearLayout) findViewById(R.id.stepsLinearLayout);
        // Assumes the cached init response exists and its Purchase list is non-null, since size()
        // is called on it directly.
        InitResponse currentUser = (InitResponse) SharedData.getInstance().getObject("initData", InitResponse.class);
        PurchaseArray = currentUser.Purchase;
        // With no purchases the starter tile is marked as current; otherwise UpdateServicePlan
        // chooses the tile.
        if(PurchaseArray.size() > 0) {
            UpdateServicePlan();
        }
        else
        {
            ((RelativeLayout) findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
        }
        // Prices are requested on every view creation, after the current plan is marked, and fill
        // the price labels when they arrive.
        getPrices();
        return rootView;
    }

    /**
     * Marks the tile of the user's current plan using only the first purchase, whose priceListIDs
     * string is compared exactly against Integer.toString of each id, so a value such as "07"
     * matches nothing and falls to the starter tile. For example, "7" marks gold and sets the
     * flag, while "2" marks tyreFix when it is the only purchase and select when there are more.
     * Ids 3 to 6 always mark the select tile.
     */
    private void UpdateServicePlan()
    {
        //go over purchase and mark the current plan of user
        if(PurchaseArray.size() > 0) {
            Purchase Purchase_ = PurchaseArray.get(0);
            if(Purchase_.priceListIDs.compareTo(Integer.toString(1)) == 0) {
                ((RelativeLayout) findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else if(Purchase_.priceListIDs.compareTo(Integer.toString(7)) == 0) {
                mIsHavePaymentPlan = true;
                ((RelativeLayout) findViewById(R.id.goldCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else if(Purchase_.priceListIDs.compareTo(Integer.toString(8)) == 0) {
                mIsHavePaymentPlan = true;
                ((RelativeLayout) findViewById(R.id.platinumCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else if(Purchase_.priceListIDs.compareTo(Integer.toString(20)) == 0) {
                mIsHavePaymentPlan = true;
                    ((RelativeLayout) findViewById(R.id.tyreDealCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else if(Purchase_.priceListIDs.compareTo(Integer.toString(38)) == 0) {
                mIsHavePaymentPlan = true;
                ((RelativeLayout) findViewById(R.id.avisPremiumCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else if(Purchase_.priceListIDs.compareTo(Integer.toString(2)) == 0 ||
                    Purchase_.priceListIDs.compareTo(Integer.toString(3)) == 0 ||
                    Purchase_.priceListIDs.compareTo(Integer.toString(4)) == 0 ||
                    Purchase_.priceListIDs.compareTo(Integer.toString(5)) == 0 ||
                    Purchase_.priceListIDs.compareTo(Integer.toString(6)) == 0)
            {
                mIsHavePaymentPlan = true;
                if(Purchase_.priceListIDs.compareTo(Integer.toString(2)) == 0) {
                    // size() - 1 == 0 means exactly one purchase, so id 2 alone marks the tyreFix
                    // tile, while id 2 followed by other purchases marks the select tile.
                    if ((PurchaseArray.size() - 1) == 0)
                        ((RelativeLayout) findViewById(R.id.tyreFixCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                    else
                        ((RelativeLayout) findViewById(R.id.selectCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                }
                else
                    ((RelativeLayout) findViewById(R.id.selectCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
            else
            {
                ((RelativeLayout) findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
            }
        }
        // Fallback so a user without a paid plan has the starter tile marked; for id 1 or an
        // unknown id this re-applies the background already set above.
        if(mIsHavePaymentPlan == false)
            ((RelativeLayout)findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
    }

    @Override
    public void setHeaderTitle(String str) {

    }

    @Override
    public void refreshImages() {

    }

    @Override
    public void onFocusChanged(boolean b) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static reference is cleared only when it still points at this fragment's activity,
        // so a newer instance that already stored its own activity keeps it.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Dispatches plan tiles by view id. IDs not listed here do nothing. A tile that needs the
     * prices asks for them again while none have arrived.
     */
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // Starter and the avisPremium tile send only the plan flag and so open without prices; any
      // other tap while mPriceList is null starts a fresh fetch, and the user has to tap again
      // once it loads.
      if(mPriceList == null && id != R.id.starterRelativeLayout && id != R.id.avisPremiumRelativeLayout) {
          getPrices();
      }
      else if(id == R.id.starterRelativeLayout) {
          launchStarter();
      }
      else if(id == R.id.selectRelativeLayout) {
          launchSelect();
      }
      else if(id == R.id.goldRelativeLayout) {
          launchGold();
      }
      else if(id == R.id.platinumRelativeLayout) {
          launchPlatinum();
      }
      else if(id == R.id.tyreFixRelativeLayout) {
          launchTyreFix();
      }
      else if(id == R.id.tyreDealRelativeLayout) {
          launchTyreDeal();
      }
      else if(id == R.id.avisPremiumRelativeLayout) {
          launchAvisPremium();
      }

    }

    /**
     * Needs no prices; passes only the plan flag to displayFragment(44).
     */
    private void launchStarter()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(44, bundle);
    }

    /**
     * Collects price, name and description of the Type 1 entries with ids 2 to 6 in one pass and
     * sends them, with those ids as strings, to displayFragment(45). There is no break, so a later
     * matching entry overwrites an earlier one. An id absent from the list leaves price 0 and
     * empty strings; a list holding only ids 2 and 3 sends battery_replace_price as 0. The type
     * key here is "Type", while the single-plan launchers use "type".
     */
    private void launchSelect()
    {
        float price_tyre=0,price_fuel=0,price_battery=0,price_wheel=0,price_winter=0;
        String name_tyre="",description_tyre="",name_fuel="",description_fuel="",name_battery="",description_battery="",name_wheel="",description_wheel="",name_winter="",description_winter="";
        for(int i=0;i<mPriceList.PriceList.size();i++)
        {
            Price Price_ = mPriceList.PriceList.get(i);
            if(Price_.id == 2 && Price_.Type == 1) {
                price_tyre = Price_.Price;
                name_tyre = Price_.Name;
                description_tyre = Price_.Description;
            }
            else if(Price_.id == 3 && Price_.Type == 1) {
                price_fuel = Price_.Price;
                name_fuel = Price_.Name;
                description_fuel = Price_.Description;
            }
            else if(Price_.id == 4 && Price_.Type == 1) {
                price_battery = Price_.Price;
                name_battery = Price_.Name;
                description_battery = Price_.Description;
            }
            else if(Price_.id == 5 && Price_.Type == 1) {
                price_wheel = Price_.Price;
                name_wheel = Price_.Name;
                description_wheel = Price_.Description;
            }
            else if(Price_.id == 6 && Price_.Type == 1) {
                price_winter = Price_.Price;
                name_winter = Price_.Name;
                description_winter = Price_.Description;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("tire_fix_price", price_tyre);
        bundle.putFloat("fuel_supply_price", price_fuel);
        bundle.putFloat("battery_replace_price", price_battery);
        bundle.putFloat("wheel_change_price", price_wheel);
        bundle.putFloat("winter_check_price", price_winter);
        bundle.putString("id_tyre", Integer.toString(2));
        bundle.putString("name_tyre", name_tyre);
        bundle.putString("description_tyre",description_tyre);
        bundle.putString("id_fuel", Integer.toString(3));
        bundle.putString("name_fuel", name_fuel);
        bundle.putString("description_fuel",description_fuel);
        bundle.putString("id_battery", Integer.toString(4));
        bundle.putString("name_battery", name_battery);
        bundle.putString("description_battery",description_battery);
        bundle.putString("id_wheel", Integer.toString(5));
        bundle.putString("name_wheel", name_wheel);
        bundle.putString("description_wheel",description_wheel);
        bundle.putString("id_winter", Integer.toString(6));
        bundle.putString("name_winter", name_winter);
        bundle.putString("description_winter",description_winter);
        bundle.putInt("Type", 1);
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(45,bundle);
    }

    /**
     * Takes the first Type 1 entry with id 7, since the loop breaks on a match, or price 0 and
     * empty strings when none exists, and sends them under the generic price, id, name and
     * description keys to displayFragment(46).
     */
    private void launchGold()
    {
        float price_gold = 0;
        String name_gold="",description_gold="";
        for(int i=0; i<mPriceList.PriceList.size();i++)
        {
            Price Price_ = mPriceList.PriceList.get(i);
            // Entries with a matching id but a Type other than 1 are skipped.
            if(Price_.id == 7 && Price_.Type == 1) {
                price_gold = Price_.Price;
                name_gold = Price_.Name;
                description_gold = Price_.Description;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("price", price_gold);
        bundle.putString("id", Integer.toString(7));
        bundle.putString("name", name_gold);
        bundle.putString("description", description_gold);
        bundle.putInt("type", 1);
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(46, bundle);
    }

    /**
     * Same lookup as launchGold for id 8, sent to displayFragment(47).
     */
    private void launchPlatinum()
    {
        float price_platinum = 0;
        String name_platinum="",description_platinum="";
        for(int i=0; i<mPriceList.PriceList.size();i++)
        {
            Price Price_ = mPriceList.PriceList.get(i);
            if(Price_.id == 8 && Price_.Type == 1) {
                price_platinum = Price_.Price;
                name_platinum = Price_.Name;
                description_platinum = Price_.Description;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("price", price_platinum);
        bundle.putString("id", Integer.toString(8));
        bundle.putString("name", name_platinum);
        bundle.putString("description", description_platinum);
        bundle.putInt("type", 1);
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(47, bundle);
    }

    /**
     * Same lookup for id 2, the entry launchSelect also sends as its tyre item, but here it is
     * sent alone to displayFragment(52).
     */
    private void launchTyreFix()
    {
        float price_tyre=0;
        String name_tyre="",description_tyre="";
        for(int i=0; i<mPriceList.PriceList.size();i++)
        {
            Price Price_ = mPriceList.PriceList.get(i);
            if(Price_.id == 2 && Price_.Type == 1) {
                price_tyre = Price_.Price;
                name_tyre = Price_.Name;
                description_tyre = Price_.Description;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("price", price_tyre);
        bundle.putString("id", Integer.toString(2));
        bundle.putString("name", name_tyre);
        bundle.putString("description", description_tyre);
        bundle.putInt("type", 1);
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(52, bundle);
    }

    /**
     * Like launchStarter it reads no prices, which is why onClick lets this tile through while
     * mPriceList is null.
     */
    private void launchAvisPremium()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(56, bundle);
    }

    /**
     * Same lookup for id 20; the local names say platinum but they hold the id 20 entry, which is
     * sent to displayFragment(53).
     */
    private void launchTyreDeal()
    {
        float price_platinum = 0;
        String name_platinum="",description_platinum="";
        for(int i=0; i<mPriceList.PriceList.size();i++)
        {
            Price Price_ = mPriceList.PriceList.get(i);
            if(Price_.id == 20 && Price_.Type == 1) {
                price_platinum = Price_.Price;
                name_platinum = Price_.Name;
                description_platinum = Price_.Description;
                break;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putFloat("price", price_platinum);
        bundle.putString("id", Integer.toString(20));
        bundle.putString("name", name_platinum);
        bundle.putString("description", description_platinum);
        bundle.putInt("type", 1);
        bundle.putBoolean("IsHavePaymentPlan", mIsHavePaymentPlan);
        displayFragment(53, bundle);
    }

    /**
     * Builds a tel: intent for the default car's call-center number, chosen by device-local day
     * and hour. On Friday or Saturday the weekend number is used all day; on other days 8:00 to
     * 17:59 uses shift1, 18:00 to 22:59 uses shift2, and 23:00 to 7:59 uses shift3. For example,
     * Tuesday at 18:30 gives hour 18, which fails the first range and selects shift2. The result
     * of getDefaultCar is used without a null check.
     */
    private void dialCallCenter()
    {
        InitResponse currentUser = (InitResponse) SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail currentCar = currentUser.getDefaultCar();
        // ACTION_CALL dials without a confirmation screen while the CALL_PHONE permission is
        // granted; without it the dialer opens with the number.
        Intent callIntent = new Intent(Utils.callAction(getActivity()));
        // Calendar.getInstance uses the device's default time zone, so the shift boundaries follow
        // the device clock.
        Calendar calendar = Calendar.getInstance();
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(dow==Calendar.FRIDAY || dow==Calendar.SATURDAY) {
            //Weekend
            callIntent.setData(Uri.parse("tel:" + currentCar.Call_center_phone_weekend));
        }
        else if(hour >= 8 && hour < 18) {
            //Regular Days Shift1
            callIntent.setData(Uri.parse("tel:" + currentCar.Call_center_phone_shift1));
        }
        else if(hour >= 18 && hour < 23) {
            //Regular Days Shift2
            callIntent.setData(Uri.parse("tel:" + currentCar.Call_center_phone_shift2));
        }
        else {
            //Regular Days Night
            callIntent.setData(Uri.parse("tel:" + currentCar.Call_center_phone_shift3));
        }

        // The number is inserted unformatted, so whatever the phone fields hold goes straight into
        // the tel: URI.
        startActivity(callIntent);
    }

    /**
     * Shows a loading dialog and requests the price list; the callback hides the dialog first in
     * every case. On status 100 it parses data into mPriceList and writes each matching price into
     * the gold, platinum or tyreFix label. Any other status shows an error dialog and leaves
     * mPriceList as it was, so a tap on a price-dependent tile fetches again.
     */
    private void getPrices()
    {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int status, String msg, String data) {
                hideDialog();
                if(status == 100) {
                    // The fragment may be detached by the time the response arrives; returning
                    // here keeps views and getString from being used without an activity, and the
                    // parsed list is not stored.
                    if (getActivity() == null) {
                        return;
                    }
                    // Replaces any earlier list, so a repeated fetch triggered from onClick
                    // refreshes it.
                    mPriceList = SingletonGson.getInstance().fromJson(data, PriceList.class);
                    for(int i = 0; i<mPriceList.PriceList.size();i++)
                    {
                        // Matches by id only and ignores Type, unlike the launch methods. The
                        // (int) cast truncates, so a price of 49.9 is shown as 49 followed by the
                        // month_price string.
                        if(mPriceList.PriceList.get(i).id == 7)
                            goldTextView.setText(String.valueOf((int)mPriceList.PriceList.get(i).Price)+" "+ getString(R.string.month_price) );
                        else if(mPriceList.PriceList.get(i).id == 8)
                            platinumTextView.setText(String.valueOf((int)mPriceList.PriceList.get(i).Price)+" "+getString(R.string.month_price) );
                        else if(mPriceList.PriceList.get(i).id == 2)
                            tyreFixTextView.setText(String.valueOf((int)mPriceList.PriceList.get(i).Price)+" "+getString(R.string.month_price) );
                        else if(mPriceList.PriceList.get(i).id == 2)
                            tyreFixTextView.setText(String.valueOf((int)mPriceList.PriceList.get(i).Price)+" "+getString(R.string.month_price) );
                    }
                }
                else {
                    hideDialog();
                    displayErrorDialog("מצטערים, ארעה תקלה. נא לנסות מאוחר יותר");
                }
            }
        });
    }
}
