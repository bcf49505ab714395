/*
 * Lets the user edit the default car held in the cached "initData": maker, model, year, license
 * number, license expiration, and photos of the car, the driver license, the car license and the
 * insurance policy. onCreateView binds the views, builds a local 20-year list, fills the form from
 * the cached car in initViews and loads the maker list from the server; picking a maker then feeds
 * the model list. Photo picks are queued in the shared ImageManager under type codes 49, 50, 55
 * and 56, and refreshImages turns what is queued into per-type flags. On save the car details go
 * out first, and only after a success are the flagged images uploaded and init refreshed before
 * fragment 43 is shown.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.ImageModel;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.ManufactureList;
import com.talvitix.checkup.models.ManufactureWithModels;
import com.talvitix.checkup.models.tblCarModelTypes;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * refreshImages is this fragment's ImagesInterface hook, and onClick serves the car image box and
 * the help overlay views registered with this.
 */
public class UpdateMyCarFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {

    RelativeLayout backRelativeLayout;
    RelativeLayout nextRelativeLayout;
    TextView manufacturer, model, year, licenseNumber, licenseExpiration, modelHeaderTextView, licenseNumHeaderTextView;
    RelativeLayout imageRelativeLayout;
    ImageView userImageView;
    MySpinner manufactureSpinner;
    RelativeLayout manufactureRelativeLayout;
    MySpinner modelSpinner;
    RelativeLayout modelRelativeLayout;
    RelativeLayout manufactureYearRelativeLayout;
    MySpinner yearSpinner;
    RelativeLayout licenseExpirationRelativeLayout;
    TextView testQuestionTextView;
    RelativeLayout helpRelativeLayout, helpOkRelativeLayout;
    FontAwesomeTextView driverLicenceIconFontAwesomeTextView, carLicenseFontAwesomeTextView, insurancePolicyFontAwesomeTextView;
    RelativeLayout viewCarLicenseRelativeLayout;
    RelativeLayout viewDriverLicenseRelativeLayout;
    RelativeLayout viewInsurancePolicyRelativeLayout;
    RelativeLayout shareDocRelativeLayout;
    Context mContext;

    /**
     * Parsed server list of makers, each carrying its own model list; stays null until
     * getManufactureBrand succeeds.
     */
    private ManufactureList mManufactureList;
    /**
     * Model list of the currently picked maker, which is also the backing list of mModelsAdapter.
     */
    private List<tblCarModelTypes> mModels;
    ArrayAdapter<ManufactureWithModels> mManufactureListAdapter;
    ArrayAdapter<tblCarModelTypes> mModelsAdapter;
    ArrayAdapter<Integer> mYearListAdapter;
    /**
     * Values sent on save. They are filled from the cached car in initViews or by the spinner
     * listeners, and the save handler falls back to the literal-named entries when they are still
     * null.
     */
    ManufactureWithModels mSelectedManufacture = null;
    tblCarModelTypes mSelectedModel = null;
    int mSelectedYear = 0;
    /**
     * Set by refreshImages when ImageManager holds a queued image of type 49, 50, 55 or 56
     * respectively. They decide which uploads start after a successful save.
     */
    boolean isUpdatedImage = false;
    boolean isUpdatedDriverLicenceImage = false;
    boolean isUpdatedCarLicenceImage = false;
    boolean isUpdatedInsuranceImage = false;
    boolean isShareVisible = false;
    /**
     * Read by back() so the Back key closes the help overlay before leaving the screen.
     */
    boolean isHelpShow = false;

    ImageManager imageManager;

    String mDriverLicenceImage = null;
    boolean mIsHaveImage = false;

    CarDetail selectedCar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before any findViewById call below, since those lookups go through
        // the base fragment.
        rootView = inflater.inflate(R.layout.update_car_details, container, false);

        mContext = getActivity();
        // Stored in the static field so the static hideKeyboard can reach the window;
        // onDestroyView clears it again.
        mActivity = getActivity();
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply pops this fragment off the back stack without saving anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        nextRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // When the user never picked a maker (initViews returned early because no default
                // car was cached), the maker whose name equals the literal is chosen as a
                // fallback.
                if (mSelectedManufacture == null) {
                    for (int i = 0; i < mManufactureList.ManufacturerBrand.size(); i++) {
                        ManufactureWithModels manufacture = mManufactureList.ManufacturerBrand.get(i);
                        if (manufacture.name.compareTo("אחר")==0) {
                            mSelectedManufacture = manufacture;
                            break;
                        }
                    }
                }

                // mSelectedModel is null when no cached car existed or after a new maker was
                // picked, because ManufactureSelected resets it. In that case the first model of
                // the current maker named by the same literal is used.
                if (mSelectedModel == null) {
                    for (int i = 0; i < mSelectedManufacture.tblCarModelTypes.size(); i++) {
                        tblCarModelTypes model = mSelectedManufacture.tblCarModelTypes.get(i);
                        if (model.name.compareTo("אחר")==0) {
                            mSelectedModel = model;
                            break;
                        }
                    }
                }

                // Validation happens before the loading dialog opens, so an early return leaves no
                // dialog on screen.
                if (licenseNumber.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_license_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                displayDialog(R.string.loading);

                // The field holds the display form written by the date picker (day.month.year). A
                // parse failure leaves this null, so the server gets the same value as for an
                // empty field.
                String ExpirationDate = null;
                if (licenseExpiration.getText().toString().length() > 0) {
                    try {
                        ExpirationDate = DateUtils.getISODateFromDate(licenseExpiration.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                CarDetail carDetail = initResponse.getDefaultCar();
                // -1 is what is sent when the cache has no default car; otherwise the cached car's
                // Id is parsed to an int.
                int carId = -1;
                if (carDetail != null)
                    carId = Integer.valueOf(carDetail.Id);

                // update car details
                ServerManager.getInstance().updateCarDetails(carId, licenseNumber.getText().toString(),
                        mSelectedManufacture.id,
                        mSelectedModel.id,
                        mSelectedYear,
                        ExpirationDate, new HttpCallback() {
                            @Override
                            public void callback(int code, final String response, String objectString) {
                                hideDialog();

                                // Code 100 is the only response treated as success; objectString
                                // from this call is handed to each car image upload below.
                                if (code == 100) {
                                    hideDialog();
                                    // update car image
                                    if (isUpdatedImage) {
                                        ImageModel imageToUpload = ImageManager.getInstance().getImageByType(49);
                                        if (imageToUpload != null) {

                                            // update the image
                                            displayDialog(R.string.loading);
                                            // The third argument is the ImageManager type code,
                                            // and the second is a slot number (1 car image, 2 car
                                            // license, 3 insurance, as used in this file). The
                                            // callback drops the queued image whatever the result
                                            // code.
                                            ServerManager.getInstance().updateCarImage(objectString, 1, 49, new HttpCallback() {
                                                @Override
                                                public void callback(int code, String response, String objectString) {
                                                    ImageManager.getInstance().remove(49);
                                                }
                                            });
                                        }
                                    }

                                    // update driver licence image
                                    if (isUpdatedDriverLicenceImage) {
                                        ImageModel imageToUpload = ImageManager.getInstance().getImageByType(50);
                                        if (imageToUpload != null) {

                                            // update the image
                                            ServerManager.getInstance().updateDriverLicenseImage(new HttpCallback() {
                                                @Override
                                                public void callback(int code, String response, String objectString) {
                                                    ImageManager.getInstance().remove(50);
                                                }
                                            });
                                        }
                                    }

                                    // update car licence image
                                    if (isUpdatedCarLicenceImage) {
                                        ImageModel imageToUpload = ImageManager.getInstance().getImageByType(55);
                                        if (imageToUpload != null) {

                                            // update the image
                                            ServerManager.getInstance().updateCarImage(objectString, 2, 55, new HttpCallback() {
                                                @Override
                                                public void callback(int code, String response, String objectString) {
                                                    ImageManager.getInstance().remove(55);
                                                }
                                            });
                                        }
                                    }

                                    // update insurance image
                                    if (isUpdatedInsuranceImage) {
                                        ImageModel imageToUpload = ImageManager.getInstance().getImageByType(56);
                                        if (imageToUpload != null) {

                                            // update the image
                                            ServerManager.getInstance().updateCarImage(objectString, 3, 56, new HttpCallback() {
                                                @Override
                                                public void callback(int code, String response, String objectString) {
                                                    ImageManager.getInstance().remove(56);
                                                }
                                            });
                                        }
                                    }

                                    // The image uploads above are only started, not awaited.
                                    // init refreshes the cached "initData" (the saved car becomes
                                    // the default car the plan and payment steps read) before
                                    // fragment 43 opens.
                                    final Bundle args = new Bundle();
                                    // The flag is put into the arguments handed to fragment 43.
                                    args.putBoolean("IsUpdatedPlan", false);
                                    ServerManager.getInstance().initCall(new HttpCallback() {
                                        @Override
                                        public void callback(int code, String response, String data) {
                                            // The next fragment opens whatever code init returns.
                                            displayFragment(43, args);
                                        }
                                    });
                                } else {
                                    hideDialog();
                                    // Shows a fixed error text from the escaped literal; the form
                                    // keeps its values so the user can press save again.
                                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                                }
                            }
                        });
            }
        });
        manufacturer = (TextView) findViewById(R.id.manufactureTextView);
        model = (TextView) findViewById(R.id.modelTextView);
        year = (TextView) findViewById(R.id.yearTextView);
        licenseNumber = (TextView) findViewById(R.id.licenseNumTextView);
        licenseExpiration = (TextView) findViewById(R.id.licenseExpirationTextView);
        modelHeaderTextView = (TextView) findViewById(R.id.modelHeaderTextView);
        licenseNumHeaderTextView = (TextView) findViewById(R.id.licenseNumHeaderTextView);
        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        manufactureSpinner = (MySpinner) findViewById(R.id.manufactureSpinner);
        manufactureRelativeLayout = (RelativeLayout) findViewById(R.id.manufactureRelativeLayout);
        modelSpinner = (MySpinner) findViewById(R.id.modelSpinner);
        modelRelativeLayout = (RelativeLayout) findViewById(R.id.modelRelativeLayout);
        manufactureYearRelativeLayout = (RelativeLayout) findViewById(R.id.manufactureYearRelativeLayout);
        // The year box is wired at once because its list is built locally. The maker box is wired
        // only after the server list arrives, and the model box only after a maker is picked.
        manufactureYearRelativeLayout.setOnClickListener(spinnersClickListener);
        yearSpinner = (MySpinner) findViewById(R.id.yearSpinner);

        // Builds 20 years, newest first. If the current year is Y, index 0 is Y and index 19 is
        // Y-19, so selection 0 preselects the current year.
        List<Integer> plansList = new ArrayList<Integer>();
        plansList.clear();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 20;) {
            plansList.add(i, currentYear);
            currentYear--;
            i++;
        }
        mYearListAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_dropdown_item_1line, plansList);
        yearSpinner.setAdapter(mYearListAdapter);
        yearSpinner.setSelection(0, false);
        // The even-if-unchanged listener reports a pick of the already selected year too, so
        // mSelectedYear and the year text are set even when the user confirms the preselected
        // entry.
        yearSpinner.setOnItemSelectedEvenIfUnchangedListener(YearSelected);

        licenseExpirationRelativeLayout = (RelativeLayout) findViewById(R.id.licenseExpirationRelativeLayout);
        licenseExpirationRelativeLayout.setOnClickListener(licenseExpirationClickListener);
        testQuestionTextView = (TextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
        testQuestionTextView.setOnClickListener(this);
        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);
        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);

        driverLicenceIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenceIconFontAwesomeTextView);
        carLicenseFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.carLicenseFontAwesomeTextView);
        insurancePolicyFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.insurancePolicyFontAwesomeTextView);

        viewCarLicenseRelativeLayout = (RelativeLayout) findViewById(R.id.viewCarLicenseRelativeLayout);
        viewCarLicenseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each document box opens the capture selector with its own type code, and the
                // same codes are checked later in refreshImages and in the save handler.
                createCapturePhotoSelector(55);
            }
        });
        viewDriverLicenseRelativeLayout = (RelativeLayout) findViewById(R.id.viewDriverLicenseRelativeLayout);
        viewDriverLicenseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCapturePhotoSelector(50);
            }
        });
        viewInsurancePolicyRelativeLayout = (RelativeLayout) findViewById(R.id.viewInsurancePolicyRelativeLayout);
        viewInsurancePolicyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCapturePhotoSelector(56);
            }
        });

        // Kept as a field for the display lookups, while the save and refresh code also calls
        // getInstance directly; both refer to the same shared store of queued images.
        imageManager = ImageManager.getInstance();

        // initViews runs before the maker list is requested, so the form first shows the cached
        // car and the maker spinner only takes over after the server answers.
        initViews();
        getManufactureBrand();

        return rootView;
    }

    /**
     * Static so the static hideKeyboard can use it; whichever fragment instance was created last
     * sets the value.
     */
    static Activity mActivity;

    @Override
    public void onClick(View view) {
        // Only the views registered with this reach here: the car image box queues type 49, the
        // question text shows the help overlay, and its OK button hides it.
        switch (view.getId()) {
            case R.id.imageRelativeLayout:
                createCapturePhotoSelector(49);
                break;

            case R.id.driverLicenseNumberQuestionTextView:
                showHelp();
                break;

            case R.id.helpOkRelativeLayout:
                hideHelp();
                break;
        }
    }

    private void showHelp() {
        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelp() {
        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the queued type 49 image cropped to a circle or the default drawable, then marks the
     * car image for upload on save.
     */
    private void displayImage() {
        String path = imageManager.getImageToDisplay(49);
        if (path != null && path.length() > 0) {
            Glide.with(mContext).load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
        }
        isUpdatedImage = true;
    }

    /**
     * The spinners are opened through their surrounding boxes, so a tap on a box calls
     * performClick on the matching MySpinner.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.manufactureRelativeLayout:
                    manufactureSpinner.performClick();
                    break;

                case R.id.modelRelativeLayout:
                    // Guards against opening an empty or stale model list before any maker exists
                    // to take models from.
                    if (mSelectedManufacture == null) {
                        Toast.makeText(mContext, R.string.select_manufacture_first, Toast.LENGTH_SHORT).show();
                    } else {
                        modelSpinner.performClick();
                    }
                    break;

                case R.id.manufactureYearRelativeLayout:
                    yearSpinner.performClick();
                    break;
            }
        }
    };

    /**
     * Blocks the screen with the loading dialog until the maker list arrives. On success it builds
     * the maker adapter, preselects index 0 and only then makes the maker box tappable.
     */
    private void getManufactureBrand() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getManufactureBrand(new HttpCallback() {
            @Override
            public void callback(int code, String response, String objectString) {
                hideDialog();
                if (code == 100) {
                    // The whole list object is kept, since the save handler's fallback scans
                    // mManufactureList.ManufacturerBrand.
                    mManufactureList = SingletonGson.getInstance().fromJson(objectString, ManufactureList.class);
                    mManufactureListAdapter = new ArrayAdapter<ManufactureWithModels>(getActivity(), android.R.layout.simple_dropdown_item_1line, mManufactureList.ManufacturerBrand);
                    manufactureSpinner.setAdapter(mManufactureListAdapter);
                    manufactureSpinner.setSelection(0, false);
                    manufactureSpinner.setOnItemSelectedEvenIfUnchangedListener(ManufactureSelected);
                    manufactureRelativeLayout.setOnClickListener(spinnersClickListener);
                } else {
                    hideDialog();
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }

    /**
     * On a maker pick, the model spinner is rebuilt from that maker's own model list. The previous
     * model choice and its text are cleared, so a model from another maker is never sent; unless
     * the user picks again, save falls back to the literal-named model of the new maker.
     */
    private AdapterView.OnItemSelectedListener ManufactureSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedManufacture = (ManufactureWithModels) parent.getItemAtPosition(position);
            manufacturer.setText(mSelectedManufacture.name);
            mModels = mSelectedManufacture.tblCarModelTypes;
            modelRelativeLayout.setOnClickListener(spinnersClickListener);
            mModelsAdapter = new ArrayAdapter<tblCarModelTypes>(getActivity(), android.R.layout.simple_dropdown_item_1line, mModels);
            modelSpinner.setAdapter(mModelsAdapter);
            modelSpinner.setSelection(0, false);
            modelSpinner.setOnItemSelectedEvenIfUnchangedListener(modelItemSelected);
            mSelectedModel = null;
            model.setText("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Stores the picked model object, whose id is what the save sends.
     */
    private AdapterView.OnItemSelectedListener modelItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedModel = (tblCarModelTypes) parent.getItemAtPosition(position);
            model.setText(mSelectedModel.name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Stores the picked year both as the int sent on save and as the visible text.
     */
    private AdapterView.OnItemSelectedListener YearSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedYear = (Integer) parent.getItemAtPosition(position);
            year.setText(((Integer) parent.getItemAtPosition(position)).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Expects "initData" to be cached, since the result is dereferenced without a check; with no
     * default car the form stays blank and the selections stay null.
     */
    private void initViews() {
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail carDetail = initResponse.getDefaultCar();
        if (carDetail == null) {
            return;
        }
        manufacturer.setText(carDetail.ManufacturerBrand);
        model.setText(carDetail.Model);
        modelHeaderTextView.setText(carDetail.ManufacturerBrand + " " + carDetail.Model);
        year.setText(carDetail.productionYear);
        licenseNumber.setText(carDetail.licenceNumber);
        licenseNumHeaderTextView.setText(carDetail.licenceNumber);

        // Only id and name are set on these objects. That is enough for save, which reads just
        // mSelectedManufacture.id and mSelectedModel.id.
        mSelectedManufacture = new ManufactureWithModels();
        mSelectedManufacture.id = carDetail.manufacturerBrandValueID;
        mSelectedManufacture.name = carDetail.ManufacturerBrand;

        mSelectedModel = new tblCarModelTypes();
        mSelectedModel.id = carDetail.modelTypeID;
        mSelectedModel.name = carDetail.Model;

        try {
            // A production year that is not a plain number is stored as 0.
            mSelectedYear = Integer.valueOf(carDetail.productionYear);
        } catch (NumberFormatException e) {
            mSelectedYear = 0;
        }

        if (carDetail.carImage != null && carDetail.carImage.length() > 0) {
            Glide.with(mContext).load(carDetail.carImage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
        }

        // Each document icon shows the check icon in green when the server data has a non-empty
        // image path, and the plus icon in blue otherwise. The driver license is read from the
        // user details rather than from the car.
        if (carDetail.licenceImage != null && carDetail.licenceImage.length() > 0) {
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green18));
        } else {
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        if (carDetail.InsuranceImage != null && carDetail.InsuranceImage.length() > 0) {
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green18));
        } else {
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

        if (initResponse.vwUserDetail.licenceImage != null && initResponse.vwUserDetail.licenceImage.length() > 0) {
            driverLicenceIconFontAwesomeTextView.setText(R.string.v2_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green18));
        } else {
            driverLicenceIconFontAwesomeTextView.setText(R.string.plus_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only when it still points to this fragment's activity, so a value set meanwhile
        // by another instance is kept.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
    }

    @Override
    public boolean back() {
        boolean handled = false;
        if (isHelpShow) {
            handled = true;
            hideHelp();
        } else {
            if (isShareVisible) {
                handled = true;
                shareDocRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
            }
        }
        return handled;
    }

    @Override
    public void setHeaderTitle(String title) { }

    @Override
    public void refreshImages() {
        String path;
        if (ImageManager.getInstance().getImageByType(49) != null) {
            isUpdatedImage = true;
            path = imageManager.getImageToDisplay(49);
            if (path != null && path.length() > 0) {
                Glide.with(mContext).load(path)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_mycar_profile_default));
            }
        } else {
            isUpdatedImage = false;
        }
        if (ImageManager.getInstance().getImageByType(50) != null) {
            isUpdatedDriverLicenceImage = true;
            driverLicenceIconFontAwesomeTextView.setText(R.string.v2_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            isUpdatedDriverLicenceImage = false;
            driverLicenceIconFontAwesomeTextView.setText(R.string.plus_icon);
            driverLicenceIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        if (ImageManager.getInstance().getImageByType(55) != null) {
            isUpdatedCarLicenceImage = true;
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            isUpdatedCarLicenceImage = false;
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        if (ImageManager.getInstance().getImageByType(56) != null) {
            isUpdatedInsuranceImage = true;
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            isUpdatedInsuranceImage = false;
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }

    /**
     * Static, so it works only through mActivity, which onCreateView sets and onDestroyView may
     * clear; it must run while this screen is attached.
     */
    private static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = mActivity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(mActivity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private View.OnClickListener licenseExpirationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // An existing value is parsed back so the picker opens on it. java.util.Date gives the
            // year minus 1900 and a zero-based month, which matches what DatePickerDialog expects,
            // and a parse failure silently keeps today's date.
            String dateToSet = licenseExpiration.getText().toString();
            if (dateToSet.length() > 0) {
                try {
                    Date d = DateUtils.getDateFromDisplayDate(dateToSet);
                    year = d.getYear() + 1900;
                    month = d.getMonth();
                    day = d.getDate();
                } catch (Exception e) {
                }
            }

            DatePickerDialog dialog = new DatePickerDialog(mContext, new
                    DatePickerDialog.OnDateSetListener () {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so 1 is added: January arrives as 0 and
                            // is shown as 1. The resulting day.month.year text is what DateUtils
                            // parses on save and when the picker reopens.
                            licenseExpiration.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                        }
                    }, year, month, day);
            dialog.setTitle(getResources().getString(R.string.select_license_expiration_date));
            dialog.show();
        }
    };
}
