/*
 * Shows the service providers that the server returns for one care type and lets the user narrow
 * the list by city and pick a provider. onCreateView reads the care type, delivery flag and
 * comment from the arguments. It then resolves a provider type from the cached init data, fills
 * the city spinner from that type's city list and runs a first search with an empty city name.
 * Each city selection stores the city's name in mCity and searches again. A successful reply is
 * read back from the application object, not from the callback, and bound to a GarageSelectAdapter
 * that is given this fragment instance.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.GarageSelectAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.City;
import com.talvitix.checkup.models.ServiceProviderTypeWithCity;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServiceProvider;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;

import java.util.List;

/**
 * Lists service providers for the chosen care type and city. Picking one opens screen 27 with the
 * care type, the delivery flag, the comment and the provider's id and name.
 */
public class CareGarageSelect extends BaseFragment implements View.OnClickListener {

    /**
     * Activity captured in onCreateView; the search callback uses it later to build the list
     * adapter.
     */
    Context mContext;
    /**
     * Holds this fragment so the anonymous HttpCallback, where `this` means the callback, can hand
     * the fragment to the adapter.
     */
    CareGarageSelect mCareGarageSelect;
    int mCareType;
    boolean mIsNeedDelivery;
    String mOtherComment;

    // views
    RelativeLayout mBackButton;
    RelativeLayout mainBannerRelativeLayout;
    ListView mListView;
    TextView mRsltNumTextView;
    MySpinner mCitiesSpinner;
    RelativeLayout mCitiesRelativeLayout;
    TextView mCityTextView;

    ImageView bannerImageView;
    GarageSelectAdapter mGarageSelectAdapter;
    List<ServiceProvider> mServiceProviders;

    private List<ServiceProviderTypeWithCity> mServiceProviderTypes;
    private List<City> mCities;
    ArrayAdapter<City> mCitiesAdapter;
    /**
     * mSelectedCity is cleared after the spinner is wired and set again on each selection, while
     * mCity holds the name actually sent to the server and stays "" until a city is picked.
     */
    City  mSelectedCity = null;
    ServiceProviderTypeWithCity mSelectedType = null;
    String mCity;

    // listeners

    private AdapterView.OnItemSelectedListener cityItemSelected = new AdapterView.OnItemSelectedListener()
    {
        // Copies the picked City's name into both the label and mCity, then searches again; a
        // successful reply replaces the list adapter.
        public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
        {
            mSelectedCity = (City) parent.getItemAtPosition(position);
            mCityTextView.setText(mSelectedCity.name);
            mCity = mSelectedCity.name;
            search();
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing.
        }
    };

    /**
     * Lets a tap anywhere on the city row open the spinner's dropdown, by forwarding it through
     * performClick.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.citiesRelativeLayout) {
                mCitiesSpinner.performClick();
            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_garage_select, container, false);
        mContext = getActivity();
        mCareGarageSelect = this;

        Bundle bundle = getArguments();
        mCareType = bundle.getInt("care_type");
        mIsNeedDelivery = bundle.getBoolean("need_delivery");
        mOtherComment = bundle.getString("other_comment");

        mCity = "";

        // views
        mRsltNumTextView = findViewById(R.id.rsltNumTextView);
        mListView = findViewById(R.id.providersListView);

        mBackButton = findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Maps the care type to a provider type id: "9" for care type 160, and "11" for 150, 155,
        // 165, 170 and 175. The first matching entry wins and the loop stops there.
        mServiceProviderTypes = SharedData.getInstance().getObject("initData", InitResponse.class).serviceTypeWithCity;
        for (int i = 0; i < mServiceProviderTypes.size(); i++) {

            // compareTo == 0 is an exact string match on the id; if no entry matches,
            // mSelectedType stays null and the spinner block below is skipped.
            if (mServiceProviderTypes.get(i).id.compareTo("9") == 0 && mCareType == 160) {
                mSelectedType = mServiceProviderTypes.get(i);
                break;
            } else if (mServiceProviderTypes.get(i).id.compareTo("11") == 0 && (mCareType == 170 || mCareType == 175 || mCareType == 165 || mCareType == 150 || mCareType == 155)) {
                mSelectedType = mServiceProviderTypes.get(i);
                break;
            }
        }

        mCityTextView = findViewById(R.id.cityTextView);
        mCitiesSpinner = findViewById(R.id.citiesSpinner);
        mCitiesRelativeLayout = findViewById(R.id.citiesRelativeLayout);

        // city spinner
        if (mSelectedType != null) {

            mCities = mSelectedType.serviceProvidersTireShop_city;
            mCitiesRelativeLayout.setOnClickListener(spinnersClickListener);
            mCitiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCities);
            mCitiesSpinner.setAdapter(mCitiesAdapter);
            // Position 0 is selected before the listener is attached, and mSelectedCity is cleared
            // right after, so the selection only takes effect once the listener reports it.
            mCitiesSpinner.setSelection(0, false);
            mCitiesSpinner.setOnItemSelectedEvenIfUnchangedListener(cityItemSelected);
            mSelectedCity = null;
        }

        // First search, sent with mCity still empty because no city has been chosen yet.
        search();

        return rootView;
    }

    private void search() {

        // The progress dialog opened here is hidden on both branches of the callback.
        DialogHelper.getInstance().showProgressDialog();
        // Sends the city name, the provider type id and the current location; the provider list
        // itself is not passed to the callback but read from the application's stored search
        // response.
        ServerManager.getInstance().searchNavigate(mCity, mSelectedType.id, getCurrentLocationLatLong(), new HttpCallback()
        {
            @Override
            public void callback(int status, String message, String bottomMessage) {

                if (status == 100) {

                    DialogHelper.getInstance().hideDialog();
                    // The fragment may have been detached while the request was pending; in that
                    // case nothing further is touched.
                    if (getActivity() == null) {
                        return;
                    }

                    CarLeasingApplication mApp = (CarLeasingApplication)getActivity().getApplication();
                    mServiceProviders = mApp.getSearchNavigateResponse().tblServiceProvidersTireShop;
                    // For example, three providers produce "3 " followed by the results_found
                    // string.
                    mRsltNumTextView.setText(mServiceProviders.size() + " " + getString(R.string.results_found));

                    // With zero results the existing list adapter is not replaced, and only the
                    // count and an alert change.
                    if (mServiceProviders.size() == 0) {

                        String noResults = getString(R.string.no_results_found);
                        DialogHelper.getInstance().showAlertDialog(noResults);
                    } else {
                        // A fresh adapter is built for every successful search instead of updating
                        // the previous one.
                        mGarageSelectAdapter = new GarageSelectAdapter(mContext, R.layout.garage_select_item, mServiceProviders, mCareGarageSelect);
                        mListView.setAdapter(mGarageSelectAdapter);
                        mGarageSelectAdapter.notifyDataSetChanged();
                    }

                } else {

                    // Any status other than 100 shows the server's message, and any exception
                    // thrown while hiding or showing the dialogs is discarded.
                    try {
                        DialogHelper.getInstance().hideDialog();
                        DialogHelper.getInstance().showAlertDialog(message);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Forwards care_type, need_delivery and other_comment from this screen's arguments, plus the
     * chosen garage, to screen 27.
     */
    public void garageSelected(String garageId, String garageName) {

        Bundle bundle = new Bundle();
        bundle.putInt("care_type", mCareType);
        bundle.putBoolean("need_delivery", mIsNeedDelivery);
        bundle.putString("garage_id", garageId);
        bundle.putString("garage_name", garageName);
        bundle.putString("other_comment", mOtherComment);

        displayFragment(27, bundle);
    }

    /**
     * Reports a banner click to the server with a callback that ignores the status and message it
     * receives.
     */
    private void UpdateBannerClicked(int bannerId) {

        HttpCallback callback = new HttpCallback() {
            @Override
            public void callback(int status, String message, String bottomMessage) {
                //nothing

            }
        };

        ServerManager.getInstance().bannerClicked(bannerId, callback);
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
