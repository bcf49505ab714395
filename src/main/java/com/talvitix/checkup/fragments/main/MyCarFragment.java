/*
 * Shows and edits the user's current car. It reads the stored initData from SharedData, fills the
 * screen from its default car, and lets the user switch cars, pick manufacturer, model and year
 * from spinners, set a licence expiry date and save through ServerManager. Hidden spinners open
 * when their rows are tapped, and their listeners write the picks into mSelectedManufacture,
 * mSelectedModel and mSelectedYear, which UpdateCarDetails then sends. Document photos are keyed
 * in ImageManager by the numbers 49, 50, 55 and 56, and refreshImages uploads whatever is pending
 * under each key. Flags track the two overlay panels, share and update details, so back() can
 * close them before the screen is left.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.CarsSpinnerAdapter;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.ManufactureList;
import com.talvitix.checkup.models.ManufactureWithModels;
import com.talvitix.checkup.models.tblCarModelTypes;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.views.CarSpinner;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every view registered with setOnClickListener(this) and as the
 * ImagesInterface whose refreshImages uploads pending photos. onFocusChanged lets the host report
 * window focus so the cars spinner can be hidden again.
 */
public class MyCarFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {

    Context mContext;
    RelativeLayout mBackRelativeLayout, save;

    /**
     * Loaded once in onCreateView. UpdateCarDetails sets its default car and stores this same
     * object back. carItemSelected and refreshImages load their own fresh copies instead.
     */
    InitResponse initResponse;
    ImageManager imageManager;

    TextView manufacturer, model, modelHeaderTextView, year, licenseExpiredDateTextView, frontAirPressure, rearAirPressure, mileBetweenTreats, pollutionRate, licenseNumberTitleTextView, licenseNumHeaderTextView;
    EditText licenseNumber, thirdPartyMailEditText;
    /**
     * Same list object as initResponse.vwCar, so the defaultCar flags that carItemSelected sets
     * change that response's cars.
     */
    private List<CarDetail> cars;
    private List<tblCarModelTypes> mModels;

    /**
     * The car whose details fill the screen and get saved. A car pick replaces it, and
     * refreshImages resets it to the stored default car. Most handlers read it without a null
     * check, so the screen expects initData to hold a default car.
     */
    CarDetail selectedCar;
    CarSpinner carsSpinner;

    RelativeLayout changeCarButton, pollutionRateRelativeLayout, imageRelativeLayout, manufactureRelativeLayout,
            modelRelativeLayout, licenseExpiredDateRelativeLayout;

    RelativeLayout viewDriverLicense, viewCarLicense, viewInsurancePolicy, updateDetailsRelativeLayout, manufactureYearRelativeLayout;

    CarsSpinnerAdapter mCarsSpinnerAdapter;

    FontAwesomeTextView driverLicenceIconFontAwesomeTextView, carLicenseFontAwesomeTextView, insurancePolicyFontAwesomeTextView, licenseNumberQuestionTextView;

    RelativeLayout shareDocRelativeLayout;
    RelativeLayout sendRelativeLayout;

    TextView cancelTextView, shareTextView, approveTextView, dialTextView;

    MySpinner manufactureSpinner, modelSpinner, yearSpinner;

    private ManufactureList mManufactureList;

    //Adapters
    ArrayAdapter<ManufactureWithModels> mManufactureListAdapter;
    ArrayAdapter<Integer> mYearListAdapter;
    ArrayAdapter<tblCarModelTypes> mModelsAdapter;

    ImageView userImageView;

    /**
     * Read by back(), so the back key closes an open update panel or share panel first.
     */
    boolean isUpdateDetailsVisible = false;
    /**
     * Index of the last car picked in the cars spinner; -1 until a pick happens.
     */
    int carPos = -1;
    boolean isUpdatedImage = false;
    boolean isShareVisible = false;

    /**
     * The driver licence photo URL comes from the user details, not from a car. Null or empty
     * means no photo, and the icon then shows a plus.
     */
    String mDriverLicenceImage = null;
    String mCarLicenceImage = null;
    String mInsuranceImage = null;

    /**
     * Current spinner picks, null or 0 until their listeners run. UpdateCarDetails replaces null
     * picks with the fallback-named entry and sends the year exactly as stored here.
     */
    ManufactureWithModels mSelectedManufacture = null;
    tblCarModelTypes mSelectedModel = null;
    int mSelectedYear = 0;


    /**
     * Static so the static hideKeyboard can reach it. Every instance of this fragment shares it.
     */
    static Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_car, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the activity's back stack directly, without going through
                // back(), so any open panel disappears along with the screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        manufacturer = (TextView) findViewById(R.id.manufactureTextView);
        model = (TextView) findViewById(R.id.modelTextView);
        modelHeaderTextView = (TextView) findViewById(R.id.modelHeaderTextView);
        year = (TextView) findViewById(R.id.yearTextView);
        licenseNumber = (EditText) findViewById(R.id.licenseNumTextView);
        licenseNumHeaderTextView = (TextView) findViewById(R.id.licenseNumHeaderTextView);
        frontAirPressure = (TextView) findViewById(R.id.frontAirPressureTextView);
        rearAirPressure = (TextView) findViewById(R.id.rearAirPressureTextView);
        mileBetweenTreats = (TextView) findViewById(R.id.mileBetweenTretsTextView);
        licenseExpiredDateTextView = (TextView) findViewById(R.id.licenseExpiredDateTextView);
        pollutionRate = (TextView) findViewById(R.id.pollutionRateTextView);
        changeCarButton = (RelativeLayout) findViewById(R.id.changeCarButton);
        changeCarButton.setOnClickListener(spinnersClickListener);
        carsSpinner = (CarSpinner) findViewById(R.id.carsSpinner);

        driverLicenceIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenceIconFontAwesomeTextView);
        carLicenseFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.carLicenseFontAwesomeTextView);
        insurancePolicyFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.insurancePolicyFontAwesomeTextView);
        // initData holds both the user's details, used for the driver licence, and the car list
        // that feeds the cars spinner.
        initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        mDriverLicenceImage = initResponse.vwUserDetail.licenceImage;
        // A green check icon marks an existing driver licence URL; a blue plus marks its absence.
        // restoreCar and refreshImages mark the car licence and insurance icons the same way.
        if (mDriverLicenceImage != null && mDriverLicenceImage.length() > 0) {
            driverLicenceIconFontAwesomeTextView.setText(R.string.v2_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            driverLicenceIconFontAwesomeTextView.setText(R.string.plus_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        cars = initResponse.vwCar;
        // The adapter receives the whole car list plus the default car's index.
        mCarsSpinnerAdapter = new CarsSpinnerAdapter(getActivity(), R.layout.mycar_item, initResponse.getDefaultCarIndex(), cars);
        carsSpinner.setAdapter(mCarsSpinnerAdapter);
        // Car picks go to carItemSelected, which redraws the screen and stores the picked car as
        // the default.
        carsSpinner.setOnItemSelectedEvenIfUnchangedListener(carItemSelected);

        pollutionRateRelativeLayout = (RelativeLayout) findViewById(R.id.pollutionRateRelativeLayout);
        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);

        userImageView = (ImageView) findViewById(R.id.userImageView);

        manufactureSpinner = (MySpinner) findViewById(R.id.manufactureSpinner);
        manufactureRelativeLayout = (RelativeLayout) findViewById(R.id.manufactureRelativeLayout);
        modelSpinner = (MySpinner) findViewById(R.id.modelSpinner);
        modelRelativeLayout = (RelativeLayout) findViewById(R.id.modelRelativeLayout);

        imageManager = ImageManager.getInstance();

        licenseNumberQuestionTextView = (FontAwesomeTextView) findViewById(R.id.licenseNumberQuestionTextView);
        licenseNumberQuestionTextView.setOnClickListener(this);

        licenseNumberTitleTextView = (TextView) findViewById(R.id.licenseNumberTitleTextView);

        // initViews reads the default car on its own before selectedCar is set. restoreCar then
        // overwrites most of the same labels, so only the air pressures and the pollution row keep
        // the values initViews set.
        initViews();
        // With no default car, selectedCar stays null and restoreCar is skipped.
        selectedCar = initResponse.getDefaultCar();
        if (selectedCar != null) {
            restoreCar();
        }

        viewCarLicense = (RelativeLayout) findViewById(R.id.viewCarLicenseRelativeLayout);
        viewCarLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the car has a licence URL, a tap offers view or delete; otherwise it starts
                // photo selection under key 55.
                if (selectedCar != null && selectedCar.licenceImage != null && selectedCar.licenceImage.length() > 0) {
                    String[] options = new String[]{getString(R.string.watch_doc), getString(R.string.delete_doc)};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Bundle b = new Bundle();
                                b.putString("image_url", selectedCar.licenceImage);
                                // Opens fragment 31 with the document URL under the image_url key.
                                displayFragment(31, b);
                            } else {
                                // The icon resets before the server answers.
                                // selectedCar.licenceImage is cleared in the callback, whatever
                                // status comes back.
                                carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
                                carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                // Dropping key 55 from ImageManager keeps refreshImages from
                                // uploading a pending file for it. The request then goes out with
                                // slot 2 and key 55 for this car's Id.
                                ImageManager.getInstance().remove(55);
                                ServerManager.getInstance().updateCarImage(selectedCar.Id, 2, 55, new HttpCallback() {
                                    @Override
                                    public void callback(int statusCode, String message, String response) {
                                        selectedCar.licenceImage = null;
                                    }
                                });
                            }
                        }
                    });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                } else
                    createCapturePhotoSelector(55);
            }
        });

        viewDriverLicense = (RelativeLayout) findViewById(R.id.viewDriverLicenseRelativeLayout);
        viewDriverLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The driver licence belongs to the user, so it is checked against
                // mDriverLicenceImage rather than selectedCar, and it uses key 50.
                if (mDriverLicenceImage != null && mDriverLicenceImage.length() > 0) {
                    String[] options = new String[]{getString(R.string.watch_doc), getString(R.string.delete_doc)};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Bundle b = new Bundle();
                                b.putString("image_url", mDriverLicenceImage);
                                displayFragment(31, b);
                            } else {
                                // Cleared at once and again in the callback, so the view-or-delete
                                // menu stops offering the old image before the server replies.
                                mDriverLicenceImage = null;
                                driverLicenceIconFontAwesomeTextView.setText(R.string.plus_icon);
                                driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                ImageManager.getInstance().remove(50);
                                ServerManager.getInstance().updateDriverLicenseImage(new HttpCallback() {
                                    @Override
                                    public void callback(int statusCode, String message, String response) {
                                        mDriverLicenceImage = null;
                                    }
                                });
                            }
                        }
                    });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                } else
                    createCapturePhotoSelector(50);
            }
        });

        viewInsurancePolicy = (RelativeLayout) findViewById(R.id.viewInsurancePolicyRelativeLayout);
        viewInsurancePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same view-or-delete flow as the car licence, using slot 3 and key 56 instead.
                if (selectedCar != null && selectedCar.InsuranceImage != null && selectedCar.InsuranceImage.length() > 0) {
                    String[] options = new String[]{getString(R.string.watch_doc), getString(R.string.delete_doc)};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Bundle b = new Bundle();
                                b.putString("image_url", selectedCar.InsuranceImage);
                                displayFragment(31, b);
                            } else {
                                insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
                                insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                ImageManager.getInstance().remove(56);
                                ServerManager.getInstance().updateCarImage(selectedCar.Id, 3, 56, new HttpCallback() {
                                    @Override
                                    public void callback(int statusCode, String message, String response) {
                                        selectedCar.InsuranceImage = null;
                                    }
                                });
                            }
                        }
                    });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                } else
                    createCapturePhotoSelector(56);
            }
        });

        shareDocRelativeLayout = (RelativeLayout) findViewById(R.id.shareDocRelativeLayout);
        sendRelativeLayout = (RelativeLayout) findViewById(R.id.sendRelativeLayout);
        sendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the share panel; isShareVisible lets back() hide it again.
                shareDocRelativeLayout.setVisibility(View.VISIBLE);
                isShareVisible = true;
            }
        });

        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDocRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
            }
        });

        shareTextView = (TextView) findViewById(R.id.shareTextView);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is checked with Utils.isValidEmail before anything is sent. An
                // invalid one only shows a toast and leaves the panel open for correction.
                String email = thirdPartyMailEditText.getText().toString();
                if (!Utils.isValidEmail(email)) {
                    Toast.makeText(mContext, R.string.bad_email, Toast.LENGTH_SHORT).show();
                } else {
                    displayDialog(R.string.loading);
                    sendShareDocs(email);
                }
            }
        });

        // Looked up after the share listener was attached. The listener reads it only when tapped,
        // by which time it is assigned.
        thirdPartyMailEditText = (EditText) findViewById(R.id.thirdPartyMailEditText);

        save = (RelativeLayout) findViewById(R.id.nextButton);
        save.setOnClickListener(this);

        licenseExpiredDateRelativeLayout = (RelativeLayout) findViewById(R.id.licenseExpiredDateRelativeLayout);
        licenseExpiredDateRelativeLayout.setOnClickListener(this);

        updateDetailsRelativeLayout = (RelativeLayout) findViewById(R.id.updateDetailsRelativeLayout);
        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(this);
        dialTextView = (TextView) findViewById(R.id.dialTextView);
        dialTextView.setOnClickListener(this);

        manufactureYearRelativeLayout = (RelativeLayout) findViewById(R.id.manufactureYearRelativeLayout);
        manufactureYearRelativeLayout.setOnClickListener(spinnersClickListener);
        yearSpinner = (MySpinner) findViewById(R.id.yearSpinner);

        // Twenty years, newest first: if the current year is Y, position 0 holds Y and position 19
        // holds Y-19.
        ArrayList<Integer> yearList = new ArrayList<>();
        yearList.clear();
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int counter = 0; counter < 20; counter++) {
            yearList.add(counter, currYear);
            currYear--;
        }

        mYearListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, yearList);
        yearSpinner.setAdapter(mYearListAdapter);
        // Selects the current year before YearSelected is registered, so mSelectedYear changes
        // only once that listener runs.
        yearSpinner.setSelection(0, false);
        yearSpinner.setOnItemSelectedEvenIfUnchangedListener(YearSelected);
        // Runs last, so every spinner and label its callback touches already exists.
        getManufactureBrand();


        return rootView;
    }

    /**
     * Loads the manufacturer list behind a loading dialog. On status 100 it fills the manufacturer
     * spinner and preselects the entries that match selectedCar's brand and model by name, setting
     * mSelectedManufacture and mSelectedModel so a save without spinner changes keeps the car's
     * values. Listeners are attached only in some branches: the manufacturer listener and row
     * handler when a non-empty brand finds no match, and the model listener when a model matches.
     */
    private void getManufactureBrand() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getManufactureBrand(new HttpCallback() {
            @Override
            public void callback(int statusCode, String errorMessage, String json) {
                hideDialog();
                // 100 is the only status this code treats as success.
                if (statusCode == 100) {
                    mManufactureList = SingletonGson.getInstance().fromJson(json, ManufactureList.class);
                    mManufactureListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mManufactureList.ManufacturerBrand);
                    manufactureSpinner.setAdapter(mManufactureListAdapter);

                    boolean isFound = false;
                    boolean isModelFound = false;

                    // An empty or null brand just shows position 0 and attaches no listeners.
                    if (selectedCar.ManufacturerBrand == null || selectedCar.ManufacturerBrand.length() == 0)
                        manufactureSpinner.setSelection(0, false);
                    else {
                        for (int i = 0; i < mManufactureList.ManufacturerBrand.size(); i++) {
                            // compareTo returning 0 means an exact, case-sensitive name match.
                            if (selectedCar.ManufacturerBrand.compareTo(mManufactureList.ManufacturerBrand.get(i).name) == 0) {
                                manufactureSpinner.setSelection(i, false);
                                mSelectedManufacture = (mManufactureList.ManufacturerBrand.get(i));
                                manufacturer.setText(mSelectedManufacture.name);
                                isFound = true;
                                mModels = mSelectedManufacture.tblCarModelTypes;

                                mModelsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mModels);
                                modelSpinner.setAdapter(mModelsAdapter);

                                // An empty model leaves mSelectedModel null, so a later save falls
                                // back to this manufacturer's fallback-named model.
                                if (selectedCar.Model == null || selectedCar.Model.length() == 0) {
                                    modelSpinner.setSelection(0, false);
                                    mSelectedModel = null;
                                    model.setText("");
                                } else {
                                    for (int j = 0; j < mModels.size(); j++) {
                                        if (selectedCar.Model.compareTo(mModels.get(j).name) == 0) {
                                            modelSpinner.setSelection(j, false);
                                            modelSpinner.setOnItemSelectedEvenIfUnchangedListener(modelItemSelected);
                                            mSelectedModel = mModels.get(j);
                                            model.setText(mSelectedModel.name);
                                            isModelFound = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // With no matching brand, position 0 shows but mSelectedManufacture stays
                        // null until the user picks one.
                        if (!isFound) {
                            manufactureSpinner.setSelection(0, false);
                            manufactureSpinner.setOnItemSelectedEvenIfUnchangedListener(ManufactureSelected);
                            manufactureRelativeLayout.setOnClickListener(spinnersClickListener);
                        }

                        if (!isModelFound) {
                            modelSpinner.setSelection(0, false);
                        }
                    }

                } else {
                    // Shows the same fixed error text that UpdateCarDetails uses when a save
                    // fails.
                    hideDialog();
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }


    /**
     * Hides the keyboard, then asks the server to share the current car's documents with the
     * address. The panel closes whatever the result. Any status other than 100 shows the server's
     * message, and an exception while showing it is swallowed.
     */
    private void sendShareDocs(String email) {
        hideKeyboard();
        displayDialog(R.string.loading);
        ServerManager.getInstance().shareDocs(selectedCar.Id, email, new HttpCallback() {
            @Override
            public void callback(int statusCode, String errorMessage, String json) {
                hideDialog();
                shareDocRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
                if (statusCode != 100) {
                    try {
                        DialogHelper.getInstance().showAlertDialog(errorMessage);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Items come from mYearListAdapter, which holds Integers, so the cast holds. The value goes
     * into both mSelectedYear and the year label.
     */
    private AdapterView.OnItemSelectedListener YearSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            mSelectedYear = (Integer) adapterView.getItemAtPosition(i);
            year.setText(((Integer) adapterView.getItemAtPosition(i)).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Picking a manufacturer swaps in its model list, enables the model row, and resets the model
     * pick to null with an empty label. A model from the previous manufacturer therefore cannot be
     * saved with the new one.
     */
    private AdapterView.OnItemSelectedListener ManufactureSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            mSelectedManufacture = (ManufactureWithModels) adapterView.getItemAtPosition(i);
            manufacturer.setText(mSelectedManufacture.name);

            mModels = mSelectedManufacture.tblCarModelTypes;
            modelRelativeLayout.setOnClickListener(spinnersClickListener);
            mModelsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mModels);
            modelSpinner.setAdapter(mModelsAdapter);
            modelSpinner.setSelection(0, false);
            modelSpinner.setOnItemSelectedEvenIfUnchangedListener(modelItemSelected);
            mSelectedModel = null;
            model.setText("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Registered only after a model list is in place, either by a matched model in
     * getManufactureBrand or by ManufactureSelected.
     */
    private AdapterView.OnItemSelectedListener modelItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            mSelectedModel = (tblCarModelTypes) adapterView.getItemAtPosition(i);
            model.setText(mSelectedModel.name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Each row opens its hidden spinner with performClick. The model row shows a toast instead
     * until mSelectedManufacture is set, because the model list comes from the chosen
     * manufacturer.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.changeCarButton:
                    // The cars spinner is visible only while open. carItemSelected,
                    // onNothingSelected and onFocusChanged hide it again and restore the button
                    // background.
                    changeCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.changecar_round_corner));
                    carsSpinner.setVisibility(View.VISIBLE);
                    carsSpinner.performClick();
                    break;
                case R.id.manufactureRelativeLayout:
                    manufactureSpinner.performClick();
                    break;
                case R.id.modelRelativeLayout:
                    if (mSelectedManufacture == null)
                        Toast.makeText(mContext, R.string.select_manufacture_first, Toast.LENGTH_SHORT).show();
                    else
                        modelSpinner.performClick();
                    break;
                case R.id.manufactureYearRelativeLayout:
                    yearSpinner.performClick();
                    break;
            }
        }
    };

    /**
     * Dispatches taps on views registered with this listener. Key 49 is the car picture shown in
     * userImageView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageRelativeLayout:
                createCapturePhotoSelector(49);
                break;
            case R.id.licenseExpiredDateRelativeLayout:
                updateLicenseDate();
                break;
            case R.id.nextButton:
                UpdateCarDetails();
                break;
            case R.id.licenseNumberQuestionTextView:
                showUpdateDialog();
                break;
            case R.id.approveTextView:
                closeUpdateDialog();
                break;
            // The update panel closes before the call intent starts.
            case R.id.dialTextView:
                closeUpdateDialog();
                dialCallCenter();
                break;

        }
    }

    private void dialCallCenter() {
        // Numbers come from the stored default car, not selectedCar. carItemSelected stores each
        // pick as the default, so the two agree after a change. ACTION_CALL dials directly while
        // the CALL_PHONE permission is granted; otherwise the dialer opens with the number.
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail car = init.getDefaultCar();

        Intent callIntent = new Intent(Utils.callAction(getActivity()));
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Friday and Saturday use the weekend number
        if (dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY) {
            callIntent.setData(Uri.parse("tel:" + car.Call_center_phone_weekend));
        } else {
            // On other days the hour picks the shift. Example: 19:30 on a Tuesday gives hour 19,
            // which falls in 18 to 22 and dials shift2; any hour from 23 through 7 dials shift3.
            if (hour >= 8 && hour < 18) {
                callIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift1));
            } else if (hour >= 18 && hour < 23) {
                callIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift2));
            } else {
                callIntent.setData(Uri.parse("tel:" + car.Call_center_phone_shift3));
            }
        }
        startActivity(callIntent);
    }

    /**
     * Shows the panel that the question icon next to a locked licence number opens. Its approve
     * and dial buttons both close it.
     */
    private void showUpdateDialog() {
        isUpdateDetailsVisible = true;
        updateDetailsRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void closeUpdateDialog() {
        isUpdateDetailsVisible = false;
        updateDetailsRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a date picker seeded from the expiry label when that label parses, otherwise from
     * today. The chosen date is written back to the label, and UpdateCarDetails later converts
     * that label text with DateUtils.getISODateFromDate.
     */
    private void updateLicenseDate() {
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        // An empty label keeps today's date as the picker's start.
        String dateString = licenseExpiredDateTextView.getText().toString();
        if (dateString.length() > 0) {
            try {
                Date currentDate = DateUtils.getDateFromDisplayDate(dateString);
                // Date.getYear counts from 1900 and getMonth is zero-based, matching the month
                // argument DatePickerDialog expects. A parse failure keeps today's values.
                year = currentDate.getYear() + 1900;
                month = currentDate.getMonth();
                day = currentDate.getDate();
            } catch (Exception e) {

            }

        }
        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, so the label adds 1: month index 0, day 5,
                // year Y shows as 5.1.Y.
                licenseExpiredDateTextView.setText(dayOfMonth + "." + (month + 1) + "." + year);
            }
        }, year, month, day);
        dpd.setTitle(getResources().getString(R.string.select_license_expiration_date));
        dpd.show();
    }

    /**
     * Validates the licence number, converts the expiry date to ISO form, and sends the car id,
     * plate, manufacturer id, model id, year and date to updateCarDetails. On status 100 it stores
     * selectedCar as the default car in initData and leaves the screen through the activity's back
     * handling.
     */
    private void UpdateCarDetails() {
        // Fall back to the "other" entry when nothing was selected
        if (mSelectedManufacture == null)
            for (int i = 0; i < mManufactureList.ManufacturerBrand.size(); i++) {
                ManufactureWithModels temp = mManufactureList.ManufacturerBrand.get(i);
                if (temp.name.compareTo("אחר") == 0) {
                    mSelectedManufacture = temp;
                    break;
                }
            }

        // The model fallback searches whichever manufacturer is now selected, including one just
        // set by the fallback above.
        if (mSelectedModel == null)
            for (int i = 0; i < mSelectedManufacture.tblCarModelTypes.size(); i++) {
                tblCarModelTypes temp = mSelectedManufacture.tblCarModelTypes.get(i);
                if (temp.name.compareTo("אחר") == 0) {
                    mSelectedModel = temp;
                    break;
                }
            }

        String licensePlate = "";

        // The plate depends on the typed length: 7 or more sends the typed text, 0 sends the
        // stored number, and 1 to 6 shows a toast and stops. Example: five typed characters send
        // nothing.
        if (licenseNumber.getText().toString().length() >= 7)
            licensePlate = licenseNumber.getText().toString();
        else if (licenseNumber.getText().toString().length() == 0)
            licensePlate = selectedCar.licenceNumber;
        else if (licenseNumber.getText().toString().length() != 0 && licenseNumber.getText().toString().length() < 7) {
            Toast.makeText(getActivity(), R.string.fill_license_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // True on every path that reaches this line, because the 1-to-6 case has already returned.
        if (licenseNumber.getText().toString().length() == 0 || licenseNumber.getText().toString().length() >= 7) {
            displayDialog(R.string.loading);
            String licenseExpiredDate = null;
            // An empty label sends null, and so does a label that fails to parse, after its stack
            // trace is printed.
            if (licenseExpiredDateTextView.getText().toString().length() > 0) {
                try {
                    licenseExpiredDate = DateUtils.getISODateFromDate(licenseExpiredDateTextView.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The new date is set on selectedCar before the request, so the object keeps it even
            // if the save fails.
            selectedCar.licenseExpirationDate = licenseExpiredDate;
            // selectedCar.Id is a string parsed to an int here. The plate is sent to the server
            // but not written back to selectedCar.
            ServerManager.getInstance().updateCarDetails(Integer.parseInt(selectedCar.Id), licensePlate, mSelectedManufacture.id, mSelectedModel.id, mSelectedYear, licenseExpiredDate, new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                    hideDialog();
                    if (statusCode == 100) {
                        // Saves the onCreateView copy of initData with selectedCar as its default,
                        // then leaves through the activity's back handling.
                        initResponse.setDefaultCar(selectedCar);
                        SharedData.getInstance().setObject("initData", initResponse);
                        getActivity().onBackPressed();
                    } else {
                        displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                    }
                }
            });
        }
    }

    /**
     * Shows the pending key-49 file cropped to a circle, or the default picture when nothing is
     * pending, and sets isUpdatedImage. refreshImages calls it after the driver licence refresh.
     */
    private void displayImage() {
        String fileName = imageManager.getImageToDisplay(49);
        if (fileName != null && fileName.length() > 0) {
            Glide.with(mContext).load(fileName).apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
        }
        isUpdatedImage = true;
    }

    /**
     * Fills the screen from selectedCar. It runs at start and after each car pick, so every value
     * it writes replaces the previous car's.
     */
    private void restoreCar() {

        manufacturer.setText(selectedCar.ManufacturerBrand);
        model.setText(selectedCar.Model);

        String modelHeaderString = "";
        // Header examples: brand B with model M gives "B M"; a model equal to the fallback name
        // gives "B"; a brand equal to it gives an empty header.
        if (selectedCar.ManufacturerBrand != null && selectedCar.ManufacturerBrand.compareTo("אחר") == 0)
            modelHeaderString = "";
        else {
            modelHeaderString = selectedCar.ManufacturerBrand;
            modelHeaderTextView.setText(selectedCar.ManufacturerBrand + " " + selectedCar.Model);
            if (selectedCar.Model != null && selectedCar.Model.compareTo("אחר") != 0)
                modelHeaderString += " " + selectedCar.Model;
        }

        modelHeaderTextView.setText(modelHeaderString);

        year.setText(selectedCar.productionYear);
        // A licence number starting with an asterisk is not displayed. The field is emptied and
        // left editable, the question icon is hidden, and the title is re-anchored to the parent's
        // right edge.
        if (selectedCar.licenceNumber.startsWith("*")) {
            licenseNumber.setText("");
            licenseNumHeaderTextView.setText("");

            // Converts 14.6dp to pixels for this screen's density. At density 2.0 that is 29.2,
            // cast to 29.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.6f, mContext.getResources().getDisplayMetrics());
            licenseNumberQuestionTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.setMargins(0, 0, margin, 0);

            licenseNumberTitleTextView.setLayoutParams(params);
            licenseNumber.setEnabled(true);
        } else {
            // Otherwise the number is shown and locked, and the question icon becomes the way to
            // ask for a change.
            licenseNumber.setText(selectedCar.licenceNumber);
            licenseNumHeaderTextView.setText(selectedCar.licenceNumber);
            licenseNumber.setEnabled(false);
            licenseNumberQuestionTextView.setVisibility(View.VISIBLE);
        }

        try {
            // On a ParseException the label keeps whatever text it already had.
            licenseExpiredDateTextView.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.licenseExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The value must be an integer string. Example: 15000 is shown as "15,000" plus the km
        // suffix in a locale that groups with commas.
        if (selectedCar.Differential_treatment_mile_series != null) {
            int value = Integer.parseInt(selectedCar.Differential_treatment_mile_series);
            DecimalFormat myFormatter = new DecimalFormat("#,###");
            String output = myFormatter.format(value);
            mileBetweenTreats.setText(output + " " + getString(R.string.km));
        } else {
            mileBetweenTreats.setText("");
        }
        // This picture comes from the car's carImage URL, not from ImageManager; refreshImages
        // shows pending key-49 files instead.
        String carImage = selectedCar.carImage;
        if (carImage != null && carImage.length() > 0) {
            Glide.with(mContext).load(carImage).apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
        }
        if (selectedCar.licenceImage != null && selectedCar.licenceImage.length() > 0) {
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

        if (selectedCar.InsuranceImage != null && selectedCar.InsuranceImage.length() > 0) {
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

    }


    /**
     * Fills labels from the stored default car before selectedCar is assigned. Unlike restoreCar,
     * it also sets the front and rear air pressures.
     */
    private void initViews() {
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail detail = initResponse.getDefaultCar();
        manufacturer.setText(detail.ManufacturerBrand);
        model.setText(detail.Model);
        modelHeaderTextView.setText(detail.ManufacturerBrand + " " + detail.Model);
        year.setText(detail.productionYear);
        licenseNumber.setText(detail.licenceNumber);
        licenseNumHeaderTextView.setText(detail.licenceNumber);
        frontAirPressure.setText(detail.front_wheel_air_pressure);
        rearAirPressure.setText(detail.rear_wheel_air_pressure);
        if (detail.nextKmForCarTreatment != null) {
            try {
                // Example: 1234567 is shown as "1,234,567" plus the km suffix with comma grouping.
                // A value that does not parse is shown as it came.
                int value = Integer.parseInt(detail.nextKmForCarTreatment);
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                String output = myFormatter.format(value);
                mileBetweenTreats.setText(output + " " + getString(R.string.km));
            } catch (Exception e) {
                mileBetweenTreats.setText(detail.nextKmForCarTreatment);
            }
        }

        pollutionRate.setText("5");
        int polNum = Integer.parseInt("4");

        // Maps values 1 to 5 to the matching pollution colour. Any other value leaves the row's
        // background unchanged.
        switch (polNum) {
            case 1:
                pollutionRateRelativeLayout.setBackgroundColor(getResources().getColor(R.color.pollution1));
                break;

            case 2:
                pollutionRateRelativeLayout.setBackgroundColor(getResources().getColor(R.color.pollution2));
                break;

            case 3:
                pollutionRateRelativeLayout.setBackgroundColor(getResources().getColor(R.color.pollution3));
                break;

            case 4:
                pollutionRateRelativeLayout.setBackgroundColor(getResources().getColor(R.color.pollution4));
                break;

            case 5:
                pollutionRateRelativeLayout.setBackgroundColor(getResources().getColor(R.color.pollution5));
                break;
        }
    }

    /**
     * When focus returns after the cars spinner was opened, the spinner is treated as closed.
     * CarSpinner gets performClosedEvent, the button background is restored, and the spinner is
     * hidden again.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (carsSpinner.hasBeenOpened() && hasFocus) {
            carsSpinner.performClosedEvent();
            changeCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_round_corner));
            carsSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the picked car the only default in cars, redraws the screen for it, and records the
     * choice both in SharedData and on the server. The server reply is ignored.
     */
    private AdapterView.OnItemSelectedListener carItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            changeCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_round_corner));
            carsSpinner.setVisibility(View.INVISIBLE);
            for (int i = 0; i < cars.size(); i++) {
                if (i == position) {
                    cars.get(i).defaultCar = true;
                } else {
                    cars.get(i).defaultCar = false;
                }
            }
            selectedCar = cars.get(position);
            carPos = position;
            restoreCar();
            mCarsSpinnerAdapter.notifyDataSetChanged();

            // The choice is stored through a freshly loaded initData. The defaultCar flags set
            // above live on the car list of the onCreateView copy.
            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
            initResponse.setDefaultCar(selectedCar);
            SharedData.getInstance().setObject("initData", initResponse);

            ServerManager.getInstance().updateDefaultCar(selectedCar.Id, new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            changeCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_round_corner));
            carsSpinner.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Clears the static activity only if it still points at this fragment's activity, so a newer
     * instance's reference is left alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    /**
     * Returns true when it closed a panel, checking the share panel before the update panel; false
     * means nothing was open.
     */
    @Override
    public boolean back() {
        if (isShareVisible) {
            shareDocRelativeLayout.setVisibility(View.GONE);
            isShareVisible = false;
            return true;
        } else if (isUpdateDetailsVisible) {
            updateDetailsRelativeLayout.setVisibility(View.GONE);
            isUpdateDetailsVisible = false;
            return true;
        }
        return false;
    }

    /**
     * Uploads each photo waiting in ImageManager under keys 50, 49, 55 and 56, removing the key
     * once its upload callback runs. For the document keys it then calls initCall and, on status
     * 100 while still attached, re-reads initData from SharedData to refresh selectedCar and the
     * matching icon.
     */
    @Override
    public void refreshImages() {
        isUpdatedImage = true;
        // Key 50 goes through updateDriverLicenseImage because the driver licence belongs to the
        // user. Its refresh ends with displayImage, which shows any key-49 file still pending.
        if (ImageManager.getInstance().getImageByType(50) != null) {
            ServerManager.getInstance().updateDriverLicenseImage(new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                    ImageManager.getInstance().remove(50);
                    ServerManager.getInstance().initCall(new HttpCallback() {
                        @Override
                        public void callback(int statusCode, String errorMessage, String json) {
                            // getActivity() returns null once the fragment is detached, and
                            // getResources would then fail, so the refresh is skipped in that
                            // case.
                            if (statusCode == 100 && getActivity() != null) {
                                InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                                selectedCar = initResponse.getDefaultCar();
                                mDriverLicenceImage = initResponse.vwUserDetail.licenceImage;
                                if (mDriverLicenceImage != null && mDriverLicenceImage.length() > 0) {
                                    driverLicenceIconFontAwesomeTextView.setText(R.string.v2_icon);
                                    driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
                                } else {
                                    driverLicenceIconFontAwesomeTextView.setText(R.string.plus_icon);
                                    driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                }
                                displayImage();
                            }
                        }
                    });
                }
            });
        }
        // A pending car picture is shown from its local file at once, before its upload to slot 1
        // finishes.
        if (ImageManager.getInstance().getImageByType(49) != null) {
            String fileName = imageManager.getImageToDisplay(49);
            if (fileName != null && fileName.length() > 0) {
                Glide.with(mContext).load(fileName).apply(RequestOptions.circleCropTransform()).into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
            }
            ServerManager.getInstance().updateCarImage(selectedCar.Id, 1, 49, new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                    ImageManager.getInstance().remove(49);
                }
            });
        } else {
            // With no pending picture, selectedCar is reset to the stored default car, so the key
            // 55 and 56 uploads below use that car's Id.
            selectedCar = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
            String carImage = selectedCar.carImage;
            if (carImage != null && carImage.length() > 0) {
                Glide.with(mContext).load(carImage).apply(RequestOptions.circleCropTransform()).into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
            }
        }
        // The car licence upload uses slot 2. Afterwards only its icon and mCarLicenceImage are
        // refreshed from the stored default car.
        if (ImageManager.getInstance().getImageByType(55) != null) {
            ServerManager.getInstance().updateCarImage(selectedCar.Id, 2, 55, new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                    ImageManager.getInstance().remove(55);
                    ServerManager.getInstance().initCall(new HttpCallback() {
                        @Override
                        public void callback(int statusCode, String errorMessage, String json) {
                            if (statusCode == 100 && getActivity() != null) {
                                InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                                selectedCar = initResponse.getDefaultCar();
                                mCarLicenceImage = initResponse.getDefaultCar().licenceImage;
                                if (mCarLicenceImage != null && mCarLicenceImage.length() > 0) {
                                    carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
                                    carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
                                } else {
                                    carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
                                    carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                }
                            }
                        }
                    });
                }
            });
        }
        // The insurance upload uses slot 3, then refreshes its icon and mInsuranceImage in the
        // same way.
        if (ImageManager.getInstance().getImageByType(56) != null) {
            ServerManager.getInstance().updateCarImage(selectedCar.Id, 3, 56, new HttpCallback() {
                @Override
                public void callback(int statusCode, String errorMessage, String json) {
                    ImageManager.getInstance().remove(56);
                    ServerManager.getInstance().initCall(new HttpCallback() {
                        @Override
                        public void callback(int statusCode, String errorMessage, String json) {
                            if (statusCode == 100 && getActivity() != null) {
                                InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                                selectedCar = initResponse.getDefaultCar();
                                mInsuranceImage = initResponse.getDefaultCar().InsuranceImage;
                                if (mInsuranceImage != null && mInsuranceImage.length() > 0) {
                                    insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
                                    insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
                                } else {
                                    insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
                                    insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Static, so it relies on mActivity, set in onCreateView. With nothing focused it creates an
     * unattached View, so there is still a view to take a window token from.
     */
    private static void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (view == null) {
            view = new View(mActivity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
