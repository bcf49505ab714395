/*
 * Builds an environment incident report form, checks it field by field, and posts it as an
 * EnvironmentEvent through ServerManager. The lists it offers come from the "initData"
 * InitResponse in SharedData. Company, region and site form a cascade where each choice rebuilds
 * the next list and clears the choices below it. Text labels act as buttons that open the
 * spinners, and the chosen items are kept in fields that are saved to and restored from the
 * instance Bundle. Date and time pickers write both the visible text and numeric fields, and
 * sendReport turns those numeric fields into timestamps. initViews must run before restoreState,
 * because restoring writes into the views and adapters that initViews creates.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.talvitix.checkup.models.EnvironmentEvent;
import com.talvitix.checkup.models.EventType;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MyMultiSpinner;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fields hold two kinds of state: view references found in initViews, and the user's current
 * choices. sendReport reads the choice fields, not the label texts, when it builds the event.
 */
public class EnvironmentReportFragment extends BaseFragment implements ImagesInterface, ReportFragment, LocationListenerFragment
{
	Context mContext;
	/**
	 * Indexes into the company, region and site adapters, where -1 means nothing is chosen. A
	 * parent change resets the lower ones to -1. They are saved to the Bundle so restoreState can
	 * pick the same items again, and sendReport reads them to decide which spinner gets focus.
	 */
	int companyPos = -1, regionPos = -1, sitePos = -1;
	List<Company> companies;
	Company selectedCompany;
	/**
	 * Each holds the item picked in one single-choice list and stays null until the user picks or
	 * state is restored. sendReport refuses to send while any of these six is null.
	 */
	EventType selectedEventType, SelectedReportSource, SelectedReportTo, SelectedEventSubjects, SelectedImmidiateAction, SelectedImmidiateActionStatus;
	/**
	 * The comma text built by the multi-choice damage spinner. Null or empty means no damage type
	 * is chosen. The value is sent as DamageType and also used to restore the spinner's checks.
	 */
	String SelectedDamageDetails;
	/**
	 * Each of the six single-choice list listeners overwrites this with the index it just
	 * received, so it reflects whichever list fired last.
	 */
	int lastPosition = -1;
	Company.Site selectedSite;
	Company.Region selectedRegion;
	RelativeLayout locationLayout;
	TextView chooseType, chooseEventType, chooseSubject, ReportSource, ReportTo, DamageDetails, ImmidiateAction, ImmidiateActionStatus, RepairETA, eventDate, eventTime;
	TextView chooseCompany, chooseArea, chooseSite;
	TextView findlocation;
	EditText location, description;
	EditText reporter_details, damage_location;
	MySpinner companiesSpinner, regionsSpinner, sitesSpinner, eventTypesSpinner, ReportSourceSpinner, ReportToSpinner, EventSubjectSpinner, ImmidiateActionSpinner, ImmidiateActionStatusSpinner;
	MyMultiSpinner DamageDetailsSpinner;
	ArrayAdapter<Company> companiesAdapter;
	ArrayAdapter<Company.Region> regionsAdapter;
	ArrayAdapter<Company.Site> sitesAdapter;
	ArrayAdapter<EventType> eventTypesAdapter,reportSourceAdapter,reportToAdapter,eventSubjectsAdapter,damageDetailsAdapter,ImmidiateActionAdapter,ImmidiateActionStatusAdapter;
	RadioButton HasReportedYes, HasReportedNo, HasAFineYes, HasAFineNo, HasCourtSummonYes, HasCourtSummonNo, HasFactoryHaltYes, HasFactoryHaltNo;
	EditText FineNumber, FineReceiverIdentity, ImmidiateActionRemarks, RepairResposible, GeneralRemarks, DamageDetailsRemarks,FineAmount;
	View descriptionHolder,eventDateHolder,locationHolder, reporterdetailsHolder,damage_location_Holder,FineNumberHolder,FineReceiverIdentityHolder,FineAmountHolder,ImmidiateActionRemarksHolder,RepairResposibleHolder,GeneralRemarksHolder,DamageDetailsRemarksHolder,RepairETAHolder;
	/**
	 * Flipped by the find-location label. While true, onAddressChanged writes addresses into the
	 * location field and the field is locked against typing.
	 */
	boolean lookingForAddress;
	ImageView imageOne;
	ImageView imageTwo;
	ImageView imageThree;
	ImageView imageFour;
	/**
	 * Static, so the static hideKeyboard can reach it. It holds the activity of the most recently
	 * created view of this fragment until that view is destroyed.
	 */
	static Activity mActivity;
	
	
	/**
	 * Event date and time as numbers, with the month 1-based (the picker's monthOfYear plus one).
	 * They stay zero until a picker sets them or state is restored, and sendReport formats them
	 * into DateEvent.
	 */
	private int mEventYear, mEventMonth, mEventDay;
	private int mEventHour, mEventMinute;
	/**
	 * Repair date as numbers, written only by the date picker when it is called with APP_TYPE_ETA.
	 * They are formatted into DateFix at midnight.
	 */
	private int mETAYear, mETAMonth, mETADay;
	
	/**
	 * Saves every typed text, the chosen list items, both buttons of each yes/no pair, and the
	 * numeric dates. Company, region and site are stored as positions rather than objects, so
	 * restoring them depends on the initData lists keeping the same order and length.
	 */
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("location",location.getText().toString());
		outState.putString("reporter_details",reporter_details.getText().toString());
		outState.putString("FineNumber",FineNumber.getText().toString());
		outState.putString("FineAmount",FineAmount.getText().toString());
		outState.putString("FineReceiverIdentity",FineReceiverIdentity.getText().toString());
		outState.putString("ImmidiateActionRemarks",ImmidiateActionRemarks.getText().toString());
		outState.putString("RepairResposible",RepairResposible.getText().toString());
		outState.putString("GeneralRemarks",GeneralRemarks.getText().toString());
		outState.putString("DamageDetailsRemarks",DamageDetailsRemarks.getText().toString());
		outState.putString("description",description.getText().toString());
		outState.putString("eventDate",eventDate.getText().toString());
		outState.putString("eventTime",eventTime.getText().toString());
		outState.putString("RepairETA",RepairETA.getText().toString());
		outState.putString("damage_location",damage_location.getText().toString());
		// May be null when no damage type was ever chosen. restoreState treats null the same as
		// empty.
		outState.putString("DamageDetails",SelectedDamageDetails);
		outState.putParcelable("type",selectedEventType);
		outState.putParcelable("ReportSource",SelectedReportSource);
		outState.putParcelable("ReportTo",SelectedReportTo);
		outState.putParcelable("EventSubject",SelectedEventSubjects);
		outState.putParcelable("ImmidiateAction",SelectedImmidiateAction);
		outState.putParcelable("ImmidiateActionStatus",SelectedImmidiateActionStatus);
		outState.putBoolean("HasReportedYes",HasReportedYes.isChecked());
		outState.putBoolean("HasReportedNo",HasReportedNo.isChecked());
		outState.putBoolean("HasAFineYes",HasAFineYes.isChecked());
		outState.putBoolean("HasAFineNo",HasAFineNo.isChecked());
		outState.putBoolean("HasCourtSummonYes",HasCourtSummonYes.isChecked());
		outState.putBoolean("HasCourtSummonNo",HasCourtSummonNo.isChecked());
		outState.putBoolean("HasFactoryHaltYes",HasFactoryHaltYes.isChecked());
		outState.putBoolean("HasFactoryHaltNo",HasFactoryHaltNo.isChecked());
		outState.putInt("companyPos", companyPos);
		outState.putInt("regionPos", regionPos);
		outState.putInt("sitePos", sitePos);
		outState.putInt("mEventYear", mEventYear);
		outState.putInt("mEventMonth", mEventMonth);
		outState.putInt("mEventDay", mEventDay);
		outState.putInt("mEventHour", mEventHour);
		outState.putInt("mEventMinute", mEventMinute);
		outState.putInt("mETAYear", mETAYear);
		outState.putInt("mETAMonth", mETAMonth);
		outState.putInt("mETADay", mETADay);
	}
	
	/**
	 * Inflates the layout, loads the company list, and builds the views. Only then does it restore
	 * saved state, because restoreState writes into views and adapters that initViews creates.
	 */
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.environment_report, container, false);
		displayReportActionbar(R.string.evironment_title);
		// companies must be assigned before initViews, which builds companiesAdapter from this
		// list.
		InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
		companies = data.Companies;
		
		
		initViews();
		if(savedInstanceState != null)
			restoreState(savedInstanceState);
		
		// These are set after restoreState, which does not use them. setFocus and displayImages
		// read mContext, and hideKeyboard reads mActivity.
		mContext = getActivity();
		mActivity = getActivity();
		
		return rootView;
	}
	
	/**
	 * Static so it can be reached without an instance, which means it depends on mActivity still
	 * being set. When no view has focus, a new View built on the activity stands in, so
	 * getWindowToken has an object to be called on.
	 */
	private static void hideKeyboard()
	{
		InputMethodManager  imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View  focusedView = mActivity.getCurrentFocus();
		imm.hideSoftInputFromWindow(((focusedView == null) ? new View(mActivity) : focusedView).getWindowToken(), 0);
	}
	
	/**
	 * Shows the company's name, resets the area and site labels to their mandatory prompts, and
	 * builds a new region adapter from selectedCompany.Regions. It also empties the site spinner
	 * and clears both lower choices. It leaves the position fields alone; its callers set those.
	 */
	private void companyChanged ()
	{
		chooseCompany.setText(selectedCompany.Name);
		chooseArea.setText(R.string.choose_area_mandatory);
		chooseSite.setText(R.string.choose_site_mandatory);
		regionsAdapter = new ArrayAdapter<Company.Region>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedCompany.Regions);
		regionsSpinner.setAdapter(regionsAdapter);
		sitesSpinner.setAdapter(null);
		selectedRegion = null;
		selectedSite = null;
	}
	
	/**
	 * Same pattern one level down: shows the region name, resets the site prompt, builds the site
	 * adapter from selectedRegion.Sites, and clears selectedSite. It needs selectedRegion to be
	 * non-null.
	 */
	private void regionChanged ()
	{
		chooseArea.setText(selectedRegion.Name);
		chooseSite.setText(R.string.choose_site_mandatory);
		sitesAdapter = new ArrayAdapter<Company.Site>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedRegion.Sites);
		sitesSpinner.setAdapter(sitesAdapter);
		selectedSite = null;
	}
	
	private void siteChanged ()
	{
		chooseSite.setText(selectedSite.Name);
	}
	
	/**
	 * Puts back texts, list choices, radio states and numeric dates, then rebuilds the company
	 * cascade top-down. The order is required: companyChanged creates the regionsAdapter that
	 * regionPos indexes into, and regionChanged creates the sitesAdapter for sitePos. For example,
	 * companyPos 2, regionPos 0 and sitePos -1 restore the company and the region, and the site
	 * label keeps its prompt.
	 */
	private void restoreState(Bundle savedInstanceState)
	{
		
		location.setText(savedInstanceState.getString("location"));
		reporter_details.setText(savedInstanceState.getString("reporter_details"));
		FineNumber.setText(savedInstanceState.getString("FineNumber"));
		FineAmount.setText(savedInstanceState.getString("FineAmount"));
		FineReceiverIdentity.setText(savedInstanceState.getString("FineReceiverIdentity"));
		ImmidiateActionRemarks.setText(savedInstanceState.getString("ImmidiateActionRemarks"));
		RepairResposible.setText(savedInstanceState.getString("RepairResposible"));
		GeneralRemarks.setText(savedInstanceState.getString("GeneralRemarks"));
		DamageDetailsRemarks.setText(savedInstanceState.getString("DamageDetailsRemarks"));
		eventDate.setText(savedInstanceState.getString("eventDate"));
		eventTime.setText(savedInstanceState.getString("eventTime"));
		RepairETA.setText(savedInstanceState.getString("RepairETA"));
		description.setText(savedInstanceState.getString("description"));
		damage_location.setText(savedInstanceState.getString("damage_location"));
		selectedEventType = savedInstanceState.getParcelable("type");
		SelectedReportSource = savedInstanceState.getParcelable("ReportSource");
		SelectedReportTo = savedInstanceState.getParcelable("ReportTo");
		SelectedEventSubjects = savedInstanceState.getParcelable("EventSubject");
		SelectedDamageDetails = savedInstanceState.getString("DamageDetails");
		SelectedImmidiateAction = savedInstanceState.getParcelable("ImmidiateAction");
		SelectedImmidiateActionStatus = savedInstanceState.getParcelable("ImmidiateActionStatus");
		HasReportedYes.setChecked(savedInstanceState.getBoolean("HasReportedYes"));
		HasReportedNo.setChecked(savedInstanceState.getBoolean("HasReportedNo"));
		HasAFineYes.setChecked(savedInstanceState.getBoolean("HasAFineYes"));
		HasAFineNo.setChecked(savedInstanceState.getBoolean("HasAFineNo"));
		HasCourtSummonYes.setChecked(savedInstanceState.getBoolean("HasCourtSummonYes"));
		HasCourtSummonNo.setChecked(savedInstanceState.getBoolean("HasCourtSummonNo"));
		HasFactoryHaltYes.setChecked(savedInstanceState.getBoolean("HasFactoryHaltYes"));
		HasFactoryHaltNo.setChecked(savedInstanceState.getBoolean("HasFactoryHaltNo"));
		mEventYear = savedInstanceState.getInt("mEventYear");
		mEventMonth = savedInstanceState.getInt("mEventMonth");
		mEventDay = savedInstanceState.getInt("mEventDay");
		mEventHour = savedInstanceState.getInt("mEventHour");
		mEventMinute = savedInstanceState.getInt("mEventMinute");
		mETAYear = savedInstanceState.getInt("mETAYear");
		mETAMonth = savedInstanceState.getInt("mETAMonth");
		mETADay = savedInstanceState.getInt("mETADay");
		
		companyPos = savedInstanceState.getInt("companyPos");
		regionPos = savedInstanceState.getInt("regionPos");
		sitePos = savedInstanceState.getInt("sitePos");
		if(companyPos >= 0)
		{
			// companyChanged clears selectedRegion and selectedSite. The nested blocks below set
			// them again from the saved positions.
			selectedCompany = companiesAdapter.getItem(companyPos);
			companyChanged();
			if(regionPos >= 0)
			{
				selectedRegion = regionsAdapter.getItem(regionPos);
				regionChanged();
				if(sitePos >= 0)
				{
					selectedSite = sitesAdapter.getItem(sitePos);
					siteChanged();
				}
			}
		}
		
		// A non-empty saved string restores both the label and the multi spinner's checks. Null or
		// empty shows the default damage prompt instead.
		if(SelectedDamageDetails != null && SelectedDamageDetails.length()>0) {
			DamageDetails.setText(SelectedDamageDetails);
			DamageDetailsSpinner.setSelection(SelectedDamageDetails);
		}
		else
			DamageDetails.setText(getResources().getString(R.string.damage));
		
		// The labels show the Name of each restored item. A null item leaves the label with its
		// layout text.
		if(selectedEventType != null)
			chooseType.setText(selectedEventType.Name);
		
		if(SelectedEventSubjects != null)
			chooseSubject.setText(SelectedEventSubjects.Name);
		
		if(SelectedReportSource != null)
			ReportSource.setText(SelectedReportSource.Name);
		
		if(SelectedReportTo != null)
			ReportTo.setText(SelectedReportTo.Name);
		
		if(SelectedImmidiateAction != null)
			ImmidiateAction.setText(SelectedImmidiateAction.Name);
		
		if(SelectedImmidiateActionStatus != null)
			ImmidiateActionStatus.setText(SelectedImmidiateActionStatus.Name);
	}
	
	/**
	 * A company pick resets the region and site positions to -1 before companyChanged runs,
	 * because the new company's region and site lists replace the old ones.
	 */
	private OnItemSelectedListener companyItemSelected = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
		{
			
			selectedCompany = (Company) spinner.getItemAtPosition(pos);
			companyPos = pos;
			regionPos = -1;
			sitePos = -1;
			companyChanged();
		}
		
		@Override
		public void onNothingSelected (AdapterView<?> spinner)
		{
		}
	};
	
	/**
	 * A region pick clears only the site position. The company choice stays as it is.
	 */
	private OnItemSelectedListener regionItemSelected = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
		{
			selectedRegion = (Company.Region) spinner.getItemAtPosition(pos);
			regionPos = pos;
			sitePos = -1;
			regionChanged();
		}
		
		@Override
		public void onNothingSelected (AdapterView<?> spinner)
		{
		}
	};
	
	/**
	 * A site pick ends the cascade. It only records the item and its index and updates the label.
	 */
	private OnItemSelectedListener siteItemSelected = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
		{
			selectedSite = (Company.Site) spinner.getItemAtPosition(pos);
			sitePos = pos;
			siteChanged();
		}
		
		@Override
		public void onNothingSelected (AdapterView<?> spinner)
		{
		}
	};
	
	/**
	 * The company, area and site labels are the visible controls. Tapping one calls performClick
	 * on the matching spinner, which opens its list.
	 */
	private OnClickListener spinnersClickListener = new OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			switch(v.getId())
			{
				
				case R.id.switchCar:
					companiesSpinner.performClick();
					break;
				
				case R.id.choose_region:
					regionsSpinner.performClick();
					break;
				
				case R.id.choose_site:
					sitesSpinner.performClick();
					break;
			}
		}
	};
	
	/**
	 * Finds every view and wires its listeners, and builds the adapters for all lists except
	 * region and site. Those two spinners get adapters later, through companyChanged and
	 * regionChanged.
	 */
	private void initViews ()
	{
		companiesSpinner = (MySpinner) findViewById(R.id.companiesSpinner);
		companiesAdapter = new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies);
		companiesSpinner.setAdapter(companiesAdapter);
		// Only the company spinner gets an adapter here, from the companies field set in
		// onCreateView.
		companiesSpinner.setOnItemSelectedEvenIfUnchangedListener(companyItemSelected);
		
		regionsSpinner = (MySpinner) findViewById(R.id.regions_spinner);
		regionsSpinner.setOnItemSelectedEvenIfUnchangedListener(regionItemSelected);
		
		sitesSpinner = (MySpinner) findViewById(R.id.sites_spinner);
		sitesSpinner.setOnItemSelectedEvenIfUnchangedListener(siteItemSelected);
		
		
		chooseCompany = (TextView) findViewById(R.id.switchCar);
		chooseCompany.setOnClickListener(spinnersClickListener);
		
		chooseSite = (TextView) findViewById(R.id.choose_site);
		chooseSite.setOnClickListener(spinnersClickListener);
		
		chooseArea = (TextView) findViewById(R.id.choose_region);
		chooseArea.setOnClickListener(spinnersClickListener);
		
		// Each holder area forwards its taps to onTextBoxClickListener, which then focuses the
		// field inside it or opens a picker.
		locationHolder = findViewById(R.id.location_holder);
		locationHolder.setOnClickListener(onTextBoxClickListener);
		
		descriptionHolder = findViewById(R.id.event_description_holder);
		descriptionHolder.setOnClickListener(onTextBoxClickListener);
		
		locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
		locationLayout.setOnClickListener(onTextBoxClickListener);
		
		reporterdetailsHolder = findViewById(R.id.reporter_details_holder);
		reporterdetailsHolder.setOnClickListener(onTextBoxClickListener);
		
		FineReceiverIdentityHolder = findViewById(R.id.FineReceiverIdentity_holder);
		FineReceiverIdentityHolder.setOnClickListener(onTextBoxClickListener);
		
		RepairResposibleHolder = findViewById(R.id.RepairResposible_holder);
		RepairResposibleHolder.setOnClickListener(onTextBoxClickListener);
		
		ImmidiateActionRemarksHolder = findViewById(R.id.ImmidiateActionRemarks_holder);
		ImmidiateActionRemarksHolder.setOnClickListener(onTextBoxClickListener);
		
		GeneralRemarksHolder = findViewById(R.id.GeneralRemarks_holder);
		GeneralRemarksHolder.setOnClickListener(onTextBoxClickListener);
		
		DamageDetailsRemarksHolder = findViewById(R.id.damageDetailsRemarks_holder);
		DamageDetailsRemarksHolder.setOnClickListener(onTextBoxClickListener);
		
		FineNumberHolder = findViewById(R.id.FineNumber_holder);
		FineNumberHolder.setOnClickListener(onTextBoxClickListener);
		
		FineAmountHolder = findViewById(R.id.fineAmount_holder);
		FineAmountHolder.setOnClickListener(onTextBoxClickListener);
		
		RepairETAHolder = findViewById(R.id.RepairETA_holder);
		RepairETAHolder.setOnClickListener(onTextBoxClickListener);
		
		damage_location_Holder = findViewById(R.id.damage_location_holder);
		damage_location_Holder.setOnClickListener(onTextBoxClickListener);
		
		
		
		// The first tap turns address lookup on: the field is locked, shows the
		// looking-for-address text, and gets the application's last known location right away if
		// there is one. The next tap turns lookup off, clears the field and unlocks it for typing.
		findlocation = (TextView) findViewById(R.id.set_auto_location);
		findlocation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				lookingForAddress = !lookingForAddress;
				if(lookingForAddress)
				{
					changeAddressEnabled(true);
					checkAndDisplayNoGPSDialog();
					CarLeasingApplication app = (CarLeasingApplication) getActivity().getApplication();
					location.setText(R.string.looking_for_address);
					location.setEnabled(false);
					location.setClickable(false);
					location.setFocusable(false);
					// Using the last known location fills the field at once instead of waiting for
					// the next onAddressChanged call.
					if(app.getLastLocation() != null)
						onAddressChanged(app.getLastLocation());
				}
				else
				{
					changeAddressEnabled(false);
					location.setText("");
					location.setEnabled(true);
					location.setClickable(true);
					location.setFocusable(true);

				}
				
			}
		});
		// location is looked up after the listener above is created. The listener reads it only
		// when tapped, and by then the field is set.
		location = (EditText) findViewById(R.id.location);
		
		eventDateHolder = findViewById(R.id.event_date_holder);
		eventDateHolder.setOnClickListener(onTextBoxClickListener);
		findViewById(R.id.event_time_holder).setOnClickListener(onTextBoxClickListener);
		
		eventDate = (TextView) findViewById(R.id.event_date);
		eventTime = (TextView) findViewById(R.id.event_time);
		RepairETA= (TextView) findViewById(R.id.RepairETA);
		damage_location = (EditText) findViewById(R.id.damage_location);
		reporter_details = (EditText) findViewById(R.id.reporter_details);
		FineNumber = (EditText) findViewById(R.id.FineNumber);
		FineAmount = (EditText) findViewById(R.id.fineAmount);
		FineReceiverIdentity = (EditText) findViewById(R.id.FineReceiverIdentity);
		ImmidiateActionRemarks = (EditText) findViewById(R.id.ImmidiateActionRemarks);
		RepairResposible = (EditText) findViewById(R.id.RepairResposible);
		GeneralRemarks = (EditText) findViewById(R.id.GeneralRemarks);
		DamageDetailsRemarks = (EditText) findViewById(R.id.damageDetailsRemarks);
		description = (EditText) findViewById(R.id.event_description);
		// Wrapping the hint text in two small tags makes Html.fromHtml render it at a reduced
		// size.
		description.setHint(Html.fromHtml("<small><small>" + getString(R.string.EventDescription_Hint) + "</small></small>"));
		
		// initData is read again here. All seven EventType lists come from its EnvironmentLists.
		InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
		eventTypesAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.EventTypes);
		eventSubjectsAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.EventSubjects);
		reportSourceAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.ReportSources);
		reportToAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.ReportTo);
		damageDetailsAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.DamageDetails);
		ImmidiateActionAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.ImmediateActions);
		ImmidiateActionStatusAdapter = new ArrayAdapter<EventType>(getActivity(), android.R.layout.simple_dropdown_item_1line, data.EnvironmentLists.ImmediateActionStatuses);
		eventTypesSpinner = (MySpinner) findViewById(R.id.event_types_spinner);
		eventTypesSpinner.setAdapter(eventTypesAdapter);
		// Stores the picked event type and shows its Name on chooseType. That label is assigned
		// further down in initViews and is written here only when a selection arrives.
		eventTypesSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				selectedEventType = eventTypesAdapter.getItem(pos);
				chooseType.setText(selectedEventType.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		
		// The subject list follows the same pattern. Its Name is later sent as the event Title.
		EventSubjectSpinner = (MySpinner) findViewById(R.id.event_title_spinner);
		EventSubjectSpinner.setAdapter(eventSubjectsAdapter);
		EventSubjectSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				SelectedEventSubjects = eventSubjectsAdapter.getItem(pos);
				chooseSubject.setText(SelectedEventSubjects.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		ReportSourceSpinner = (MySpinner) findViewById(R.id.report_source_spinner);
		ReportSourceSpinner.setAdapter(reportSourceAdapter);
		ReportSourceSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				SelectedReportSource = reportSourceAdapter.getItem(pos);
				ReportSource.setText(SelectedReportSource.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		
		ReportToSpinner = (MySpinner) findViewById(R.id.report_to_spinner);
		ReportToSpinner.setAdapter(reportToAdapter);
		ReportToSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				SelectedReportTo = reportToAdapter.getItem(pos);
				ReportTo.setText(SelectedReportTo.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		// Every check or uncheck rebuilds the whole selection string from the spinner. When the
		// string becomes empty, the label goes back to the damage prompt.
		DamageDetailsSpinner = (MyMultiSpinner) findViewById(R.id.damageDetails_spinner);
		DamageDetailsSpinner.setAdapter(damageDetailsAdapter);
		DamageDetailsSpinner.setOnMultiItemSelectedEvenIfUnchangedListener(new OnMultiChoiceClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				SelectedDamageDetails = DamageDetailsSpinner.getSelectedItemsAsString();
				if(SelectedDamageDetails.length()>0)
					DamageDetails.setText(SelectedDamageDetails);
				else 
					DamageDetails.setText(getResources().getString(R.string.damage));
			}
		});
		
		
		
		
		ImmidiateActionSpinner = (MySpinner) findViewById(R.id.ImmidiateAction_spinner);
		ImmidiateActionSpinner.setAdapter(ImmidiateActionAdapter);
		ImmidiateActionSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				SelectedImmidiateAction = ImmidiateActionAdapter.getItem(pos);
				ImmidiateAction.setText(SelectedImmidiateAction.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		
		ImmidiateActionStatusSpinner = (MySpinner) findViewById(R.id.ImmidiateActionStatus_spinner);
		ImmidiateActionStatusSpinner.setAdapter(ImmidiateActionStatusAdapter);
		ImmidiateActionStatusSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> spinner, View view, int pos, long id)
			{
				SelectedImmidiateActionStatus = ImmidiateActionStatusAdapter.getItem(pos);
				ImmidiateActionStatus.setText(SelectedImmidiateActionStatus.Name);
				lastPosition = pos;
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> spinner)
			{
			}
		});
		
		
		
		
		
		// These labels open their spinners on tap. They are assigned after the spinner listeners
		// above that write their text.
		chooseType = (TextView) findViewById(R.id.choose_event_type);
		chooseType.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				eventTypesSpinner.performClick();
			}
		});
		
		chooseSubject = (TextView) findViewById(R.id.choose_event_title);
		chooseSubject.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				EventSubjectSpinner.performClick();
			}
		});
		
		ReportSource = (TextView) findViewById(R.id.choose_report_source);
		ReportSource.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ReportSourceSpinner.performClick();
			}
		});
		
		ReportTo = (TextView) findViewById(R.id.choose_report_to);
		ReportTo.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ReportToSpinner.performClick();
			}
		});
		
		DamageDetails = (TextView) findViewById(R.id.damageDetails);
		DamageDetails.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DamageDetailsSpinner.performClick();
			}
		});
		
		
		ImmidiateAction = (TextView) findViewById(R.id.ImmidiateAction);
		ImmidiateAction.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ImmidiateActionSpinner.performClick();
			}
		});
		
		ImmidiateActionStatus = (TextView) findViewById(R.id.ImmidiateActionStatus);
		ImmidiateActionStatus.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ImmidiateActionStatusSpinner.performClick();
			}
		});
		
		
		
		
		// Each of the four image views opens photo capture for its own slot through imagesOnclick.
		imageOne = (ImageView) findViewById(R.id.image1);
		imageOne.setOnClickListener(imagesOnclick);
		
		imageTwo = (ImageView) findViewById(R.id.image2);
		imageTwo.setOnClickListener(imagesOnclick);
		
		imageThree = (ImageView) findViewById(R.id.image3);
		imageThree.setOnClickListener(imagesOnclick);
		
		imageFour = (ImageView) findViewById(R.id.image4);
		imageFour.setOnClickListener(imagesOnclick);
		
		
		// Each question is a Yes/No pair. sendReport needs one button of each pair checked but
		// sends only the Yes state, so an unchecked Yes is sent as false.
		HasReportedYes = (RadioButton) findViewById(R.id.HasReported_Yes);
		HasReportedNo = (RadioButton) findViewById(R.id.HasReported_No);
		HasAFineYes = (RadioButton) findViewById(R.id.HasAFine_Yes);
		HasAFineNo = (RadioButton) findViewById(R.id.HasAFine_No);
		HasCourtSummonYes = (RadioButton) findViewById(R.id.HasCourtSummon_Yes);
		HasCourtSummonNo = (RadioButton) findViewById(R.id.HasCourtSummon_No);
		HasFactoryHaltYes = (RadioButton) findViewById(R.id.HasFactoryHalt_Yes);
		HasFactoryHaltNo = (RadioButton) findViewById(R.id.HasFactoryHalt_No);
		
		
	}
	
	
	
	
	
	
	
	/**
	 * Each image view is tied to one number, 32 to 35, passed to createCapturePhotoSelector.
	 * displayImages reads the same four numbers back from ImageManager, so the two mappings must
	 * stay matched.
	 */
	private OnClickListener imagesOnclick = new OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			switch(v.getId())
			{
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
	
	/**
	 * For each slot, asks ImageManager for a path. A non-empty path is loaded with Glide as a
	 * circle crop, and a null or empty path clears the view. It is called from onResume and
	 * refreshImages and needs mContext to be set.
	 */
	private void displayImages ()
	{
		ImageManager images = ImageManager.getInstance();
		String path = images.getImageToDisplay(32);
		if((path != null) && (path.length() > 0))
		{
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageOne);
		}
		else
			imageOne.setImageBitmap(null);
		
		path = images.getImageToDisplay(33);
		if((path != null) && (path.length() > 0))
		{
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageTwo);
		}
		else
			imageTwo.setImageBitmap(null);
		
		path = images.getImageToDisplay(34);
		if((path != null) && (path.length() > 0))
		{
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageThree);
		}
		else
			imageThree.setImageBitmap(null);
		
		
		path = images.getImageToDisplay(35);
		if((path != null) && (path.length() > 0))
		{
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageFour);
		}
		else
			imageFour.setImageBitmap(null);
	}
	
	/**
	 * A tap on a text holder passes the field inside it to showKeyboard. The event date and repair
	 * date holders open a date picker instead, each with its own date type, and the time holder
	 * opens the time picker.
	 */
	private OnClickListener onTextBoxClickListener = new OnClickListener()
	{
		@Override public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.location_holder:
				case R.id.location_layout:
					showKeyboard(location);
					break;
				case R.id.event_description_holder:
					showKeyboard(description);
					break;
				case R.id.reporter_details_holder:
					showKeyboard(reporter_details);
					break;
				case R.id.FineNumber_holder:
					showKeyboard(FineNumber);
					break;
				case R.id.fineAmount_holder:
					showKeyboard(FineAmount);
					break;
				case R.id.FineReceiverIdentity_holder:
					showKeyboard(FineReceiverIdentity);
					break;
				case R.id.ImmidiateActionRemarks_holder:
					showKeyboard(ImmidiateActionRemarks);
					break;
				case R.id.RepairResposible_holder:
					showKeyboard(RepairResposible);
					break;
				case R.id.GeneralRemarks_holder:
					showKeyboard(GeneralRemarks);
					break;
				case R.id.damageDetailsRemarks_holder:
					showKeyboard(DamageDetailsRemarks);
					break;
				case R.id.damage_location_holder:
					showKeyboard(damage_location);
					break;
				case R.id.event_date_holder:
					// APP_TYPE_EVENT makes the picker write the mEvent fields and open the time
					// picker if no time is set yet.
					getDateFromPicker(eventDate, APP_TYPE_EVENT);
					break;
				case R.id.event_time_holder:
					getTimeFromPicker(eventTime);
					break;
				
				case R.id.RepairETA_holder:
					getDateFromPicker(RepairETA, APP_TYPE_ETA);
					break;
			}
		}
	};
	
	/**
	 * Checks the form in a fixed order. The first failure shows a toast, moves focus or opens a
	 * picker, and returns without sending. Only when every check passes does it build the
	 * EnvironmentEvent, show a loading dialog and post the event.
	 */
	@Override
	public void sendReport ()
	{
		// The focus requests run from site up to company, so the last one made wins and the
		// highest missing level ends up focused. For example, with companyPos -1 all three are
		// requested and the company spinner keeps focus.
		if(selectedSite == null)
		{
			Toast.makeText(getActivity(), R.string.no_site_selected, Toast.LENGTH_LONG).show();
			if(sitePos == -1)
				sitesSpinner.requestFocus();
			if(regionPos == -1)
				regionsSpinner.requestFocus();
			if(companyPos == -1)
				companiesSpinner.requestFocus();
			return;
		}
		
		// An empty field is rejected, and so is the placeholder shown while lookup is on, because
		// that text means no address has arrived yet.
		if(location.getText().toString().trim().length() == 0 || location.getText().toString().equals(getString(R.string.looking_for_address)))
		{
			Toast.makeText(getActivity(), R.string.location_empty, Toast.LENGTH_LONG).show();
			setFocus(location);
			return;
		}
		
		// This check uses raw length, with no trim, so text made only of spaces passes. The same
		// holds for the other fields checked without trim further down.
		if(damage_location.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.damage_location_empty, Toast.LENGTH_LONG).show();
			setFocus(damage_location);
			return;
		}
		
		if(selectedEventType == null)
		{
			Toast.makeText(getActivity(), R.string.type_not_chosen, Toast.LENGTH_LONG).show();
			eventTypesSpinner.requestFocus();

			return;
		}
		
		if(SelectedEventSubjects == null)
		{
			Toast.makeText(getActivity(), R.string.title_not_chosen, Toast.LENGTH_LONG).show();
			EventSubjectSpinner.requestFocus();
			return;
		}
		
		if(SelectedReportSource == null)
		{
			Toast.makeText(getActivity(), R.string.report_source_not_chosen, Toast.LENGTH_LONG).show();
			if(ReportSourceSpinner != null)
				ReportSourceSpinner.requestFocus();
			return;
		}
		
		if(description.getText().toString().trim().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.description_empty, Toast.LENGTH_LONG).show();
			setFocus(description);
			return;
		}
		
		// A missing date opens the date picker instead of focusing a field. If the time is empty
		// too, that picker goes on to open the time picker.
		if(eventDate.getText().toString().trim().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.eventdate_empty, Toast.LENGTH_LONG).show();
			getDateFromPicker(eventDate, APP_TYPE_EVENT);
			return;
		}
		
		if(eventTime.getText().toString().trim().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.eventtime_empty, Toast.LENGTH_LONG).show();
			getTimeFromPicker(eventTime);
			return;
		}
		
		if(reporter_details.getText().toString().trim().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.reporter_details_empty, Toast.LENGTH_LONG).show();
			setFocus(reporter_details);
			return;
		}
		
		// Radio pairs count as answered when either button is checked. setFocus on the Yes button
		// also hides the keyboard.
		if(!HasReportedYes.isChecked() && !HasReportedNo.isChecked())
		{
			Toast.makeText(getActivity(), R.string.has_reported_not_chosen, Toast.LENGTH_LONG).show();
			setFocus(HasReportedYes);
			return;
		}
		
		if(SelectedReportTo == null)
		{
			Toast.makeText(getActivity(), R.string.report_to_not_chosen, Toast.LENGTH_LONG).show();
			if(ReportToSpinner != null)
				ReportToSpinner.requestFocus();
			return;
		}
		
		
		if(!HasAFineYes.isChecked() && !HasAFineNo.isChecked())
		{
			Toast.makeText(getActivity(), R.string.has_fine_not_chosen, Toast.LENGTH_LONG).show();
			setFocus(HasAFineYes);
			return;
		}
		
		if(!HasCourtSummonYes.isChecked() && !HasCourtSummonNo.isChecked())
		{
			Toast.makeText(getActivity(), R.string.has_court_summon_not_chosen, Toast.LENGTH_LONG).show();
			setFocus(HasCourtSummonYes);
			return;
		}
		
		if(FineReceiverIdentity.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.FineReceiverIdentity_empty, Toast.LENGTH_LONG).show();
			setFocus(FineReceiverIdentity);
			return;
		}
		
		if(!HasFactoryHaltYes.isChecked() && !HasFactoryHaltNo.isChecked())
		{
			Toast.makeText(getActivity(), R.string.has_factory_halt_not_chosen, Toast.LENGTH_LONG).show();
			setFocus(HasFactoryHaltYes);
			return;
		}
		
		// This reads the spinner directly rather than SelectedDamageDetails. Trimmed empty text
		// means no damage type is checked.
		if(DamageDetailsSpinner.getSelectedItemsAsString().trim().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.damage_details_not_chosen, Toast.LENGTH_LONG).show();
			if(DamageDetailsSpinner != null)
				DamageDetailsSpinner.requestFocus();
			return;
		}
		
		
		if(DamageDetailsRemarks.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.damageDetailsRemarks_empty, Toast.LENGTH_LONG).show();
			setFocus(DamageDetailsRemarks);
			return;
		}
		
		
		
		if(SelectedImmidiateAction == null)
		{
			Toast.makeText(getActivity(), R.string.immidiate_action_not_chosen, Toast.LENGTH_LONG).show();
			if(ImmidiateActionSpinner != null)
				ImmidiateActionSpinner.requestFocus();
			return;
		}
		
		
		
		if(ImmidiateActionRemarks.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.ImmidiateActionRemarks_empty, Toast.LENGTH_LONG).show();
			setFocus(ImmidiateActionRemarks);
			return;
		}
		

		
		if(SelectedImmidiateActionStatus == null)
		{
			Toast.makeText(getActivity(), R.string.immidiate_action_status_not_chosen, Toast.LENGTH_LONG).show();
			if(ImmidiateActionStatusSpinner != null)
				ImmidiateActionStatusSpinner.requestFocus();
			return;
		}
		
		
		
		if(RepairResposible.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.RepairResposible_empty, Toast.LENGTH_LONG).show();
			setFocus(RepairResposible);
			return;
		}
		

		
		// A missing repair date opens the picker with APP_TYPE_ETA, so choosing a date fills the
		// mETA fields that dateFix uses.
		if(RepairETA.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.RepairETA_empty, Toast.LENGTH_LONG).show();
			getDateFromPicker(RepairETA, APP_TYPE_ETA);
			return;
		}
		
		
		
		if(GeneralRemarks.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), R.string.GeneralRemarks_empty, Toast.LENGTH_LONG).show();
			setFocus(GeneralRemarks);
			return;
		}
		
		// The keyboard is hidden once every check has passed and before the loading dialog
		// appears.
		hideKeyboard();
		
		// Month, day, hour and minute are padded to two digits. For example, month 3, day 5, hour
		// 9 and minute 7 give "-03-05T09:07:00" after the year.
		final String dateEvent = String.format("%d-%02d-%02dT%02d:%02d:00", mEventYear, mEventMonth, mEventDay, mEventHour, mEventMinute);
		// The repair date always carries a midnight time. It is built from the mETA fields alone.
		final String dateFix = String.format("%d-%02d-%02dT00:00:00", mETAYear, mETAMonth, mETADay);
		int fineAmount = 0;
		// An empty field sends 0. Text that is not an integer, or is outside the int range, focuses
		// the field and nothing is sent.
		if(FineAmount.getText().toString().length() > 0)
		{
			try
			{
				fineAmount = Integer.parseInt(FineAmount.getText().toString());
			}
			catch (NumberFormatException e)
			{
				setFocus(FineAmount);
				return;
			}
		}
		// The company, region and site are sent by Id, and the event type by both Name and Id. The
		// other chosen list items are sent by Name only.
		EnvironmentEvent event = new EnvironmentEvent();
		event.Title = SelectedEventSubjects.Name;
		event.EnvironmentEventType = selectedEventType.Name;
		event.EventTypeId = selectedEventType.Id;
		event.Description = description.getText().toString();
		event.Address = location.getText().toString();
		event.ComplaintDescription = reporter_details.getText().toString();
		event.FineNumber = FineNumber.getText().toString();
		event.FineAmount = fineAmount;
		event.PersonFined = FineReceiverIdentity.getText().toString();
		event.FixActionsComments = ImmidiateActionRemarks.getText().toString();
		event.FixActions = SelectedImmidiateAction.Name;
		event.FixStatus = SelectedImmidiateActionStatus.Name;
		event.ResponsibleName = RepairResposible.getText().toString();
		event.GeneralComments = GeneralRemarks.getText().toString();
		event.DamageDescription = DamageDetailsRemarks.getText().toString();
		event.DateEvent = dateEvent;
		event.DateFix = dateFix;
		event.CompanyId = selectedCompany.Id;
		event.RegionId = selectedRegion.Id;
		event.SiteId = selectedSite.Id;
		event.ReportSource = SelectedReportSource.Name;
		event.AuthorityName = SelectedReportTo.Name;
		event.DamageType = SelectedDamageDetails;
		event.DamageLocation = damage_location.getText().toString();
		event.ReportedToAuthorityYN = HasReportedYes.isChecked();
		event.FineYN = HasAFineYes.isChecked();
		event.CourtYN = HasCourtSummonYes.isChecked();
		event.SiteStoppedYN = HasFactoryHaltYes.isChecked();
		
		if(event.Address.length() == 0)
			event.Address = " ";
		
		// The loading dialog stays up until the server callback runs, which hides it first
		// whatever the result code.
		displayDialog(R.string.loading);
		
		ServerManager.getInstance().reportEnvironmentEvent(event, new HttpCallback()
		{
			@Override
			public void callback(int code, String message, String data)
			{
				hideDialog();
				try
				{
					// Code 100 is treated as success: a sent toast and a pop of the back stack.
					// Any other code shows the server's message. Exceptions are caught and
					// dropped, for example when getActivity() returns null after the fragment is
					// detached.
					if(code == 100)
					{
						Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_LONG).show();
						getActivity().getSupportFragmentManager().popBackStack();
					}
					else
						DialogHelper.getInstance().showAlertDialog(message);
				}
				catch (Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * Images are refreshed on every resume, so slots filled while the fragment was not in front
	 * appear when it returns.
	 */
	@Override
	public void onResume ()
	{
		super.onResume();
		displayImages();
	}
	
	/**
	 * The static activity is cleared only if it still points to this fragment's activity. That way
	 * a newer instance's activity set in its own onCreateView is not dropped.
	 */
	@Override
	public void onDestroyView ()
	{
		super.onDestroyView();
		if(mActivity == getActivity())
			mActivity = null;
	}
	
	/**
	 * These constants tell getDateFromPicker which numeric fields to write: the event date or the
	 * repair date.
	 */
	final static int APP_TYPE_EVENT = 1;
	final static int APP_TYPE_ETA = 2;
	/**
	 * Opens the picker on the date already in the label, parsed as dd-MM-yyyy, or on today if the
	 * label is empty or cannot be parsed. On confirm it writes the label and the numeric fields
	 * chosen by DateType.
	 */
	private void getDateFromPicker(final TextView txtDate, final int DateType)
	{
		final Calendar currentCal = Calendar.getInstance();
		if(!txtDate.getText().toString().equals(""))
		{
			String dateString = txtDate.getText().toString();
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			try
			{
				Date date = formatter.parse(dateString); currentCal.setTime(date);
			}
			catch (ParseException e)
			{
			
			}
		}
		int mYear = currentCal.get(Calendar.YEAR);
		// Calendar months start at 0, which is also what DatePickerDialog expects, so no offset is
		// applied here.
		int mMonth = currentCal.get(Calendar.MONTH); // january = 0
		int mDay = currentCal.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// For example, monthOfYear 2 and dayOfMonth 5 produce a label starting
						// "5-3-" with no padding, and the stored month is 3.
						txtDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
						if(DateType == APP_TYPE_EVENT)
						{
							mEventYear = year;
							mEventMonth = monthOfYear + 1;
							mEventDay = dayOfMonth;
							// After an event date is set, the time picker opens if no time has
							// been chosen yet.
							if(eventTime.getText().toString().equals(""))
								getTimeFromPicker(eventTime);
						}
						else if(DateType == APP_TYPE_ETA)
						{
							mETAYear = year;
							mETAMonth = monthOfYear + 1;
							mETADay = dayOfMonth;
						}
					}
				}, mYear, mMonth, mDay);
		datePickerDialog.show();
		
	}
	
	/**
	 * Opens the time picker on the HH:mm time in the label, or on the current time. The last
	 * argument, false, selects a 12-hour display. The result always goes into mEventHour and
	 * mEventMinute, whichever label is passed in.
	 */
	private void getTimeFromPicker(final TextView txtTime)
	{
		final Calendar currentCal = Calendar.getInstance();
		if(!txtTime.getText().toString().equals(""))
		{
			String timeString = txtTime.getText().toString();
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			try
			{
				Date date = formatter.parse(timeString); currentCal.setTime(date);
			}
			catch (ParseException e)
			{
			
			}
		}
		int mHour = currentCal.get(Calendar.HOUR_OF_DAY);
		int mMinute = currentCal.get(Calendar.MINUTE);
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener()
				{
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
					{
						// Adding a leading "0" and keeping the last two characters pads to two
						// digits. For example, 9 becomes "09" and stays "09", while 14 becomes
						// "014" and ends as "14".
						String hourString = "0" + hourOfDay;
						String minuteString = "0" + minuteOfHour;
						txtTime.setText((hourString.substring(hourString.length() - 2) + ":" + minuteString.substring(minuteString.length() - 2)));
						mEventHour = hourOfDay;
						mEventMinute = minuteOfHour;
					}
				}, mHour, mMinute, false);
		timePickerDialog.show();
		
	}
	
	/**
	 * Focuses a text field and forces the soft keyboard to show, so the user can type the missing
	 * value at once.
	 */
	private void setFocus(EditText text)
	{
		text.requestFocus();
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Focuses a radio button and hides the soft keyboard, since the answer is given by tapping
	 * rather than typing.
	 */
	private void setFocus(RadioButton button)
	{
		button.requestFocus();
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
	}
	
	@Override public void refreshImages()
	{
		displayImages();
	}
	
	@Override public void setHeaderTitle(String headerText)
	{
	
	}
	
	/**
	 * Writes "city street number" into the location field only while lookup is on, so addresses
	 * that arrive after lookup is turned off are ignored. Exceptions raised while formatting are
	 * dropped.
	 */
	@Override public void onAddressChanged(Address address)
	{
		try {
			if (address != null && lookingForAddress)
				location.setText(address.city + " " + address.street + " " + address.number);
		}
		catch (Exception ex)
		{
		
		}
	}
	
	/**
	 * Returns false and does nothing else.
	 */
	@Override
	public boolean back()
	{
		return false;
	}
}
