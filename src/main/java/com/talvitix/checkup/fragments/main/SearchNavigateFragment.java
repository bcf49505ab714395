/*
 * Search form with two dependent drop-downs: service-provider type first, then city. Types come
 * from the cached init data. Choosing a type refills the city spinner with that type's cities and
 * clears any earlier city choice. Until a type is chosen, tapping the city row only shows a
 * "select provider first" toast, because that row is switched to spinnersClickListener only inside
 * the type listener. search passes the selected city name and type id to screen 24 in a bundle,
 * with empty strings for anything not chosen.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.SearchNavigateAdapter;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.City;
import com.talvitix.checkup.models.ServiceProviderTypeWithCity;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServiceProvider;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;

import java.util.List;

public class SearchNavigateFragment extends BaseFragment implements View.OnClickListener{
    SearchNavigateAdapter mSearchNavigateAdapter;
    RelativeLayout  mSearchButton, mBackButton, mCitiesRelativeLayout, mServiceProviderTypesRelativeLayout;
    LinearLayout mSearchButtonLinearLayout;
    Button mSearch;
    Context mContext;
    ListView mListView;
    List<ServiceProvider> mServiceProviders;
    MySpinner mCitiesSpinner, mServiceProviderTypesSpinner;
    TextView mTypeTextView, mCityTextView;
    ArrayAdapter<City> mCitiesAdapter;
    ArrayAdapter<ServiceProviderTypeWithCity> mServiceProviderTypesAdapter;
    private List<City> mCities;
    private List<ServiceProviderTypeWithCity> mServiceProviderTypes;
    /**
     * Both selections stay null until the spinner listeners record a user pick; search turns null
     * into "".
     */
    City mSelectedCity = null;
    ServiceProviderTypeWithCity mSelectedType = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_navigate, container, false);
        mContext = getActivity();
        mListView = (ListView) findViewById(R.id.providersListView);
        mBackButton = (RelativeLayout) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mSearchButton = (RelativeLayout) findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // The init-data list is handed straight to the type adapter as its backing list.
        mServiceProviderTypes = initResponse.serviceTypeWithCity;

        mCityTextView = (TextView) findViewById(R.id.cityTextView);
        mCitiesSpinner = (MySpinner) findViewById(R.id.citiesSpinner);
        mCitiesRelativeLayout = (RelativeLayout) findViewById(R.id.citiesRelativeLayout);
        // Placeholder listener; ServiceProviderTypeSelected replaces it once a type exists.
        mCitiesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.select_provider_first, Toast.LENGTH_SHORT).show();
            }
        });

        mTypeTextView = (TextView) findViewById(R.id.typeTextView);
        mServiceProviderTypesSpinner = (MySpinner) findViewById(R.id.typesSpinner);
        mServiceProviderTypesRelativeLayout =  (RelativeLayout) findViewById(R.id.serviceProviderTypesRelativeLayout);
        // The type row opens its spinner through the shared listener, which tells the rows apart
        // by view id.
        mServiceProviderTypesRelativeLayout.setOnClickListener(spinnersClickListener);

        mServiceProviderTypesAdapter = new ArrayAdapter<ServiceProviderTypeWithCity>(getActivity(),  android.R.layout.simple_dropdown_item_1line, mServiceProviderTypes);
        mServiceProviderTypesSpinner.setAdapter(mServiceProviderTypesAdapter);
        // The listener is attached after position 0 is set, and mSelectedType is written only
        // inside that listener.
        mServiceProviderTypesSpinner.setSelection(0, false);
        mServiceProviderTypesSpinner.setOnItemSelectedEvenIfUnchangedListener(ServiceProviderTypeSelected);

        changeAddressEnabled(true);

        return rootView;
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
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onClick(View v) {

    }
    private void search(){
        // Example: with a type chosen but no city, the bundle gets city "" and that type's id.
        String cityName = mSelectedCity == null ? "" : mSelectedCity.name;
        String typeId = mSelectedType == null ? "" : mSelectedType.id;

        Bundle bundle = new Bundle();
        bundle.putString("city", cityName);
        bundle.putString("selectedType", typeId);
        displayFragment(24, bundle);
    }

    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.citiesRelativeLayout:
                    mCitiesSpinner.performClick();
                    break;
                case R.id.serviceProviderTypesRelativeLayout:
                    // The performClick result is only logged.
                    boolean isListener = mServiceProviderTypesSpinner.performClick();
                    CustomLogger.log("Search and Navigate", "isListener = "+isListener);
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener cityItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen city and shows its name in the row.
            mSelectedCity = (City) parent.getItemAtPosition(position);
            mCityTextView.setText(mSelectedCity.name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener ServiceProviderTypeSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedType = (ServiceProviderTypeWithCity) parent.getItemAtPosition(position);
            mTypeTextView.setText(mSelectedType.name);

            // The city list for the new adapter comes from the chosen type.
            mCities = mSelectedType.serviceProvidersTireShop_city;
            // From here on, tapping the city row opens the spinner instead of the toast.
            mCitiesRelativeLayout.setOnClickListener(spinnersClickListener);
            mCitiesAdapter = new ArrayAdapter<City>(getActivity(),  android.R.layout.simple_dropdown_item_1line, mCities);
            mCitiesSpinner.setAdapter(mCitiesAdapter);
            mCitiesSpinner.setSelection(0, false);
            mCitiesSpinner.setOnItemSelectedEvenIfUnchangedListener(cityItemSelected);
            // Cleared after the new adapter is set, so a city from the previous type is never
            // sent. Example: pick type A and city X, then type B; search now sends city "" until a
            // city of B is picked.
            mSelectedCity = null;
            mCityTextView.setText("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
