/*
 * Collects the event details for a crash report in four editable lists: the address, a free-text
 * description, police details and the driver's details. It also offers four photo slots and a
 * spinner of accident types. The lists and their adapters are built in onCreate, then bound to
 * views and switches in onCreateView. The photos are reloaded on each onResume. The accident mode
 * comes from the base class and decides whether the police list exists and how the crash type is
 * chosen. shouldProceed saves every list, pushes the switch and spinner choices into
 * CrashReportManager, and then says whether the screen is complete enough to move on.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.CrashReportActivity;
import com.talvitix.checkup.adapters.CrashDetailsAdapter;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.OnEnableGpsClick;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.AccidentType;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Through LocationListenerFragment the fragment receives address results in onAddressChanged. It
 * also answers getCurrentLocationLatLong, which returns null here.
 */
public class CrashEventInfoFragment extends CrashFlowBaseFragment implements LocationListenerFragment
{
    Context mContext;
    /**
     * The arrays and adapters pair up by suffix: items/adapter hold the address, items2/adapter2
     * the description, items3/adapter3 the police fields and items4/adapter4 the driver fields.
     * The ListViews list to list4 show them in that same order.
     */
    CrashAdapterListItem[] items, items2, items3, items4;
    CrashDetailsAdapter adapter, adapter2, adapter3, adapter4;
    /**
     * Set in onCreate and read again in onResume. adapter3, list3's adapter and
     * mPoliceInvolveSwitch are only set up when this is not DAMAGE_ACCIDENT_MODE, so every use of
     * them is guarded by a mode check.
     */
    int mAccidentMode;
    Address address;

    ProgressBar mFindLocationProgressBar;
    TextView mTrackLoctionTextView;
    FontAwesomeTextView mCompassTextView;
    /**
     * True from a click on the find-location button until onAddressChanged arrives. While it is
     * true, further clicks are ignored, so the button cannot start a second search.
     */
    boolean mIsSearchLocation = false;
    RelativeLayout mFindLocationRelativeLayout, mPoliceRelativeLayout;
    SwitchCompat mPoliceInvolveSwitch, mWhoDriveSwitch;
    ListView list, list2, list3, list4;
    ImageView imageOne, imageTwo, imageThree, imageFour;
    ImageView image1dot, image2dot, image3dot, image4dot;
    /**
     * Stays null until the spinner reports a selection, and shouldProceed falls back to the first
     * accident type in that case.
     */
    AccidentType mAccidentType;
    ArrayAdapter<AccidentType> mAccidentTypeAdapter;
    List<AccidentType>         mAccidentTypeList;
    Spinner accidentTypeSpinner;

    /**
     * An address that arrives before onCreate has built adapter is silently dropped, and so is a
     * null address. Otherwise the address list gets the new values without being rebuilt.
     */
    public void setCurrentAddress(Address address){
        if (address != null && adapter != null) {
            adapter.setAddress(address);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every list is saved here, the police list only in third-party mode, as in
        // shouldProceed. The adapters are created in onCreate, so this relies on onCreate having
        // run.
        adapter.saveData();
        adapter2.saveData();
        if (mAccidentMode == CrashReportActivity.THIRD_PARTY_ACCIDENT_MODE) {
            adapter3.saveData();
        }
        adapter4.saveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An empty Address stands in when the base class has none, so the field reads below (city,
        // street, number) do not dereference null.
        address = getCurrentAddress();
        if(null == address)
        {
            address = new Address();
        }
        // These items copy the address values as they are at creation. Later addresses reach the
        // list only through setCurrentAddress, not by rebuilding these items.
        items = new CrashAdapterListItem[]{new CrashAdapterListItem(1, R.string.city_road, 1, false, address.city,2, true),
                new CrashAdapterListItem(1, R.string.street, 1, false,address.street,3, true),
                new CrashAdapterListItem(2, R.string.street_num, 1, false, address.number, 4, true)};

        // When the address adapter calls back through enableGps, the call is passed on to
        // changeAddressEnabled. The third-party callback does nothing on this screen.
        adapter = new CrashDetailsAdapter(new OnEnableGpsClick() {
            @Override
            public void enableGps(boolean enable) {
                changeAddressEnabled(enable);
            }

            @Override
            public void enableThirdParty(boolean enable) {

            }
        }, getActivity(), items);

        items2 = new CrashAdapterListItem[]{new CrashAdapterListItem(1, R.string.event_desc, 3, true, "", 5,true,R.string.description_hint)};
        adapter2 = new CrashDetailsAdapter(null, getActivity(), items2);

        mAccidentMode = getAccidentMode();
        // In damage mode items3 and adapter3 stay null. onCreateView then hides the police section
        // instead of binding it.
        if (mAccidentMode != CrashReportActivity.DAMAGE_ACCIDENT_MODE)
        {
            items3 = new CrashAdapterListItem[]{new CrashAdapterListItem(1, R.string.police_station, 1, true, "", 7, false),
                    new CrashAdapterListItem(1, R.string.cop_name, 1, true, "", 8, false)};
            adapter3 = new CrashDetailsAdapter(null, getActivity(), items3);
        }

        // The driver list is created in every mode, but onCreateView starts it disabled and ties
        // it to the who-drives switch.
        items4 = new CrashAdapterListItem[]{new CrashAdapterListItem(1, R.string.driver_name, 1, true, "", 49,true),
                new CrashAdapterListItem(2, R.string.pid, 1, true, "", 50 ,true),
                new CrashAdapterListItem(2, R.string.driver_license_title, 1, true, "", 51,true),
                new CrashAdapterListItem(2, R.string.phone_or_mobile, 1, true, "", 52,true)};

        adapter4 = new CrashDetailsAdapter(null, getActivity(), items4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.crash_event_info, container, false);
        mContext = getActivity();
        list = ((ListView) findViewById(R.id.list1));
        list.setAdapter(adapter);
        list2 = ((ListView) findViewById(R.id.list2));
        list2.setAdapter(adapter2);

        mPoliceRelativeLayout = (RelativeLayout) findViewById(R.id.policeRelativeLayout);
        list3 = ((ListView) findViewById(R.id.list3));

        // Damage mode hides both the police list and its surrounding layout. In the other branch,
        // the police list is bound and starts disabled until the police switch is checked.
        if (mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE) {
            list3.setVisibility(View.GONE);
            mPoliceRelativeLayout.setVisibility(View.GONE);
        }
        else {
            list3.setAdapter(adapter3);
            adapter3.setEnable(false);

            mPoliceInvolveSwitch = (SwitchCompat) findViewById(R.id.policeInvolveSwitch);
            mPoliceInvolveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    // The list is editable exactly while the switch is on. Turning the switch off
                    // disables it again but does not clear what was typed.
                    adapter3.setEnable(checked);
                }
            });
        }

        list4 = ((ListView) findViewById(R.id.list4));
        list4.setAdapter(adapter4);
        // Starts disabled to match the unchecked switch as the view first draws.
        adapter4.setEnable(false);

        mWhoDriveSwitch = (SwitchCompat) findViewById(R.id.whoDriveSwitch);
        mWhoDriveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // The enable state is inverted: a checked switch means the user drove, so the
                // other driver's fields are disabled. With the switch off they are editable, and
                // shouldProceed then requires driver details.
                adapter4.setEnable(!checked);
            }
        });

        imageOne = (ImageView) findViewById(R.id.image1);
        // All four photo views share one listener, which works out the slot from the view id.
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);

        accidentTypeSpinner = (Spinner) findViewById(R.id.accidentTypeSpinner);
        // The accident types come from the InitResponse stored in SharedData under "initData".
        // ArrayAdapter labels each entry with the AccidentType's toString.
        mAccidentTypeList = SharedData.getInstance().getObject("initData", InitResponse.class).AccidentType;
        mAccidentTypeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mAccidentTypeList);
        mAccidentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accidentTypeSpinner.setAdapter(mAccidentTypeAdapter);
        accidentTypeSpinner.setOnItemSelectedListener(accidentTypeListener);

        refreshActionbar(1);
        hideSoftKeyboard(rootView);

        mFindLocationProgressBar = (ProgressBar) findViewById(R.id.findLocationProgressBar);
        mTrackLoctionTextView = (TextView) findViewById(R.id.trackLoctionTextView);
        mCompassTextView = (FontAwesomeTextView) findViewById(R.id.compassTextView);
        mFindLocationRelativeLayout = (RelativeLayout) findViewById(R.id.findLocationButton);
        // This handler only switches the UI into searching mode and enables the address via
        // changeAddressEnabled(true). onAddressChanged is what clears the flag and restores the
        // idle label, compass and hidden progress bar.
        mFindLocationRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSearchLocation == true) {
                    return;
                }

                mIsSearchLocation = true;
                changeAddressEnabled(true);
                mTrackLoctionTextView.setText(R.string.searching_location);
                mCompassTextView.setVisibility(View.GONE);
                mFindLocationProgressBar.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionIndicator(1);

        // The mode is read again here so the header title matches the mode the flow is in now. The
        // title is the damage-report one in damage mode and the event-report one otherwise.
        mAccidentMode = getAccidentMode();
        if (mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE) {

            setHeaderTitle(getString(R.string.damage_car_report));
        }
        else {
            setHeaderTitle(getString(R.string.event_report));
        }

        // Reloading the photos on every resume picks up any slot that ImageManager changed while
        // another screen was showing.
        refreshImages();
    }

    /**
     * Runs the same steps for slots 1 to 4, matching the slot numbers used by imagesOnclick. For
     * each slot it asks ImageManager for a path; a non-empty path is loaded by Glide with a circle
     * crop and the slot's dot is shown. It relies on mContext and the image views set in
     * onCreateView.
     */
    private void displayImages()
    {
        ImageManager img = ImageManager.getInstance();
        String path = img.getImageToDisplay(1);
        // Null and empty paths are treated the same way: the slot shows the add-photo drawable and
        // its dot is hidden.
        if( null != path && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        }
        else {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        path = img.getImageToDisplay(2);
        if( null != path && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        }
        else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        path = img.getImageToDisplay(3);
        if( null != path && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        }
        else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        path = img.getImageToDisplay(4);
        if( null != path && path.length() > 0) {
            Glide.with(mContext)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        }
        else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public boolean shouldProceed()
    {
        // The lists are saved before CrashReportManager is queried below. The police list and the
        // police-involved flag are only written in third-party mode.
        adapter.saveData();
        adapter2.saveData();
        adapter4.saveData();

        if (mAccidentMode == CrashReportActivity.THIRD_PARTY_ACCIDENT_MODE) {
            adapter3.saveData();
            CrashReportManager.getInstance().setPoliceInvolved(mPoliceInvolveSwitch.isChecked());
        }
        // The crash type comes from list index 2 in damage mode, and from the spinner choice
        // otherwise. Damage mode therefore needs at least three accident types.
        if (mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE) {
            CrashReportManager.getInstance().setCrashType(mAccidentTypeList.get(2).id);
        }
        else {
            // If the spinner never reported a selection, the first accident type in the list is
            // used. An empty list would fail here.
            CrashReportManager.getInstance().setCrashType(mAccidentType != null ? mAccidentType.id : mAccidentTypeList.get(0).id);
        }
        // The raw switch state is stored whatever the mode, and it also decides the final check
        // below.
        CrashReportManager.getInstance().setIsDriver(mWhoDriveSwitch.isChecked());

        // A missing description or a missing address blocks the step whatever the driver answer
        // is.
        if (false == CrashReportManager.getInstance().isHaveDescription() ||
                false == CrashReportManager.getInstance().isHaveAddress()) {
            return false;
        }

        // With both present, the step passes if the user drove or the driver details exist. For
        // example, switch off and no driver details gives false, while switch on gives true even
        // with the driver list empty.
        if (mWhoDriveSwitch.isChecked() == true || CrashReportManager.getInstance().isHaveDriver()) {
            return true;
        }

        return false;
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    @Override
    public void onAddressChanged(Address address) {
        if(null != address) {
            setCurrentAddress(address);
        }

        mIsSearchLocation = false;
        mTrackLoctionTextView.setText(R.string.click_for_location);
        mCompassTextView.setVisibility(View.VISIBLE);
        mFindLocationProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void displayPermissionError() {

    }

    private AdapterView.OnItemSelectedListener accidentTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The selected object itself is kept, not its position, and shouldProceed later reads
            // its id.
            mAccidentType = (AccidentType)parent.getItemAtPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The slot numbers 1 to 4 passed to createCapturePhotoSelector match those that
            // displayImages reads back from ImageManager. Ids not listed do nothing.
            switch(view.getId()){
                case R.id.image1:{ createCapturePhotoSelector(1); } break;
                case R.id.image2:{ createCapturePhotoSelector(2); } break;
                case R.id.image3:{ createCapturePhotoSelector(3); } break;
                case R.id.image4:{ createCapturePhotoSelector(4); } break;
            }
        }
    };

}
