/*
 * Shows and edits the signed-in user's profile: personal details, driver's licence data, the
 * default car, the profile photo and the current service plan. onCreateView reads the cached
 * "initData" object from SharedData, builds the views, and fills them from UserManager and the
 * default car. Saving validates the e-mail, writes the edited details back to UserManager and the
 * cached initData, then asks ServerManager to upload them. The push token is re-sent whenever
 * Firebase's token differs from the cached one. The "first_launch" preference changes navigation:
 * on first run the back button is hidden, and leaving or saving goes to displayFragment(1) instead
 * of popping back.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.LoginActivity;
import com.talvitix.checkup.activities.NewAccountActivity;
import com.talvitix.checkup.adapters.MultiSelectAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.Purchase;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.views.MyDatePicker;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles its own clicks through onClick, and receives photo updates through
 * ImagesInterface.refreshImages.
 */
public class PersonalInfoFragment extends BaseFragment implements ImagesInterface, View.OnClickListener
{
    RelativeLayout save;
    RelativeLayout mBackRelativeLayout;
    EditText firstName;
    TextView firstNameHolder;
    EditText lastName;
    TextView lastNameHolder;
    TextView fullName;
    EditText email;
    TextView emailHolder;
    EditText phoneNumber;
    TextView phoneNumberHolder;
    EditText idNumber;
    TextView idNumberHolder;
    TextView date_of_birth;
    EditText driversLicenseNumber;
    TextView driversLicenseNumberHolder;
    TextView driversLicenseExpireDate;
    EditText carManufacturer;
    TextView carManufacturerHolder;
    EditText carModel;
    TextView carModelHolder;
    EditText carNumber;
    TextView carNumberHolder;
    EditText carManufactureTime;
    TextView carManufactureyearHolder;
    TextView carLicenseExpireDate;
    TextView carInsuranceExpireDate;
    EditText insuranceCompanyName;
    TextView insuranceCompanyNameHolder;

    EditText policyNumber;
    TextView policyNumberHolder;

    /**
     * Drop-down of the user's cars, opened by tapping switchCar; its adapter is backed by the cars
     * list from initData.
     */
    MySpinner carsSpinner;
    ArrayAdapter<CarDetail> carsAdapter;
    /**
     * Car list taken from initData.vwCar in onCreateView; it must be assigned before initViews
     * builds carsAdapter from it.
     */
    private List<CarDetail> cars;
    TextView licenseType;
    Calendar carLicenseExpireDateChanged;
    Calendar insuranceExpireDate;
    Calendar driversLicenseExpireDateChanged;
    Calendar dateOfBirthCalendar;
    RelativeLayout carOfficerMailLayout;
    RelativeLayout companyNameLayout;
    Dialog dialog;
    TextView switchCar;
    /**
     * Car whose fields are shown in the car section and copied into the saved CarDetail; it starts
     * as initData's default car and changes on spinner selection; when null, no car data is saved.
     */
    CarDetail selectedCar;
    RelativeLayout imageRelativeLayout;
    ImageView userImageView;
    ImageManager imageManager;
    FontAwesomeTextView driverLicenseNumberQuestionTextView;
    FontAwesomeTextView driverLicenseDateQuestionTextView;
    FontAwesomeTextView driverLicenseTypeQuestionTextView;
    RelativeLayout helpRelativeLayout;

    RelativeLayout helpOkRelativeLayout;
    TextView helpTextView;
    /**
     * True while the help overlay is visible, so back() closes the overlay instead of leaving the
     * screen.
     */
    boolean isHelpShow=false;
    RelativeLayout changePlanRelativeLayout;
    RelativeLayout planRelativeLayout2;

    /**
     * Spinner position of the last car picked; stays -1 until the user picks one.
     */
    int carPos=-1;
    /**
     * Set once a new photo is shown, and passed to updatePersonalDetailsWithImage so the upload
     * includes the image.
     */
    boolean isUpdatedImage = false;

    Activity mActivity;
    Context mContext;

    LinearLayout logoutLinearLayout;
    /**
     * Codes passed to showDatePicker to choose which Calendar field the picked date is stored in.
     */
    private static final int DRIVERS_LICENSE = 1;
    private static final int CAR_LICENSE = 2;
    private static final int INSURANCE_DATE = 3;
    private static final int DATE_OF_BIRTH = 4;

    /**
     * Copy of the "first_launch" preference, refreshed in each onResume and read by back() and
     * saveData.
     */
    boolean firstRun;
    boolean isCompany;
    int year;
    /**
     * Purchases from initData, scanned by UpdateServicePlan to pick the plan layout.
     */
    List<Purchase> PurchaseArray;

    @Override
    public void setHeaderTitle(String header)
    {

    }

    /**
     * Binds every view from rootView and registers this fragment as click listener; rootView must
     * already be inflated and cars already loaded.
     */
    private void initViews()
    {
        planRelativeLayout2 = (RelativeLayout) findViewById(R.id.planRelativeLayout2);
        planRelativeLayout2.setOnClickListener(this);

        changePlanRelativeLayout = (RelativeLayout) findViewById(R.id.changePlanRelativeLayout);
        changePlanRelativeLayout.setOnClickListener(this);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        fullName = (TextView) findViewById(R.id.fullNameTextView);
        email = (EditText) findViewById(R.id.email_name);
        phoneNumber = (EditText) findViewById(R.id.phone);
        idNumber = (EditText) findViewById(R.id.id);
        driversLicenseNumber = (EditText) findViewById(R.id.drivers_license_number);
        carManufacturer = (EditText) findViewById(R.id.car_manufacturer);
        carModel = (EditText) findViewById(R.id.car_model);
        carNumber = (EditText) findViewById(R.id.car_number);
        insuranceCompanyName = (EditText) findViewById(R.id.insurance_company);
        carManufactureTime = (EditText) findViewById(R.id.manufacture_year);
        policyNumber = (EditText) findViewById(R.id.policy_number);

        firstNameHolder = (TextView) findViewById(R.id.first_name_holder);
        firstNameHolder.setOnClickListener(this);

        lastNameHolder = (TextView) findViewById(R.id.last_name_holder);
        lastNameHolder.setOnClickListener(this);

        emailHolder = (TextView) findViewById(R.id.email_holder);
        emailHolder.setOnClickListener(this);

        phoneNumberHolder = (TextView) findViewById(R.id.phone_holder);
        phoneNumberHolder.setOnClickListener(this);

        idNumberHolder = (TextView) findViewById(R.id.id_holder);
        idNumberHolder.setOnClickListener(this);

        driversLicenseExpireDate = (TextView) findViewById(R.id.drivers_license_date);
        driversLicenseExpireDate.setOnClickListener(this);

        date_of_birth = (TextView) findViewById(R.id.date_of_birth);
        date_of_birth.setOnClickListener(this);

        carLicenseExpireDate = (TextView) findViewById(R.id.car_license_expire_date);
        carLicenseExpireDate.setOnClickListener(this);

        carInsuranceExpireDate = (TextView) findViewById(R.id.insurance_expire_date);
        carInsuranceExpireDate.setOnClickListener(this);

        licenseType = (TextView) findViewById(R.id.driver_license_type);
        licenseType.setOnClickListener(this);

        insuranceCompanyNameHolder = (TextView) findViewById(R.id.insurance_company_holder);
        insuranceCompanyNameHolder.setOnClickListener(this);

        carManufactureyearHolder = (TextView) findViewById(R.id.manufacture_year_holder);
        carManufactureyearHolder.setOnClickListener(this);

        carManufacturerHolder = (TextView) findViewById(R.id.car_manufacturer_holder);
        carManufacturerHolder.setOnClickListener(this);

        carModelHolder = (TextView) findViewById(R.id.car_model_holder);
        carModelHolder.setOnClickListener(this);

        policyNumberHolder = (TextView) findViewById(R.id.policy_number_holder);
        policyNumberHolder.setOnClickListener(this);

        carNumberHolder = (TextView) findViewById(R.id.car_number_holder);
        carNumberHolder.setOnClickListener(this);

        save = (RelativeLayout) findViewById(R.id.nextButton);
        save.setOnClickListener(this);

        logoutLinearLayout = (LinearLayout) findViewById(R.id.logoutLinearLayout);
        logoutLinearLayout.setOnClickListener(this);

        // Tapping switchCar opens the spinner through spinnersClickListener; the spinner's
        // selection listener then loads the chosen car into the form.
        carsSpinner = (MySpinner) findViewById(R.id.companiesSpinner);
        switchCar = (TextView) findViewById(R.id.switchCar);
        switchCar.setOnClickListener(spinnersClickListener);
        carsAdapter = new ArrayAdapter<CarDetail>(getActivity(), android.R.layout.simple_dropdown_item_1line, cars);
        carsSpinner.setAdapter(carsAdapter);
        carsSpinner.setOnItemSelectedEvenIfUnchangedListener(carItemSelected);

        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        imageManager = ImageManager.getInstance();

        driverLicenseNumberQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
        driverLicenseNumberQuestionTextView.setOnClickListener(this);

        driverLicenseDateQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseDateQuestionTextView);
        driverLicenseDateQuestionTextView.setOnClickListener(this);

        driverLicenseTypeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseTypeQuestionTextView);
        driverLicenseTypeQuestionTextView.setOnClickListener(this);

        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);

        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);

        helpTextView = (TextView) findViewById(R.id.helpTextView);
    }

    /**
     * Puts the given string resource into the help overlay and shows it; hideHelp or back() closes
     * it again.
     */
    private void showHelp(int id)
    {
        helpTextView.setText(id);
        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelp()
    {
        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true only when it closed the help overlay, which tells the caller the back press was
     * handled. Otherwise it returns false so normal back handling continues; on first run it first
     * sends the push token and shows fragment 1. Either way, temporary image files are deleted.
     */
    @Override
    public boolean back()
    {
        if(isHelpShow)
        {
            hideHelp();
            return true;
        }
        if(firstRun)
        {
            UpdatePushToken();
            displayFragment(1);
        }
        imageManager.deleteAllFiles();
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        showSave();

        // Defaults to true, so a user with no stored flag is treated as on first run until a
        // successful save sets it to false.
        firstRun = SharedData.getInstance().getPrefBoolean("first_launch",true);
        if(firstRun)
        {
            // On first run the screen can only be left by saving, so the back button is hidden
            // rather than wired.
            mBackRelativeLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            mBackRelativeLayout.setVisibility(View.VISIBLE);
            mBackRelativeLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Temporary photo files are cleared before leaving, as back() does, so an
                    // unsaved photo is dropped.
                    imageManager.deleteAllFiles();

                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Hides the save button that onResume showed, so the two stay paired while the fragment is
     * visible.
     */
    public void onStop()
    {
        super.onStop();

        hideSave();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The steps below depend on their order: cars must be set before initViews creates the
        // adapter, the views must exist before restoreData fills them, and PurchaseArray and
        // planRelativeLayout2 must both be ready before UpdateServicePlan.
        rootView = inflater.inflate(R.layout.new_profile_fragment , container , false);
        mActivity =  getActivity();
        mContext = getActivity();
        // Assumes "initData" is already cached, because vwCar and Purchase are read without a null
        // check.
        InitResponse initResponse = SharedData.getInstance().getObject("initData",InitResponse.class);
        cars = initResponse.vwCar;
        PurchaseArray = initResponse.Purchase;

        initViews();
        restoreData();
        UpdateServicePlan();
        UpdatePushToken();
        return rootView;
    }

    /**
     * Opens NewAccountActivity with isFromUpdate=true; both plan areas of this screen call it.
     */
    private void launchSelectPlanActivity()
    {
        Intent intent = new Intent(mContext , NewAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromUpdate" , true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true once the upload has been started, not when it succeeds, and false only when
     * saveCurrentData rejected the e-mail. The details are stored locally before the request is
     * made; updatePersonalDetailsWithImage itself only receives the image flag and a callback.
     */
    public boolean saveData()
    {
        UpdatePushToken();

        hideSoftKeyboard(rootView);

        // saveCurrentData returns 1 only for a non-empty, invalid e-mail, which is why the failure
        // path below shows the bad_email toast.
        if(saveCurrentData()==0) {
            displayDialog(R.string.loading);

            ServerManager.getInstance().updatePersonalDetailsWithImage(isUpdatedImage,new HttpCallback() {
                @Override
                public void callback(int status, String message, String data) {
                    hideDialog();
                    // Status 100 is the only result treated as success; any other status keeps the
                    // user on this screen with an error alert so they can retry.
                    if (status == 100) {
                        imageManager.deleteAllFiles();
                        Toast.makeText(getActivity(), R.string.your_details_saved, Toast.LENGTH_LONG).show();

                        // After the first successful save, "first_launch" is cleared, so later
                        // visits show the back button and saving pops back instead.
                        if (firstRun) {
                            SharedData.getInstance().setPrefBoolean("first_launch", false);
                            displayFragment(1);
                        } else {
                            getActivity().onBackPressed();
                        }
                    } else {
                        hideDialog();
                        DialogHelper.getInstance().showAlertDialog("מצטערים, אירעה תקלה בשמירה.\nנא לנסות שוב מאוחר יותר");
                    }
                }
            });

            return true;
        }

        Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Builds a new PersonalDetails from the form, copying server-side fields such as Id, module
     * flags, counters and AccessToken from the stored user so the overwrite keeps them. Returns 1
     * before storing anything if the e-mail is invalid, otherwise stores the details and the
     * edited default car and returns 0.
     */
    private int saveCurrentData() {
        PersonalDetails userData = UserManager.getExistingUser();

        PersonalDetails personalDetails = new PersonalDetails();
        personalDetails.Id = userData.Id;
        personalDetails.CarModule = userData.CarModule;
        personalDetails.BuildingModule = userData.BuildingModule;
        personalDetails.SafetyModule = userData.SafetyModule;
        personalDetails.MyMessagesModule = userData.MyMessagesModule;
        personalDetails.ServiceProviderCarModule = userData.ServiceProviderCarModule;
        personalDetails.ServiceProviderBuildingModule = userData.ServiceProviderBuildingModule;
        personalDetails.ServiceProviderSafetyModule = userData.ServiceProviderSafetyModule;
        personalDetails.UnreadMessagesCount1 = userData.UnreadMessagesCount1;
        personalDetails.UnreadMessagesCount2 = userData.UnreadMessagesCount2;
        personalDetails.OpenTicketCount = userData.OpenTicketCount;
        personalDetails.AndroidVersion = userData.AndroidVersion;
        personalDetails.IPhoneVersion = userData.IPhoneVersion;
        personalDetails.AccessToken = userData.AccessToken;
        personalDetails.firstName = firstName.getText().toString();
        personalDetails.lastName = lastName.getText().toString();
        // A date that fails to parse is only logged, so BirthDay stays unset in the new object
        // rather than blocking the save.
        try {
            personalDetails.BirthDay = DateUtils.getISODateFromDate(date_of_birth.getText().toString());
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        // An e-mail is accepted when it is blank after trimming or passes Utils.isValidEmail. For
        // example, "   " trims to length 0, so it is accepted and stored untrimmed as three
        // spaces.
        if((email.getText().toString().trim().length()!=0 && Utils.isValidEmail(email.getText().toString()))||(email.getText().toString().trim().length()==0)){
            personalDetails.Email = email.getText().toString();
        }
        else
        { return 1; }
        personalDetails.PhoneNumber = phoneNumber.getText().toString();
        personalDetails.PhoneNumber_Country_Code = userData.PhoneNumber_Country_Code;
        personalDetails.IdNumber = idNumber.getText().toString();
        personalDetails.LicenseNumber = driversLicenseNumber.getText().toString();
        try {
            personalDetails.LicenseExpirationDate = DateUtils.getISODateFromDate(driversLicenseExpireDate.getText().toString());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        personalDetails.DriverLicenseType = licenseType.getText().toString();

        // A fresh CarDetail carries over the selected car's hidden fields (ids, call-centre
        // contacts, mileage, tyre pressures) and takes the editable ones from the form; defaultCar
        // is forced true so setDefaultCar stores it as the default.
        CarDetail carDetail = new CarDetail();
        if (selectedCar!=null) {
            carDetail.Id = selectedCar.Id;
            carDetail.Call_center_car_Accident_mailbox = selectedCar.Call_center_car_Accident_mailbox;
            carDetail.Car_ownership = selectedCar.Car_ownership;
            carDetail.Insurance_email = selectedCar.Insurance_email;
            carDetail.defaultCar = true;
            carDetail.kilometer = selectedCar.kilometer;
            carDetail.kilometerDate = selectedCar.kilometerDate;
            carDetail.ModelWebURL = selectedCar.ModelWebURL;
            carDetail.ModelPdfURL = selectedCar.ModelPdfURL;
            carDetail.Differential_treatment_mile_series = selectedCar.Differential_treatment_mile_series;
            carDetail.front_wheel_air_pressure = selectedCar.front_wheel_air_pressure;
            carDetail.rear_wheel_air_pressure = selectedCar.rear_wheel_air_pressure;
            carDetail.userID = selectedCar.userID;

            carDetail.Call_center_phone_shift1 = selectedCar.Call_center_phone_shift1;
            carDetail.Call_center_phone_shift2 = selectedCar.Call_center_phone_shift2;
            carDetail.Call_center_phone_shift3 = selectedCar.Call_center_phone_shift3;
            carDetail.Call_center_phone_weekend = selectedCar.Call_center_phone_weekend;
            carDetail.Call_center_mailbox_shift1 = selectedCar.Call_center_mailbox_shift1;
            carDetail.Call_center_mailbox_shift2 = selectedCar.Call_center_mailbox_shift2;
            carDetail.Call_center_mailbox_shift3 = selectedCar.Call_center_mailbox_shift3;
            carDetail.Call_center_mailbox_weekend = selectedCar.Call_center_mailbox_weekend;
            carDetail.Call_center_manager_mailbox = selectedCar.Call_center_manager_mailbox;
            carDetail.Company = selectedCar.Company;


            try {
                carDetail.licenseExpirationDate = DateUtils.getISODateFromDate(carLicenseExpireDate.getText().toString());
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            carDetail.productionYear = carManufactureTime.getText().toString();
            carDetail.licenceNumber = carNumber.getText().toString();
            carDetail.ManufacturerBrand = carManufacturer.getText().toString();
            carDetail.Model = carModel.getText().toString();
            carDetail.InsuranceCompany = insuranceCompanyName.getText().toString();
            try {
                carDetail.InsuranceExpirationDate = DateUtils.getISODateFromDate(carInsuranceExpireDate.getText().toString());
            } catch (java.text.ParseException ex) {
                ex.printStackTrace();
            }
            carDetail.PolicyNumber = policyNumber.getText().toString();
        }

        // Both stores are updated: UserManager gets the details, and initData is re-read, patched
        // and written back so later readers such as UpdatePushToken see the same user.
        UserManager.storeUser(personalDetails);
        InitResponse initResponse = SharedData.getInstance().getObject("initData",InitResponse.class);
        initResponse.vwUserDetail = personalDetails;
        if (selectedCar!=null) {
            initResponse.setDefaultCar(carDetail);
        }
        SharedData.getInstance().setObject("initData",initResponse);
        return 0;
    }

    /**
     * Fills the form from the stored user and initData's default car, and loads the profile photo
     * from userImage or shows the default picture.
     */
    private void restoreData()
    {
        PersonalDetails userData = UserManager.getExistingUser();

        firstName.setText(userData.firstName);
        lastName.setText(userData.lastName);
        // Header text is the first name followed by the last name when present, the last name
        // alone, or the personal_info string when both are null or empty.
        String nameText = "";
        if (userData.firstName != null && userData.firstName.length() > 0) {
            nameText = userData.firstName;
            if (userData.lastName != null && userData.lastName.length() > 0) {
                nameText += userData.lastName;
            }
        }
        else if (userData.lastName != null && userData.lastName.length() > 0) {
            nameText += userData.lastName;
        }
        else
        {
            nameText = getString(R.string.personal_info);
        }
        fullName.setText(nameText);
        // Dates are stored as ISO strings and shown in display format; a parse failure is logged
        // and leaves the field empty.
        if (userData.BirthDay != null)
        {
            try {
                date_of_birth.setText(DateUtils.getDisplayedDateFromISODate(userData.BirthDay));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        idNumber.setText(userData.IdNumber);

        phoneNumber.setText(userData.PhoneNumber);
        email.setText(userData.Email);

        driversLicenseNumber.setText(userData.LicenseNumber);
        if (userData.LicenseExpirationDate != null)
        {
            try {
                driversLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(userData.LicenseExpirationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        licenseType.setText(userData.DriverLicenseType);

        InitResponse initResponse = SharedData.getInstance().getObject("initData",InitResponse.class);
        selectedCar = initResponse.getDefaultCar();

        if (selectedCar != null)
        {
            restoreCar();
        }


        String imageUrl = userData.userImage;
        if (imageUrl != null && imageUrl.length() > 0) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        }
        else
        {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
        }
    }

    /**
     * Copies selectedCar into the car fields; callers must ensure selectedCar is non-null. If a
     * date fails to parse, that field keeps whatever text it had, which may belong to the
     * previously shown car.
     */
    private void restoreCar()
    {
        carManufacturer.setText(selectedCar.ManufacturerBrand);
        carModel.setText(selectedCar.Model);
        carManufactureTime.setText(selectedCar.productionYear);
        carNumber.setText(selectedCar.licenceNumber);
        try {
            carLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.licenseExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        insuranceCompanyName.setText(selectedCar.InsuranceCompany);
        policyNumber.setText(selectedCar.PolicyNumber);
        try {
            carInsuranceExpireDate.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.InsuranceExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates into planRelativeLayout2 the layout for the first matching purchase's priceListIDs,
     * marks it with the blue_circle3 background and, for some plans, writes the monthly price. IDs
     * are compared as strings, so "07" would not match 7 and falls to the starter branch. Because
     * 38 and 3-6 do not break, purchases [38, 7] inflate both the avis_premium and gold layouts
     * into the same container.
     */
    private void UpdateServicePlan()
    {
        // Plans 38 and 3-6 keep scanning the purchases; any other plan ends the search
        boolean planDisplayed = false;
        for (int i = 0; i< PurchaseArray.size(); i++)
        {
            Purchase  purchase = PurchaseArray.get(i);
            if (purchase.priceListIDs.compareTo(Integer.toString(1))==0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.starter_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                planDisplayed = true;
                break;
            }
            else if (purchase.priceListIDs.compareTo(Integer.toString(7))==0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.gold_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.goldCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                ((TextView)planRelativeLayout2.findViewById(R.id.goldTextView)).setText(purchase.price + " "+getString(R.string.month_price));
                planDisplayed = true;
                break;
            }
            else if (purchase.priceListIDs.compareTo(Integer.toString(8))==0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.platinum_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.platinumCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                ((TextView)planRelativeLayout2.findViewById(R.id.platinumTextView)).setText(purchase.price + " "+getString(R.string.month_price));
                planDisplayed = true;
                break;
            }
            else if (purchase.priceListIDs.compareTo(Integer.toString(20))==0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.tyredeal_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.tyreDealCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                planDisplayed = true;
                break;
            }
            else if (purchase.priceListIDs.compareTo(Integer.toString(38))==0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.avis_premium, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.avisPremiumCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                planDisplayed = true;
            }
            else if ((purchase.priceListIDs.compareTo(Integer.toString(3))==0)||(purchase.priceListIDs.compareTo(Integer.toString(4))==0)||(purchase.priceListIDs.compareTo(Integer.toString(5))==0)||(purchase.priceListIDs.compareTo(Integer.toString(6))==0))
            {
                getActivity().getLayoutInflater().inflate(R.layout.select_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.selectCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                ((TextView)planRelativeLayout2.findViewById(R.id.selectTextView)).setText(R.string.match);
                planDisplayed = true;
            }
            else if (purchase.priceListIDs.compareTo(Integer.toString(2))==0)
            {
                boolean selectFlag = false;
                for (int j = i; j< PurchaseArray.size(); j++)
                {
                    Purchase otherPurchase = PurchaseArray.get(j);
                    if ((otherPurchase.priceListIDs.compareTo(Integer.toString(3))==0)||(otherPurchase.priceListIDs.compareTo(Integer.toString(4))==0)||(otherPurchase.priceListIDs.compareTo(Integer.toString(5))==0)||(otherPurchase.priceListIDs.compareTo(Integer.toString(6))==0))
                    {
                        selectFlag = true;
                        break;
                    }
                }
                if (selectFlag)
                {
                    getActivity().getLayoutInflater().inflate(R.layout.select_layout, planRelativeLayout2);
                    ((RelativeLayout)planRelativeLayout2.findViewById(R.id.selectCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                    ((TextView)planRelativeLayout2.findViewById(R.id.selectTextView)).setText(R.string.match);
                }
                else
                {
                    getActivity().getLayoutInflater().inflate(R.layout.tyrefix_layout, planRelativeLayout2);
                    ((RelativeLayout)planRelativeLayout2.findViewById(R.id.tyreFixCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                    ((TextView)planRelativeLayout2.findViewById(R.id.tyreFixTextView)).setText(purchase.price + " "+getString(R.string.month_price));
                }
                planDisplayed = true;
                break;
            }
            else
            {
                getActivity().getLayoutInflater().inflate(R.layout.starter_layout, planRelativeLayout2);
                ((RelativeLayout)planRelativeLayout2.findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
                planDisplayed = true;
                break;
            }
        }
        // An empty purchase list never enters the loop, so the starter layout is the fallback.
        if (!planDisplayed)
        {
            getActivity().getLayoutInflater().inflate(R.layout.starter_layout, planRelativeLayout2);
            ((RelativeLayout)planRelativeLayout2.findViewById(R.id.starterCheckedRelativeLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle3));
        }
    }

    /**
     * Lets the switchCar label open the car spinner's drop-down.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (v.getId() == R.id.switchCar)
            {
                carsSpinner.performClick();
            }
        }
    };

    /**
     * Each selection replaces selectedCar and refills the car fields, discarding unsaved edits to
     * the previous car's fields.
     */
    private AdapterView.OnItemSelectedListener carItemSelected = new AdapterView.OnItemSelectedListener()
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            selectedCar = (CarDetail) parent.getItemAtPosition(position);
            carPos = position;

            restoreCar();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * Shows the image ImageManager holds for the value 48, the same value onClick passes to
     * createCapturePhotoSelector, or the default picture if there is none; either way the save
     * will include the image flag.
     */
    private void displayImage()
    {
        String uri = imageManager.getImageToDisplay(48);
        if(uri!=null &&uri.length()>0) {
            Glide.with(mContext)
                    .load(uri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        }
        else
        {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
        }
        isUpdatedImage = true;
    }

    /**
     * Two separate if-chains share the dispatch: the first handles pickers, logout and save, the
     * second handles the field holders, photo, plan areas and help. Since view ids differ, a click
     * reaches at most one branch in total.
     */
    public void onClick(View v)
    {
        if(v.getId()==R.id.driver_license_type)
        {
            displayMultiSelectList(licenseType.getText().toString());
        }
        else if(v.getId()==R.id.drivers_license_date)
        {
            showDatePicker(driversLicenseExpireDate, DRIVERS_LICENSE);
        }
        else if(v.getId()==R.id.date_of_birth)
        {
            showBirthDatePicker();
        }
        else if(v.getId()==R.id.logoutLinearLayout)
        {
            logOut();
        }
        else if(v.getId()==R.id.nextButton)
        {
            saveData();
        }

        // Tapping a field's holder label focuses its EditText and opens the keyboard.
        if(v.getId()==R.id.first_name_holder)
        {
            showKeyboard(firstName);
        }
        else if(v.getId()==R.id.last_name_holder)
        {
            showKeyboard(lastName);
        }
        else if(v.getId()==R.id.email_holder)
        {
            showKeyboard(email);
        }
        else if(v.getId()==R.id.id_holder)
        {
            showKeyboard(idNumber);
        }
        else if(v.getId()==R.id.imageRelativeLayout)
        {
              createCapturePhotoSelector(48);
        }
        else if(v.getId()==R.id.changePlanRelativeLayout)
        {
            launchSelectPlanActivity();
        }
        else if(v.getId()==R.id.planRelativeLayout2)
        {
            launchSelectPlanActivity();
        }
        else if(v.getId()==R.id.driverLicenseNumberQuestionTextView)
        {
            showHelp(R.string.driver_licence_date_explain);
        }
        else if(v.getId()==R.id.driverLicenseDateQuestionTextView)
        {
            showHelp(R.string.driver_licence_date_explain);
        }
        else if(v.getId()==R.id.driverLicenseTypeQuestionTextView)
        {
            showHelp(R.string.licence_type_explain);
        }
        else if(v.getId()==R.id.helpOkRelativeLayout)
        {
            hideHelp();
        }
    }

    /**
     * Asks for confirmation; on yes, all preferences (including cached initData and first_launch)
     * are cleared, LoginActivity is started and the host activity is finished so back cannot
     * return to it. "No" just closes the dialog.
     */
    private void logOut()
    {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.logout).setMessage(R.string.really_logout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedData.getInstance().clearPreference();

                        Intent i = new Intent(mActivity, LoginActivity.class);
                        startActivity(i);
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Opens a custom dialog listing licence types, seeded from the current comma-less text in
     * licenseType as the adapter parses it; its save button writes the adapter's selection back
     * and dismisses the dialog held in the dialog field.
     */
    private void displayMultiSelectList(String list)
    {
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View licenseTypeList = inflator.inflate(R.layout.license_type_list, null, false);
        final MultiSelectAdapter itemsAdapter = new MultiSelectAdapter(getActivity(), list);
        ListView itemsListView = (ListView) licenseTypeList.findViewById(R.id.list1);
        TextView saveLicenseTypes = (TextView) licenseTypeList.findViewById(R.id.save);
        saveLicenseTypes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = itemsAdapter.getSelectedItems();
                licenseType.setText(s);
                dialog.dismiss();
            }
        });
        itemsListView.setAdapter(itemsAdapter);
        // The dialog field is assigned before show, so the save button's dismiss, which can only
        // run after showing, finds it set.
        dialog = Utils.createCustomDialog(getActivity(), licenseTypeList);
        dialog.show();
    }

    /**
     * Opens a date picker preset from the text's current date, writes the picked date back as
     * display text, and records it in the Calendar field chosen by type.
     */
    private void showDatePicker(final TextView textView,final int type)
    {
        Calendar calendar = DateUtils.getCalendarFromDate(textView.getText().toString());
        DatePickerDialog pickerDialog = new MyDatePicker(getActivity(),new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                String date = DateUtils.getDateString(dayOfMonth,monthOfYear,year);
                textView.setText(date);

                // DatePicker months are zero-based, as Calendar.set expects, so the values go in
                // unchanged.
                Calendar currentDate = Calendar.getInstance();
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year,monthOfYear,dayOfMonth);

                // A future date is stored one month earlier, and a past or current one clears the
                // field. For example, picking 15 June of next year stores 15 May of next year,
                // while picking a date last year stores null.
                switch (type)
                {
                    case DRIVERS_LICENSE:
                    {
                        if(currentDate.before(selectedDate))
                        {
                            driversLicenseExpireDateChanged = selectedDate;
                            driversLicenseExpireDateChanged.add(Calendar.MONTH,-1);
                        }
                        else
                        {
                            driversLicenseExpireDateChanged = null;
                        }
                        break;
                    }
                    case CAR_LICENSE:
                    {
                        if(currentDate.before(selectedDate))
                        {
                            carLicenseExpireDateChanged = selectedDate;
                            carLicenseExpireDateChanged.add(Calendar.MONTH, -1);
                        }
                        else
                        {
                            carLicenseExpireDateChanged = null;
                        }
                        break;
                    }
                    case INSURANCE_DATE:
                    {
                        if(currentDate.before(selectedDate))
                        {
                            insuranceExpireDate = selectedDate;
                            insuranceExpireDate.add(Calendar.MONTH, -1);
                        }
                        else
                        {
                            insuranceExpireDate = null;
                        }
                        break;
                    }
                    case DATE_OF_BIRTH:
                    {
                        if(currentDate.before(selectedDate))
                        {
                            dateOfBirthCalendar = selectedDate;
                            dateOfBirthCalendar.add(Calendar.MONTH,-1);
                        }
                        else
                        {
                            dateOfBirthCalendar = null;
                        }
                        break;
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.show();
    }

    /**
     * Presets the birth-date picker to the date in date_of_birth, or to today when it is empty or
     * unparsable.
     */
    private void showBirthDatePicker()
    {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String dateOfBirthString = date_of_birth.getText().toString();
        if (dateOfBirthString.length() > 0)
        {
            try {
                Date date = DateUtils.getDateFromDisplayDate(dateOfBirthString);

                // java.util.Date getters count years from 1900 and months from zero, so the year
                // needs +1900 while the month already matches DatePickerDialog's zero-based month.
                year = date.getYear()+1900;
                monthOfYear = date.getMonth();
                day = date.getDate();
            }
            catch (Exception e)
            {

            }
        }

        DatePickerDialog dp = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(android.widget.DatePicker view, int pickedYear, int pickedMonth, int pickedDay)
            {
                // The picker month is zero-based, so +1 gives the shown month: year 1990, month 0,
                // day 5 becomes "5.1.1990", the text saveCurrentData later turns into ISO form.
                date_of_birth.setText(pickedDay + "." + (pickedMonth +1)+ "." + pickedYear);
            }
        }, year, monthOfYear, day);
        dp.setTitle(getResources().getString(R.string.select_birth_date));
        dp.show();
    }

    /**
     * Called when a new photo is ready; it flags the photo for upload and shows it.
     */
    public void refreshImages()
    {
        isUpdatedImage = true;
        displayImage();
    }

    /**
     * Sends Firebase's current token to the server only when one exists, UserManager's token is
     * not empty, and it differs from the PushToken cached in initData. The server's reply is
     * ignored, and the cached PushToken is not changed here, so the comparison uses whatever the
     * cache already holds.
     */
    private void UpdatePushToken()
    {
        InitResponse initResponse = SharedData.getInstance().getObject("initData",InitResponse.class);
        PersonalDetails userData = initResponse.vwUserDetail;
        String existingToken = userData.PushToken;
        String newToken = FirebaseInstanceId.getInstance().getToken();
        if(newToken == null)
        {
            return;
        }
        if ("".equals(UserManager.getToken()))
        {
            return;
        }
        if (newToken.equals(existingToken) == false)
        {
            CustomLogger.log("PersonalFragment", "UPDATE PUSH token");
            ServerManager.getInstance().pushTokenCall(newToken,new HttpCallback()
            {
                public void callback(int status, String message, String data)
                {
                }
            });
        }
    }
}
