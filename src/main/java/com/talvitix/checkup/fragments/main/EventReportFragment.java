/*
 * Drives a form for reporting an exceptional event: the user picks a company, region and site in a
 * cascade of spinners, picks an event type, enters a location, date, time, texts and up to four
 * photos, and then sends it. Choosing a company rebuilds the region adapter, and choosing a region
 * rebuilds the site adapter, so selections and their -1 positions must always be reset from the
 * top down. The date and time pickers write both the visible text and the numeric fields that
 * sendReport formats into the event timestamp. Typed text, positions and numbers are saved to the
 * Bundle and rebuilt in the same company-to-site order after initViews has created the views and
 * adapters. sendReport checks the fields one at a time, stops at the first missing one, and
 * otherwise builds an ExceptionalEvent and hands it to ServerManager, closing the screen only on
 * result code 100.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.interfaces.LocationListenerFragment;
import com.talvitix.checkup.interfaces.ReportFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.Company;
import com.talvitix.checkup.models.EventType;
import com.talvitix.checkup.models.ExceptionalEvent;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The overriding methods sendReport, back, refreshImages, onAddressChanged and setHeaderTitle are
 * the entry points the hosting code calls on this fragment; everything else is driven by view
 * listeners.
 */
public class EventReportFragment extends BaseFragment implements ImagesInterface, ReportFragment, LocationListenerFragment {

    /**
     * Numeric parts of the chosen event moment, set only by the picker callbacks or by
     * restoreState; the month is stored 1-based (picker month 2 is stored as 3), so it can go
     * straight into the timestamp string.
     */
    private int mEventYear, mEventMonth , mEventDay, mEventHour, mEventMinute;
    TextView findlocation;
    /**
     * True while the auto-location toggle is on; onAddressChanged writes into the location field
     * only in that state, so an arriving address never overwrites text the user typed.
     */
    boolean lookingForAddress;
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    ImageView insurance_reported;
    View locationHolder, damageHolder, titleHolder, eventDateHolder, eventTimeHolder,
    descriptionHolder, personFullNameHolder, personCarLicenceHolder,PersonMixerNumberHolder,
    thirdPartyFullNameHolder, thirdPartyCarLicenceHolder, thirdPartyCompanyHolder, damage_location_Holder;
    RelativeLayout locationLayout;
    /**
     * Static so the static hideKeyboard can reach it; it is shared by every instance of the
     * fragment and cleared in onDestroyView only when it still points to this fragment's activity.
     */
    static Activity mActivity;
    Context mContext;

    /**
     * Hides the soft keyboard using whichever view currently has focus in the shared activity; it
     * relies on mActivity having been set in onCreateView.
     */
    private static void hideKeyboard(){

        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = mActivity.getCurrentFocus();
        // With nothing focused, a new View is used so getWindowToken has a receiver instead of
        // throwing on null.
        if (v == null)
            v = new View(mActivity);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //spinner GUI components
    TextView chooseCompany;
    TextView chooseSite;
    TextView chooseArea;
    EditText title;
    EditText location;
    EditText damage;
    EditText damage_location;
    MySpinner companiesSpinner;
    MySpinner regionsSpinner;
    MySpinner sitesSpinner;
    EditText description;

    TextView eventDate;
    TextView eventTime;

    EditText personFullName;
    EditText personCarLicence;
    EditText personMixerNumber;
    EditText thirdPartyFullName;
    EditText thirdPartyCarLicence;
    EditText thirdPartyCompany;

    MySpinner eventTypesSpinner;
    TextView chooseType;

    //selected components adapters;
    ArrayAdapter<Company> companiesAdapter;
    ArrayAdapter<Company.Region> regionsAdapter;
    ArrayAdapter<Company.Site> sitesAdapter;

    //currently selected fields in spinners
    Company selectedCompany;
    Company.Region selectedRegion;
    Company.Site selectedSite;

    //selected positions in spinners
    int companyPos = -1;
    /**
     * Like companyPos above, these hold the adapter positions of the current selections, with -1
     * meaning nothing chosen; sendReport uses them to pick which spinner to focus and restoreState
     * uses them to rebuild the cascade.
     */
    int regionPos = -1;
    int sitePos = -1;

    /**
     * Toggled by tapping the insurance_reported image and sent as ReportedYN; the image background
     * is the only visual sign of its value.
     */
    boolean IsInsuranceReported = false;

    //list of possible companies to choose from
    List<Company> companies;

    //event types adapter
    ArrayAdapter<EventType> eventTypesAdapter;
    int lastPosition = -1;

    /**
     * Stays null until an event type is picked or restored; sendReport refuses to send while it is
     * null.
     */
    EventType selectedEventType;

    /**
     * Only plain values go into the Bundle: texts, the flag, the parcelable event type, the three
     * spinner positions and the five date/time numbers; the Company objects themselves are rebuilt
     * from the positions.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("location",location.getText().toString());
        outState.putString("damage", damage.getText().toString());
        outState.putString("title", title.getText().toString());
        outState.putString("description", description.getText().toString());
        outState.putString("eventDate", eventDate.getText().toString());
        outState.putString("eventTime", eventTime.getText().toString());
        outState.putString("personFullName", personFullName.getText().toString());
        outState.putString("personCarLicence", personCarLicence.getText().toString());
        outState.putString("personMixerNumber", personMixerNumber.getText().toString());
        outState.putString("thirdPartyFullName", thirdPartyFullName.getText().toString());
        outState.putString("thirdPartyCarLicence", thirdPartyCarLicence.getText().toString());
        outState.putString("thirdPartyCompany", thirdPartyCompany.getText().toString());
        outState.putString("damage_location", damage_location.getText().toString());

        outState.putBoolean("insurance_reported", IsInsuranceReported);
        outState.putParcelable("type", selectedEventType);
        outState.putInt("companyPos", companyPos);
        outState.putInt("regionPos", regionPos);
        outState.putInt("sitePos", sitePos);

        // The date and time numbers are saved separately from the eventDate/eventTime texts
        // because the timestamp is built from the numbers, not by parsing the text.
        outState.putInt("mEventYear", mEventYear);
        outState.putInt("mEventMonth", mEventMonth);
        outState.putInt("mEventDay", mEventDay);

        outState.putInt("mEventHour", mEventHour);
        outState.putInt("mEventMinute", mEventMinute);
    }

    /**
     * Opens the matching spinner when its text view is clicked
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text views stand in for the spinners on screen, so a tap on one is forwarded as
            // a click on its spinner to open its dropdown; unknown ids are ignored.
            switch (v.getId()) {
                case R.id.switchCar:
                    companiesSpinner.performClick();
                    break;
                case R.id.choose_region:
                    regionsSpinner.performClick();
                    break;
                case R.id.choose_site:
                    sitesSpinner.performClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the selected company and resets the region and site positions
     */
    private AdapterView.OnItemSelectedListener companyItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int which, long id) {
            // Region and site positions go back to -1 because the new company's region list
            // replaces the old one, so old positions would point into the wrong list.
            selectedCompany = (Company) parent.getItemAtPosition(which);
            companyPos = which;
            regionPos = -1;
            sitePos = -1;

            // companyChanged also clears selectedRegion and selectedSite, so after a company pick
            // the form is invalid until a region and site are chosen again.
            companyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the selected region and resets the site position
     */
    private AdapterView.OnItemSelectedListener regionItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int which, long id) {
            // Only the site position is reset here; the company choice stays as it was.
            selectedRegion = (Company.Region) parent.getItemAtPosition(which);
            regionPos = which;
            sitePos = -1;
            regionChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the selected site
     */
    private AdapterView.OnItemSelectedListener siteItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int which, long id) {
            // The site is the last level of the cascade, so nothing below it needs resetting.
            selectedSite = (Company.Site) parent.getItemAtPosition(which);
            sitePos = which;

            siteChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Company was chosen - update the TextViews and the Spinners
     */
    private void companyChanged() {
        // The TextView shows the company's Name, while the spinner list shows each item via
        // ArrayAdapter, which renders items with toString.
        chooseCompany.setText(selectedCompany.Name);

        //reset text
        chooseArea.setText(R.string.choose_area_mandatory);
        chooseSite.setText(R.string.choose_site_mandatory);

        regionsAdapter = new ArrayAdapter<Company.Region>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedCompany.Regions);
        regionsSpinner.setAdapter(regionsAdapter);
        // Removing the site adapter keeps the old company's sites from being chosen before a
        // region of the new company is picked; regionChanged installs the new one.
        sitesSpinner.setAdapter(null);

        //reset selection
        selectedRegion = null;
        selectedSite = null;
    }

    /**
     * Company area was chosen - update the TextView and the Sites Spinner
     */
    private void regionChanged() {
        // Builds a fresh site adapter from the chosen region's Sites, so sitesAdapter always
        // matches selectedRegion.
        chooseArea.setText(selectedRegion.Name);

        //reset text
        chooseSite.setText(R.string.choose_site_mandatory);

        sitesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedRegion.Sites);
        sitesSpinner.setAdapter(sitesAdapter);

        //reset selection
        selectedSite = null;
    }

    /**
     * Company site was chosen - update the TextView
     */
    private void siteChanged() {
        // Only the label changes; the site has no dependent spinner.
        chooseSite.setText(selectedSite.Name);
    }

    /**
     * Puts back the values saved by onSaveInstanceState; it must run after initViews, because it
     * writes into the views and reads companiesAdapter, which initViews creates.
     */
    private void restoreState(Bundle savedInstanceState) {
        location.setText(savedInstanceState.getString("location"));
        damage.setText(savedInstanceState.getString("damage"));
        title.setText(savedInstanceState.getString("title"));
        eventDate.setText(savedInstanceState.getString("eventDate"));
        eventTime.setText(savedInstanceState.getString("eventTime"));
        description.setText(savedInstanceState.getString("description"));
        personFullName.setText(savedInstanceState.getString("personFullName"));
        personCarLicence.setText(savedInstanceState.getString("personCarLicence"));
        personMixerNumber.setText(savedInstanceState.getString("personMixerNumber"));
        thirdPartyFullName.setText(savedInstanceState.getString("thirdPartyFullName"));
        thirdPartyCarLicence.setText(savedInstanceState.getString("thirdPartyCarLicence"));
        thirdPartyCompany.setText(savedInstanceState.getString("thirdPartyCompany"));
        damage_location.setText(savedInstanceState.getString("damage_location"));

        // A missing key gives null here, which leaves the event type unchosen and the label
        // untouched below.
        selectedEventType = savedInstanceState.getParcelable("type");
        IsInsuranceReported = savedInstanceState.getBoolean("insurance_reported");

        companyPos = savedInstanceState.getInt("companyPos");
        regionPos = savedInstanceState.getInt("regionPos");
        sitePos = savedInstanceState.getInt("sitePos");

        mEventYear = savedInstanceState.getInt("mEventYear");
        mEventMonth = savedInstanceState.getInt("mEventMonth");
        mEventDay = savedInstanceState.getInt("mEventDay");

        mEventHour = savedInstanceState.getInt("mEventHour");
        mEventMinute = savedInstanceState.getInt("mEventMinute");

        // Rebuilds the cascade top down: companyChanged creates regionsAdapter and regionChanged
        // creates sitesAdapter, so each getItem below needs the step above it to have run first.
        // The change methods are called directly rather than through the selection listeners, so
        // the restored regionPos and sitePos are not reset to -1 on the way.
        if (companyPos >= 0) {
            selectedCompany = companiesAdapter.getItem(companyPos);
            companyChanged(); //update ui after company change
            if (regionPos >= 0) {
                // Set after companyChanged because companyChanged clears selectedRegion; the same
                // holds for selectedSite after regionChanged.
                selectedRegion = regionsAdapter.getItem(regionPos);
                regionChanged(); //update ui after region change
                if (sitePos >= 0) {
                    selectedSite = sitesAdapter.getItem(sitePos);
                    siteChanged(); //update ui after site change
                }
            }
        }

        // Only the label is restored; eventTypesSpinner itself keeps its default selection.
        if (selectedEventType != null) {
            chooseType.setText(selectedEventType.Name);
        }

        // Redraws the checkbox image to match the restored flag, the same way the click listener
        // in initViews does.
        if (IsInsuranceReported) {
            insurance_reported.setBackgroundResource(R.drawable.ic_checkbox_on);
        } else {
            insurance_reported.setBackgroundResource(R.drawable.ic_checkbox_off);
        }
    }

    /**
     * Sets components that will be used in the form
     */
    private void initViews() {

        /* companies spinner init section */
        companiesSpinner = (MySpinner) findViewById(R.id.companiesSpinner);
        // The company list must already be loaded (onCreateView sets companies before calling
        // initViews); the region and site spinners get no adapter here and get one only from
        // companyChanged and regionChanged.
        companiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies);
        companiesSpinner.setAdapter(companiesAdapter);

        //listener also fires when the same item is selected again
        companiesSpinner.setOnItemSelectedEvenIfUnchangedListener(companyItemSelected);

        /* regions spinner init section */
        regionsSpinner = (MySpinner) findViewById(R.id.regions_spinner);

        //listener also fires when the same item is selected again
        regionsSpinner.setOnItemSelectedEvenIfUnchangedListener(regionItemSelected);

        /* sites spinner init section */
        sitesSpinner = (MySpinner) findViewById(R.id.sites_spinner);

        //listener also fires when the same item is selected again
        sitesSpinner.setOnItemSelectedEvenIfUnchangedListener(siteItemSelected);

        /* text views setup */
        chooseCompany = (TextView) findViewById(R.id.switchCar);
        // The three labels share spinnersClickListener, which tells them apart by view id.
        chooseCompany.setOnClickListener(spinnersClickListener);

        chooseSite = (TextView) findViewById(R.id.choose_site);
        chooseSite.setOnClickListener(spinnersClickListener);

        chooseArea = (TextView) findViewById(R.id.choose_region);
        chooseArea.setOnClickListener(spinnersClickListener);

        imageOne = (ImageView)findViewById(R.id.image1);
        // All four image views share imagesOnclick, which maps each id to its photo slot number.
        imageOne.setOnClickListener(imagesOnclick);

        imageTwo = (ImageView)findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);

        imageThree = (ImageView)findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);

        imageFour = (ImageView)findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        locationHolder = findViewById(R.id.location_holder);
        // The holder views are the larger tap areas around each field; all share
        // onTextBoxClickListener, which opens the keyboard or a picker for the matching field.
        locationHolder.setOnClickListener(onTextBoxClickListener);

        damageHolder = findViewById(R.id.damage_holder);
        damageHolder.setOnClickListener(onTextBoxClickListener);

        titleHolder = findViewById(R.id.event_subject_holder);
        titleHolder.setOnClickListener(onTextBoxClickListener);

        eventDateHolder = findViewById(R.id.event_date_holder);
        eventDateHolder.setOnClickListener(onTextBoxClickListener);

        eventTimeHolder = findViewById(R.id.event_time_holder);
        eventTimeHolder.setOnClickListener(onTextBoxClickListener);

        descriptionHolder = findViewById(R.id.event_description_holder);
        descriptionHolder.setOnClickListener(onTextBoxClickListener);

        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(onTextBoxClickListener);

        personFullNameHolder = findViewById(R.id.personFullName_holder);
        personFullNameHolder.setOnClickListener(onTextBoxClickListener);

        personCarLicenceHolder = findViewById(R.id.personCarLicence_holder);
        personCarLicenceHolder.setOnClickListener(onTextBoxClickListener);

        PersonMixerNumberHolder = findViewById(R.id.personMixerNumber_holder);
        PersonMixerNumberHolder.setOnClickListener(onTextBoxClickListener);

        thirdPartyFullNameHolder = findViewById(R.id.thirdPartyFullName_holder);
        thirdPartyFullNameHolder.setOnClickListener(onTextBoxClickListener);

        thirdPartyCarLicenceHolder = findViewById(R.id.thirdPartyCarLicence_holder);
        thirdPartyCarLicenceHolder.setOnClickListener(onTextBoxClickListener);

        thirdPartyCompanyHolder = findViewById(R.id.thirdPartyCompany_holder);
        thirdPartyCompanyHolder.setOnClickListener(onTextBoxClickListener);

        damage_location_Holder = findViewById(R.id.damage_location_holder);
        damage_location_Holder.setOnClickListener(onTextBoxClickListener);

        findlocation = (TextView)findViewById(R.id.set_auto_location);
        // Each tap flips between automatic and manual location entry.
        findlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads location and other fields at tap time, so it does not matter
                // that location is looked up further down in initViews.
                lookingForAddress = !lookingForAddress;
                if (lookingForAddress) {
                    changeAddressEnabled(true);
                    checkAndDisplayNoGPSDialog();
                    CarLeasingApplication application = (CarLeasingApplication) getActivity().getApplication();
                    // A placeholder text shown while waiting; sendReport treats this exact text as
                    // an empty location, so a report cannot be sent before an address arrives.
                    location.setText(R.string.looking_for_address);
                    location.setEnabled(false);
                    location.setClickable(false);
                    location.setFocusable(false);

                    // If the application already knows a last location, it is shown at once
                    // instead of waiting for the next onAddressChanged call.
                    if (application.getLastLocation() != null) {
                        onAddressChanged(application.getLastLocation());
                    }

                } else {
                    // Turning the toggle off clears the field and makes it editable again, so
                    // stale automatic text never stays behind.
                    changeAddressEnabled(false);
                    location.setText("");
                    location.setEnabled(true);
                    location.setClickable(true);
                    location.setFocusable(true);

                }
            }
        });

        eventDate = (TextView) findViewById(R.id.event_date);

        eventTime = (TextView) findViewById(R.id.event_time);

        location = (EditText)findViewById(R.id.location);

        damage = (EditText)findViewById(R.id.damage);
        damage_location = (EditText)findViewById(R.id.damage_location);

        title = (EditText)findViewById(R.id.event_subject);

        personFullName = (EditText) findViewById(R.id.personFullName);

        personCarLicence = (EditText) findViewById(R.id.personCarLicence);

        personMixerNumber = (EditText) findViewById(R.id.personMixerNumber);

        thirdPartyFullName = (EditText) findViewById(R.id.thirdPartyFullName);

        thirdPartyCarLicence = (EditText) findViewById(R.id.thirdPartyCarLicence);

        thirdPartyCompany = (EditText) findViewById(R.id.thirdPartyCompany);

        description = (EditText)findViewById(R.id.event_description);
        // The hint is wrapped in two small tags and parsed as HTML, so it is drawn smaller than
        // the field text.
        description.setHint(Html.fromHtml("<small><small>"+getString(R.string.EventDescription_Hint)+"</small></small>"));

        insurance_reported = (ImageView) findViewById(R.id.insurance_reported);
        insurance_reported.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the checkbox drawable to match, so the image always
                // mirrors IsInsuranceReported.
                IsInsuranceReported = !IsInsuranceReported;
                if (IsInsuranceReported) {
                    insurance_reported.setBackgroundResource(R.drawable.ic_checkbox_on);
                } else {
                    insurance_reported.setBackgroundResource(R.drawable.ic_checkbox_off);
                }
            }
        });

        /* event types spinner init section */
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // Event types come from the same cached init response that onCreateView reads companies
        // from, under the key "initData".
        eventTypesAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, initResponse.EventTypes);
        eventTypesSpinner = (MySpinner) findViewById(R.id.event_types_spinner);
        eventTypesSpinner.setAdapter(eventTypesAdapter);
        eventTypesSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is read from eventTypesAdapter, and chooseType is looked up below
                // before any user tap can fire this listener.
                selectedEventType = eventTypesAdapter.getItem(position);
                chooseType.setText(selectedEventType.Name);
                lastPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Like the other labels, this one opens its spinner when tapped.
        chooseType = (TextView) findViewById(R.id.choose_event_type);
        chooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTypesSpinner.performClick();
            }
        });

    }

    /**
     * Loads the photo stored for each of the four slot numbers into its image view with Glide, or
     * clears the view when the slot has no path, so a removed photo does not leave an old picture
     * on screen.
     */
    private void displayImages(){

        ImageManager manager = ImageManager.getInstance();
        // These slot numbers are the same ones imagesOnclick passes to createCapturePhotoSelector,
        // which ties each image view to one slot.
        String path = manager.getImageToDisplay(32);

        if (path != null && path.length() > 0) {
            Glide.with(mContext).load(path).into(imageOne);
        } else {
            // Both a null and an empty path count as no photo.
            imageOne.setImageBitmap(null);
        }

        path = manager.getImageToDisplay(33);

        if (path != null && path.length() > 0) {
            Glide.with(mContext).load(path).into(imageTwo);
        } else {
            imageTwo.setImageBitmap(null);
        }

        path = manager.getImageToDisplay(34);

        if (path != null && path.length() > 0) {
            Glide.with(mContext).load(path).into(imageThree);
        } else {
            imageThree.setImageBitmap(null);
        }

        path = manager.getImageToDisplay(35);

        if (path != null && path.length() > 0) {
            Glide.with(mContext).load(path).into(imageFour);
        } else {
            imageFour.setImageBitmap(null);
        }
    }

    /**
     * Maps each image view to its photo slot; unknown ids do nothing.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.image1:
                    createCapturePhotoSelector(32);
                    break;
                case R.id.image2:
                    createCapturePhotoSelector(33);
                    break;
                case R.id.image3:
                    createCapturePhotoSelector(34);
                    break;
                case R.id.image4:
                    createCapturePhotoSelector(35);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the layout is inflated, the cached companies are read, initViews creates
        // the views and adapters, and only then can saved state be applied.
        rootView = inflater.inflate(R.layout.report_event, container, false);
        displayReportActionbar(R.string.event_title);
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // initViews builds companiesAdapter from this list, so it must be set first.
        companies = initResponse.Companies;
        initViews();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // mContext and mActivity are set after restoreState; the restore path does not use them,
        // but setFocus and hideKeyboard do.
        mContext = getActivity();
        mActivity = getActivity();
        return rootView;
    }

    /**
     * Checks the form one field at a time in a fixed order (site, location, type, title,
     * description, date, time, damage); the first failure shows a toast, moves the user to that
     * field and returns without sending.
     */
    @Override
    public void sendReport() {

        // A site can only be set after a region and a company, so a non-null site means the whole
        // cascade is complete.
        if (selectedSite == null) {
            Toast.makeText(getActivity(), R.string.no_site_selected, Toast.LENGTH_LONG).show();
            // Focus requests go from the bottom level up, so the last call wins and the highest
            // unchosen level ends up focused; with a company chosen but no region, both sitePos
            // and regionPos are -1 and the regions spinner keeps focus.
            if (sitePos == -1) {
                sitesSpinner.requestFocus();
            }
            if (regionPos == -1) {
                regionsSpinner.requestFocus();
            }
            if (companyPos == -1) {
                companiesSpinner.requestFocus();
            }
            return;
        }

        // The placeholder shown while waiting for an automatic address is rejected like an empty
        // field.
        if (location.getText().toString().trim().length() == 0
                || location.getText().toString().equals(getString(R.string.looking_for_address))) {
            Toast.makeText(getActivity(), R.string.location_empty, Toast.LENGTH_LONG).show();
            setFocus(location);
            return;
        }
        if (selectedEventType == null) {
            Toast.makeText(getActivity(), R.string.type_not_chosen, Toast.LENGTH_LONG).show();
            eventTypesSpinner.requestFocus();
            return;
        }

        if (title.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.subject_empty, Toast.LENGTH_LONG).show();
            setFocus(title);
            return;
        }

        if (description.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.description_empty, Toast.LENGTH_LONG).show();
            setFocus(description);
            return;
        }

        // For the date and time, the picker dialog is opened instead of moving focus, because
        // those fields are filled only through the pickers.
        if (eventDate.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.eventdate_empty, Toast.LENGTH_LONG).show();
            getDateFromPicker(eventDate);
            return;
        }

        if (eventTime.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.eventtime_empty, Toast.LENGTH_LONG).show();
            getTimeFromPicker(eventTime);
            return;
        }

        if (damage.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.damage_empty, Toast.LENGTH_LONG).show();
            setFocus(damage);
            return;
        }
        // The keyboard is hidden only once every check has passed and the report is about to be
        // sent.
        hideKeyboard();

        // Builds the timestamp from the stored numbers with zero padding; for example month 3, day
        // 5, hour 9 and minute 7 give "-03-05T09:07:00" after the year, and the seconds are always
        // 00.
        String dateEvent = String.format("%d-%02d-%02dT%02d:%02d:00", mEventYear, mEventMonth, mEventDay, mEventHour, mEventMinute);
        final ExceptionalEvent exceptionalEvent = new ExceptionalEvent();

        exceptionalEvent.EventType = selectedEventType.Name;
        exceptionalEvent.EventTypeId = selectedEventType.Id;
        exceptionalEvent.Description = description.getText().toString();
        exceptionalEvent.Address = location.getText().toString();
        exceptionalEvent.Title = title.getText().toString();
        exceptionalEvent.DamageDescription = damage.getText().toString();
        exceptionalEvent.DateEvent = dateEvent;
        exceptionalEvent.CompanyId = selectedCompany.Id;
        exceptionalEvent.RegionId = selectedRegion.Id;
        exceptionalEvent.SiteId = selectedSite.Id;
        exceptionalEvent.InvolvedName = personFullName.getText().toString();
        exceptionalEvent.InvolvedCarNumber = personCarLicence.getText().toString();
        exceptionalEvent.InvolvedArbelNumber = personMixerNumber.getText().toString();
        exceptionalEvent.ExtraPartyName = thirdPartyFullName.getText().toString();
        exceptionalEvent.ExtraPartyCarNumber = thirdPartyCarLicence.getText().toString();
        exceptionalEvent.ExtraPartyCompany = thirdPartyCompany.getText().toString();
        exceptionalEvent.ReportedYN = IsInsuranceReported;
        exceptionalEvent.DamageLocation = damage_location.getText().toString();


        if (exceptionalEvent.Address.length() == 0){
            exceptionalEvent.Address = " ";
        }
        // The loading dialog is hidden as the first step of the callback, whatever the result.
        displayDialog(R.string.loading);
        ServerManager.getInstance().reportExceptionalEvent(exceptionalEvent, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorMessage, String response) {
                hideDialog();
                try {
                    // Only result code 100 counts as success: the user gets a toast and the
                    // fragment is popped off the back stack; any other code shows the server's
                    // message in an alert. Any exception thrown here, for example when
                    // getActivity() returns null after the fragment is detached, is caught and
                    // ignored.
                    if (errorCode == 100) {
                        Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        DialogHelper.getInstance().showAlertDialog(errorMessage);
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Images are redrawn on every resume, so photos taken on another screen appear when the user
     * returns.
     */
    @Override
    public void onResume() {

        super.onResume();
        displayImages();
    }

    /**
     * Opens a date picker that starts on the date already shown, or on today when the field is
     * empty or its text cannot be parsed, since a ParseException leaves the calendar at the
     * current time.
     */
    private void getDateFromPicker(final TextView txtDate){
        Calendar calendar = Calendar.getInstance();
        if (!txtDate.getText().toString().equals("")) {
            String datePicked = txtDate.getText().toString();
            // The field text is written without zero padding (for example "5-3-" and the year),
            // and SimpleDateFormat still parses such numeric fields under "dd-MM-yyyy".
            SimpleDateFormat dateParser = new SimpleDateFormat("dd-MM-yyyy");
            try {
                calendar.setTime(dateParser.parse(datePicked));
            } catch (ParseException e) {

            }
        }

        // Calendar months are zero-based, which is the form DatePickerDialog expects, so no
        // conversion is needed here.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        // The picker reports a zero-based month; adding 1 gives the calendar month
                        // used in both the text and mEventMonth.
                        int monthday = selectedmonth + 1;
                        txtDate.setText(
                                selectedday + "-"
                                        + monthday + "-" + selectedyear);
                        mEventYear = selectedyear;
                        mEventMonth = monthday;
                        mEventDay = selectedday;

                        // Chains straight into the time picker when no time has been chosen yet;
                        // otherwise it moves on to the first person field.
                        if (eventTime.getText().toString().equals("")) {
                            getTimeFromPicker(eventTime);
                        } else {
                            setFocus(personFullName);
                        }

                    }
                }, year, month, day);
        dpd.show();
    }

    /**
     * Opens a time picker that starts at the shown time, or at the current time when the field is
     * empty or does not parse.
     */
    private void getTimeFromPicker(final TextView txtTime){
        // Single-element holders for the starting hour and minute passed to the dialog.
        final Integer[] hour = new Integer[1];
        final Integer[] minute = new Integer[1];

        Calendar calendar = Calendar.getInstance();
        if (!txtTime.getText().toString().equals("")) {
            String timePicked = txtTime.getText().toString();
            // Parsing "HH:mm" leaves the date parts of the calendar at the parser's default; only
            // the hour and minute are read below.
            SimpleDateFormat dateParser = new SimpleDateFormat("HH:mm");
            try {
                calendar.setTime(dateParser.parse(timePicked));
            } catch (ParseException e) {

            }
        }

        hour[0] = calendar.get(Calendar.HOUR_OF_DAY);
        minute[0] = calendar.get(Calendar.MINUTE);

        // The false argument asks for a 12-hour display, but onTimeSet still receives hourOfDay
        // from 0 to 23.
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteSet) {

                // A leading "0" plus keeping the last two characters pads to two digits: 7 becomes
                // "07" → "07", and 14 becomes "014" → "14".
                String hourStr = "0"+ hourOfDay;
                String minuteStr = "0"+ minuteSet;

                txtTime.setText(hourStr.substring(hourStr.length() - 2) + ":" + minuteStr.substring(minuteStr.length() - 2));
                mEventHour = hourOfDay;
                mEventMinute = minuteSet;
                setFocus(personFullName);
            }
        }, hour[0], minute[0], false);

        mTimePicker.show();
    }

    /**
     * Moves focus to the field and toggles the soft keyboard with SHOW_FORCED, so the keyboard
     * comes up even without a direct tap on the field; it needs mContext set in onCreateView.
     */
    private void setFocus(final EditText toFocus) {
        toFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Called from outside when the stored photos change, and redraws all four slots.
     */
    @Override
    public void refreshImages() {
        displayImages();
    }

    /**
     * Writes the address as city, street and number separated by spaces, but only while automatic
     * location is on and the address is not null; any exception while doing so is caught and
     * ignored.
     */
    @Override
    public void onAddressChanged(Address address) {
        try {

            if (address != null) {
                if (lookingForAddress) {
                    location.setText(address.city + " "+ address.street + " " + address.number);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Clears the shared static activity only if it is still this fragment's activity, so a
     * reference set by another instance under another activity is left in place.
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
    /**
     * Shows the keyboard or a picker for the field whose holder was clicked
     */
    private View.OnClickListener onTextBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Date and time holders open their pickers; every other holder opens the keyboard on
            // its text field, and the location holder and layout both lead to the location field.
            switch (v.getId()){
                case R.id.event_subject_holder:
                    showKeyboard(title);
                    break;
                case R.id.event_date_holder:
                    getDateFromPicker(eventDate);
                break;
                case R.id.event_time_holder:
                    getTimeFromPicker(eventTime);
                    break;
                case R.id.event_description_holder:
                    showKeyboard(description);
                    break;
                case R.id.location_holder:
                case R.id.location_layout:
                    showKeyboard(location);
                    break;
                case R.id.personFullName_holder:
                    showKeyboard(personFullName);
                    break;
                case R.id.personCarLicence_holder:
                    showKeyboard(personCarLicence);
                    break;
                case R.id.personMixerNumber_holder:
                    showKeyboard(personMixerNumber);
                    break;
                case R.id.thirdPartyFullName_holder:
                    showKeyboard(thirdPartyFullName);
                    break;
                case R.id.thirdPartyCarLicence_holder:
                    showKeyboard(thirdPartyCarLicence);
                    break;
                case R.id.thirdPartyCompany_holder:
                    showKeyboard(thirdPartyCompany);
                    break;
                case R.id.damage_holder:
                    showKeyboard(damage);
                    break;
                case R.id.damage_location_holder:
                    showKeyboard(damage_location);
                    break;
            }
        }
    };

}
