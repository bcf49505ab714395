/*
 * Builds a hazard report form. The user picks a company, then one of its regions, then one of that
 * region's sites from chained spinners, sets a severity and a resolved flag, fills text fields and
 * attaches up to four images. Companies come from the "initData" object in SharedData, and each
 * choice rebuilds the next spinner's adapter and clears the choices below it, so a selected site
 * implies a selected region and company. Positions, severity, the resolved flag and the texts go
 * into the instance state and are replayed through the same change methods on recreate. sendReport
 * validates the input, builds a HazardReport and posts it through ServerManager.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.interfaces.ReportFragment;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.Company;
import com.talvitix.checkup.models.HazardReport;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;

import java.util.List;

public class HazardReportFragment extends BaseFragment implements ImagesInterface, ReportFragment{

    Context mContext;

    TextView chooseCompany;
    TextView chooseArea;
    TextView chooseSite;

    TextView severityLow;
    TextView severityMedium;
    TextView severityHigh;

    ImageView eventHandled;

    EditText eventSubject;
    EditText eventArea;
    EditText eventDescription;
    EditText improvments;

    View subjectHolder;
    View eventAreaHolder;
    View eventDescriptionHolder;
    View improvmentsHolder;

    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;

    MySpinner companiesSpinner;
    ArrayAdapter<Company> companiesAdapter;
    MySpinner regionsSpinner;
    ArrayAdapter<Company.Region> regionsAdapter;
    MySpinner sitesSpinner;
    ArrayAdapter<Company.Site> sitesAdapter;

    List<Company> companies;

    /**
     * These hold the toggle state. restoreState and sendReport read them, so they must stay in
     * step with the drawables shown by the click handlers.
     */
    boolean resolved = false;
    int severity = 1;
    final static int SEVERITY_LOW = 1;
    final static int SEVERITY_MEDIUM = 2;
    final static int SEVERITY_HIGH= 3;

    Company.Region selectedRegion;
    Company.Site selectedSite;
    Company selectedCompany;
    /**
     * Each position is -1 while nothing is chosen at that level. restoreState uses these values to
     * decide how far down the company, region and site chain to replay.
     */
    int companyPos = -1;
    int regionPos = -1;
    int sitePos = -1;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The four texts, the three spinner positions, the severity and the resolved flag are
        // saved under fixed keys, and restoreState reads them back under the same keys.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("eventSubject",eventSubject.getText().toString());
        savedInstanceState.putString("eventArea",eventArea.getText().toString());
        savedInstanceState.putString("eventDescription",eventDescription.getText().toString());
        savedInstanceState.putString("improvments",improvments.getText().toString());
        savedInstanceState.putInt("companyPos",companyPos);
        savedInstanceState.putInt("regionPos",regionPos);
        savedInstanceState.putInt("sitePos",sitePos);
        savedInstanceState.putInt("severity", severity);
        savedInstanceState.putBoolean("resolved", resolved);
    }

    /**
     * Runs only from onCreateView after initViews, because it writes into the views found there
     * and uses the companies list loaded just before.
     */
    private void restoreState(Bundle savedInstanceState){
        eventSubject.setText(savedInstanceState.getString("eventSubject"));
        eventArea.setText(savedInstanceState.getString("eventArea"));
        eventDescription.setText(savedInstanceState.getString("eventDescription"));
        improvments.setText(savedInstanceState.getString("improvments"));
        companyPos = savedInstanceState.getInt("companyPos");
        regionPos = savedInstanceState.getInt("regionPos");
        sitePos = savedInstanceState.getInt("sitePos");
        severity = savedInstanceState.getInt("severity");
        resolved = savedInstanceState.getBoolean("resolved");
        // Only the on state needs setting here, since a false value leaves the checkbox as
        // initViews created it.
        if(resolved){
            eventHandled.setBackgroundResource(R.drawable.ic_checkbox_on);
        }

        // SEVERITY_LOW changes no drawables and leaves the radio buttons as the layout inflated
        // them. Medium and high turn on exactly one of the three.
        switch (severity) {
            case SEVERITY_LOW:
                break;
            case SEVERITY_MEDIUM:
                severityLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                severityMedium.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                severityHigh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                break;
            case SEVERITY_HIGH:
                severityLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                severityMedium.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                severityHigh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                break;
        }

        InitResponse initData = SharedData.getInstance().getObject("initData",InitResponse.class);
        // Rebuilds the company adapter over the same companies list and re-registers the selection
        // listener on the companies spinner.
        companiesAdapter = new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies);
        companiesSpinner.setAdapter(companiesAdapter);
        companiesSpinner.setOnItemSelectedEvenIfUnchangedListener(companyItemSelected);

        // The order matters here. companyChanged builds regionsAdapter and nulls selectedRegion
        // and selectedSite, so a region can only be fetched and assigned after it. regionChanged
        // likewise builds sitesAdapter before a site is fetched. For example, with companyPos 2,
        // regionPos 0 and sitePos -1, company 2 and its region 0 are restored but no site is, so
        // sendReport refuses to send until a site is picked.
        if(companyPos >= 0){
            selectedCompany = companiesAdapter.getItem(companyPos);
            companyChanged();
            if(regionPos >= 0){
                selectedRegion = regionsAdapter.getItem(regionPos);
                regionChanged();
                if(sitePos >= 0) {
                    selectedSite = sitesAdapter.getItem(sitePos);
                    siteChanged();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.hazard_report, container, false);
        // mContext is the activity, and Glide uses it when loading the images.
        mContext = getActivity();

        displayReportActionbar(R.string.hazard_title);

        // The companies list is read from the shared "initData" object before initViews, because
        // initViews builds the company adapter from it.
        InitResponse initData = SharedData.getInstance().getObject("initData",InitResponse.class);
        companies = initData.Companies;
        initViews();

        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }


        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up images that were captured while the fragment was
        // paused.
        displayImages();


    }

    /**
     * Each ImageView has a fixed slot key, 28 to 31. The same key is passed to
     * createCapturePhotoSelector in imagesOnclick, so a capture and its display refer to one entry
     * in ImageManager.
     */
    private void displayImages(){
        ImageManager imageManager = ImageManager.getInstance();
        String path = imageManager.getImageToDisplay(28);
        // A null or empty path clears the view, so a slot with no image shows nothing.
        if(path != null && path.length() > 0){
            Glide.with(mContext).load(path).into(imageOne);
        }else{
            imageOne.setImageBitmap(null);
        }
        path = imageManager.getImageToDisplay(29);
        if(path != null && path.length() > 0){
            Glide.with(mContext).load(path).into(imageTwo);
        }else{
            imageTwo.setImageBitmap(null);
        }
        path = imageManager.getImageToDisplay(30);
        if(path != null && path.length() > 0){
            Glide.with(mContext).load(path).into(imageThree);
        }else{
            imageThree.setImageBitmap(null);
        }
        path = imageManager.getImageToDisplay(31);
        if(path != null && path.length() > 0){
            Glide.with(mContext).load(path).into(imageFour);
        }else{
            imageFour.setImageBitmap(null);
        }
    }

    /**
     * Maps each of the four image views to its slot key and opens the capture selector for that
     * slot.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image1:
                    createCapturePhotoSelector(28);
                    break;
                case R.id.image2:
                    createCapturePhotoSelector(29);
                    break;
                case R.id.image3:
                    createCapturePhotoSelector(30);
                    break;
                case R.id.image4:
                    createCapturePhotoSelector(31);
                    break;
            }
        }
    };

    /**
     * The three label TextViews stand in for their spinners. Tapping a label calls performClick on
     * the matching spinner to open its dropdown.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.switchCar:
                    companiesSpinner.performClick();
                    break;
                case R.id.choose_site:
                    sitesSpinner.performClick();
                    break;
                case R.id.choose_region:
                    regionsSpinner.performClick();
                    break;
            }
        }
    };

    /**
     * Sets severity from the tapped view and draws radio_button_on on that one view and
     * radio_button on the other two, so exactly one option appears selected.
     */
    private View.OnClickListener severityCheckbox = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.low_risk:
                    severity = SEVERITY_LOW;
                    severityLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                    severityMedium.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    severityHigh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    break;
                case R.id.medium_risk:
                    severity = SEVERITY_MEDIUM;
                    severityLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    severityMedium.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                    severityHigh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    break;
                case R.id.high_risk:
                    severity = SEVERITY_HIGH;
                    severityLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    severityMedium.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    severityHigh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                    break;
            }
        }
    };

    /**
     * Registered through setOnItemSelectedEvenIfUnchangedListener on the companies spinner.
     */
    private AdapterView.OnItemSelectedListener companyItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedCompany = (Company) parent.getItemAtPosition(position);
            companyPos = position;
            // A new company resets both lower positions to -1, so a later save does not record
            // positions from the previous company's region and site lists.
            regionPos = -1;
            sitePos = -1;
            companyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener regionItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a region resets only the site position, because the company stays the same.
            selectedRegion = (Company.Region) parent.getItemAtPosition(position);
            regionPos = position;
            sitePos = -1;
            regionChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener siteItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This is the last level of the chain, so there is nothing below it to reset.
            selectedSite = (Company.Site) parent.getItemAtPosition(position);
            sitePos = position;
            siteChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the company name, puts the placeholder texts back on the region and site labels, and
     * loads the company's Regions into a new region adapter.
     */
    private void companyChanged(){
        chooseCompany.setText(selectedCompany.Name);
        chooseArea.setText(R.string.choose_area);
        chooseSite.setText(R.string.choose_site);
        regionsAdapter = new ArrayAdapter<Company.Region>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedCompany.Regions);
        regionsSpinner.setAdapter(regionsAdapter);
        // Removing the site adapter means no site can be chosen until a region is picked again.
        // Nulling both selections keeps the chain consistent.
        sitesSpinner.setAdapter(null);
        selectedRegion = null;
        selectedSite = null;
    }

    /**
     * Loads the region's Sites into a new site adapter and drops any earlier site selection, so
     * sendReport rejects the form until a site is chosen again.
     */
    private void regionChanged(){
        chooseArea.setText(selectedRegion.Name);
        chooseSite.setText(R.string.choose_site);
        sitesAdapter = new ArrayAdapter<Company.Site>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedRegion.Sites);
        sitesSpinner.setAdapter(sitesAdapter);
        selectedSite = null;
    }

    /**
     * Only updates the label. The selected site itself is stored by the caller before this runs.
     */
    private void siteChanged(){
        chooseSite.setText(selectedSite.Name);
    }

    private void initViews(){
        companiesSpinner = (MySpinner) findViewById(R.id.companiesSpinner);
        // Companies can be picked right away. The region and site spinners get adapters only
        // later, when companyChanged and regionChanged run.
        companiesAdapter = new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies);
        companiesSpinner.setAdapter(companiesAdapter);
        companiesSpinner.setOnItemSelectedEvenIfUnchangedListener(companyItemSelected);

        // ==========  Area Select  =========
        regionsSpinner = (MySpinner) findViewById(R.id.regions_spinner);
        // The region and site spinners get their listeners now, even though they have no adapters
        // yet.
        regionsSpinner.setOnItemSelectedEvenIfUnchangedListener(regionItemSelected);

        sitesSpinner = (MySpinner) findViewById(R.id.sites_spinner);
        sitesSpinner.setOnItemSelectedEvenIfUnchangedListener(siteItemSelected);
        chooseCompany = (TextView) findViewById(R.id.switchCar);
        chooseCompany.setOnClickListener(spinnersClickListener);
        chooseSite = (TextView) findViewById(R.id.choose_site);
        chooseSite.setOnClickListener(spinnersClickListener);
        chooseArea = (TextView) findViewById(R.id.choose_region);
        chooseArea.setOnClickListener(spinnersClickListener);

        // ===========  Severity checkboxes  ===========
        severityLow = (TextView) findViewById(R.id.low_risk);
        // All three severity views share one listener, which tells them apart by view id.
        severityLow.setOnClickListener(severityCheckbox);
        severityMedium = (TextView) findViewById(R.id.medium_risk);
        severityMedium.setOnClickListener(severityCheckbox);
        severityHigh = (TextView) findViewById(R.id.high_risk);
        severityHigh.setOnClickListener(severityCheckbox);

        // =============  Resolved checkbox  ================
        eventHandled = (ImageView) findViewById(R.id.handled);
        // Each tap flips resolved and swaps between the on and off checkbox backgrounds, so the
        // picture always matches the flag.
        eventHandled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolved = !resolved;
                if(resolved){
                    eventHandled.setBackgroundResource(R.drawable.ic_checkbox_on);
                }else{
                    eventHandled.setBackgroundResource(R.drawable.ic_checkbox_off);
                }
            }
        });

        // ===========  Edit texts  ==============
        eventSubject = (EditText) findViewById(R.id.event_subject);
        eventArea = (EditText) findViewById(R.id.event_area);
        eventDescription = (EditText) findViewById(R.id.event_description);
        improvments = (EditText) findViewById(R.id.improvments);

        subjectHolder = findViewById(R.id.event_subject_holder);
        // Tapping the area around a field shows the keyboard for the EditText inside it, through
        // onTextBoxClickListener.
        subjectHolder.setOnClickListener(onTextBoxClickListener);
        eventAreaHolder = (View) findViewById(R.id.event_area_holder);
        eventAreaHolder.setOnClickListener(onTextBoxClickListener);
        eventDescriptionHolder = (View) findViewById(R.id.event_description_holder);
        eventDescriptionHolder.setOnClickListener(onTextBoxClickListener);
        improvmentsHolder = (View) findViewById(R.id.improvments_holder);
        improvmentsHolder.setOnClickListener(onTextBoxClickListener);

        // ===========  Pictures  ===========
        imageOne = (ImageView) findViewById(R.id.image1);
        // All four image views share imagesOnclick, which tells them apart by view id.
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);
    }

    /**
     * Maps each holder view id to its EditText and calls showKeyboard for that field.
     */
    private View.OnClickListener onTextBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.event_subject_holder:
                    showKeyboard(eventSubject);
                    break;
                case R.id.event_area_holder:
                    showKeyboard(eventArea);
                    break;
                case R.id.event_description_holder:
                    showKeyboard(eventDescription);
                    break;
                case R.id.improvments_holder:
                    showKeyboard(improvments);
                    break;
            }
        }
    };

    @Override
    public void refreshImages(){
        displayImages();
    }

    @Override
    public void sendReport(){
        //check if all data has been fiiled
        if(!UserManager.hasAllData()){
            // When the user's own details are incomplete, a toast is shown, the app switches to
            // fragment 2, and nothing is sent.
            Toast.makeText(getActivity(), R.string.user_details_not_filled, Toast.LENGTH_LONG).show();
            displayFragment(2);
            return;
        }

        //check if we have selected site
        if(selectedSite == null){
            // A non-null site means a region and a company were also chosen, because
            // companyChanged and regionChanged clear the levels below them. The ids read later
            // therefore come from non-null objects.
            Toast.makeText(getActivity(), R.string.no_site_selected, Toast.LENGTH_LONG).show();
            return;
        }

        //check if subject was filled
        if(eventSubject.getText().toString().trim().length() == 0){
            // Each text check trims before measuring, so a field holding only spaces counts as
            // empty. The suggestions field is not checked and may be sent blank.
            Toast.makeText(getActivity(), R.string.subject_empty, Toast.LENGTH_LONG).show();
            return;
        }

        //check if event area has been filled
        if(eventArea.getText().toString().trim().length() == 0){
            Toast.makeText(getActivity(), R.string.location_empty, Toast.LENGTH_LONG).show();
            return;
        }

        //check if event description has been filled
        if(eventDescription.getText().toString().trim().length() == 0){
            Toast.makeText(getActivity(), R.string.description_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Copies the selected ids, the untrimmed field texts and the resolved flag into a new
        // HazardReport.
        HazardReport report = new HazardReport();

        report.CompanyId = selectedCompany.Id;
        report.RegionId = selectedRegion.Id;
        report.SiteId = selectedSite.Id;

        report.Description = eventDescription.getText().toString();
        report.Location = eventArea.getText().toString();
        report.Suggestions = improvments.getText().toString();
        report.Title = eventSubject.getText().toString();
        report.WasResolved = resolved;

        // Rank holds the localized low, medium or high string for the chosen severity, not the
        // number.
        switch (severity){
            case SEVERITY_LOW:
                report.Rank = getString(R.string.low);
                break;
            case SEVERITY_MEDIUM:
                report.Rank = getString(R.string.medium);
                break;
            case SEVERITY_HIGH:
                report.Rank = getString(R.string.high);
                break;
        }

        // The loading dialog shown here is closed at the start of the callback, whatever result
        // comes back.
        displayDialog(R.string.loading);
        ServerManager.getInstance().hazardReport(report, new HttpCallback() {
            @Override
            public void callback(int errorCode, String result, String jsonResult) {
                hideDialog();
                try {
                    // An errorCode of 100 counts as success: a "sent" toast is shown and
                    // onBackPressed leaves the form. Any other code shows the returned result text
                    // in an alert dialog.
                    if (errorCode == 100) {
                        Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    } else {
                        DialogHelper.getInstance().showAlertDialog(result);
                    }
                }catch(Exception e){

                }
            }
        });
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }

}
