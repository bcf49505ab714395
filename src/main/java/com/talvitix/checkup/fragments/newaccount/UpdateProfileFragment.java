/*
 * Lets the user edit their profile. onCreateView binds the form's widgets, fills them from the
 * stored user (restoreData) and sends the device's push token to the server. Saving runs in two
 * stages: saveCurrentData validates the email and writes a merged PersonalDetails to UserManager
 * and the cached "initData" response, then saveData uploads it through ServerManager, flagged with
 * whether a new photo was picked. A new photo arrives through refreshImages; temporary image files
 * are deleted after a successful upload or when the screen is left with back(). The date picker
 * and the help overlay are handled in onClick.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;
import com.talvitix.checkup.views.MyDatePicker;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateProfileFragment extends BaseFragment implements ImagesInterface, View.OnClickListener{
	
	Activity mActivity;
	Context mContext;
	/**
	 * Car list taken from the cached init response when the view is created.
	 */
	private List<CarDetail> cars;
	
	//UI
	RelativeLayout nextRelativeLayout;
	RelativeLayout backRelativeLayout;
	MySpinner carsSpinner;
	ArrayAdapter<CarDetail> carsAdapter;
	EditText firstNameEditText;
	EditText lastNameEditText;
	EditText emailEditText;
	TextView fullNameTextView;
	TextView phoneNumberTextView;
	TextView date_of_birth;
	RelativeLayout imageRelativeLayout;
	ImageView userImageView;
	TextView birthDateQuestionTextView;
	TextView mailQuestionTextView;
	RelativeLayout helpRelativeLayout;
	RelativeLayout helpOkRelativeLayout;
	TextView helpTextView;
	
	//UI Data
	String firstName;
	String lastName;
	String email;
	Dialog dialog;
	String phoneNumber;
	Calendar dateOfBirthCalendar;
	Calendar carLicenseExpireDateChanged;
	Calendar driversLicenseExpireDateChanged;
	Calendar insuranceExpireDate;
	CarDetail selectedCar;
	int carPos = -1;
	/**
	 * Becomes true once a newly picked photo has been shown. saveData passes it to the server call
	 * so that the image is included only after it has changed.
	 */
	boolean isUpdatedImage = false;
	private static final int DRIVERS_LICENSE = 1;
	private static final int CAR_LICENSE = 2;
	private static final int INSURANCE_DATE = 3;
	private static final int DATE_OF_BIRTH = 4;

	//Images
	ImageManager imageManager;
	
	/**
	 * Tracks whether the help overlay is open, so that back() can close the overlay instead of
	 * leaving the screen.
	 */
	boolean isHelpShow = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The widgets must be bound before restoreData runs at the end of this method, because
		// restoreData writes into them.
		rootView = inflater.inflate(R.layout.update_personal_details, container, false);
		mActivity = getActivity();
		mContext = getActivity();
		// Assumes an InitResponse was stored under "initData" before this screen opens.
		// saveCurrentData later writes the same entry back.
		cars = SharedData.getInstance().getObject("initData", InitResponse.class).vwCar;
		
		nextRelativeLayout = (RelativeLayout)findViewById(R.id.nextRelativeLayout);
		nextRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any view's window token dismisses the soft keyboard for the whole window. The
				// email field is simply the one used here.
				hideKeyboard();
				saveData();
			}
		});
		
		backRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
		backRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
		firstNameEditText = (EditText) findViewById(R.id.first_name);
		lastNameEditText = (EditText) findViewById(R.id.last_name);
		emailEditText = (EditText) findViewById(R.id.email_name);
		phoneNumberTextView = (TextView) findViewById(R.id.phone);
		date_of_birth = (TextView) findViewById(R.id.date_of_birth);
		date_of_birth.setOnClickListener(this);
		imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
		imageRelativeLayout.setOnClickListener(this);
		userImageView = (ImageView) findViewById(R.id.userImageView);
		birthDateQuestionTextView = (TextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
		birthDateQuestionTextView.setOnClickListener(this);
		mailQuestionTextView = (TextView) findViewById(R.id.mailQuestionTextView);
		mailQuestionTextView.setOnClickListener(this);
		helpRelativeLayout = (RelativeLayout)findViewById(R.id.helpRelativeLayout);
		helpOkRelativeLayout = (RelativeLayout)findViewById(R.id.helpOkRelativeLayout);
		helpOkRelativeLayout.setOnClickListener(this);
		helpTextView = (TextView)findViewById(R.id.helpTextView);
		imageManager = ImageManager.getInstance();
		
		
		restoreData();
		UpdatePushToken();
		return rootView;
	}

	@Override
	public boolean back() {
		if(isHelpShow)
		{
			hideHelp();
			return true;
		}
		
		imageManager.deleteAllFiles();
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setHeaderTitle(String title) {
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * saveCurrentData returns 0 when it succeeds and 1 when the email is invalid. Only a 0 leads
	 * to the loading dialog and the upload. The returned flag reports the local save, because the
	 * server result arrives later in the callback.
	 */
	public boolean saveData() {
		boolean success = false;
		
		{
			int saveResult = saveCurrentData();
			if(saveResult == 0)
			{
				success = true;
				displayDialog(R.string.loading);
				
				ServerManager.getInstance().updatePersonalDetailsWithImage(isUpdatedImage, new HttpCallback() {
					
					@Override
					public void callback(int statusCode, String err_message, String response) {
						hideDialog();
						// Status 100 is treated as success: the picked image files are removed and
						// the next screen is shown. Any other status keeps the user here with an
						// error dialog.
						if(statusCode == 100)
						{
							imageManager.deleteAllFiles();
							
							displayFragment(42);
						}
						else
						{
							displayErrorDialog("מצטערים, ארעה תקלה בשמירה. נא לנסות שוב מאוחר יותר");
						}
					}
				});
			}
			else
			{
				// Any nonzero result is reported as a bad email, since that is the only failure
				// saveCurrentData returns.
				Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_LONG).show();
			}
		}
		
		return success;
	}
	/**
	 * Builds a fresh PersonalDetails rather than editing the stored one. Values the user cannot
	 * edit are copied over from the existing user, and the form supplies the editable ones. The
	 * email is checked before anything is stored, so an invalid email leaves both caches
	 * untouched.
	 */
	private int saveCurrentData()
	{
		int success = 0;
		
		PersonalDetails existingUser = UserManager.getExistingUser();
		
		PersonalDetails pd = new PersonalDetails();
		
		//Real data to be preserved
		pd.Id = existingUser.Id;
		pd.CarModule = existingUser.CarModule;
		pd.BuildingModule = existingUser.BuildingModule;
		pd.SafetyModule = existingUser.SafetyModule;
		pd.MyMessagesModule = existingUser.MyMessagesModule;
		pd.ServiceProviderCarModule = existingUser.ServiceProviderCarModule;
		pd.ServiceProviderBuildingModule = existingUser.ServiceProviderBuildingModule;
		pd.ServiceProviderSafetyModule = existingUser.ServiceProviderSafetyModule;
		pd.UnreadMessagesCount1 = existingUser.UnreadMessagesCount1;
		pd.UnreadMessagesCount2 = existingUser.UnreadMessagesCount2;
		pd.OpenTicketCount = existingUser.OpenTicketCount;
		pd.AndroidVersion = existingUser.AndroidVersion;
		pd.IPhoneVersion = existingUser.IPhoneVersion;
		pd.AccessToken = existingUser.AccessToken;
		pd.licenceImage = existingUser.licenceImage;
		
		//Set new fields
		pd.firstName = firstNameEditText.getText().toString();
		pd.lastName = lastNameEditText.getText().toString();
		// An empty birth date leaves BirthDay unset. A date that fails to parse is only logged,
		// also leaves BirthDay unset, and the save goes on.
		if(date_of_birth.getText().toString().length() > 0)
		{
			try {
				pd.BirthDay = DateUtils.getISODateFromDate(date_of_birth.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// A blank or whitespace-only email skips validation and is stored exactly as typed, for
		// example "  ".
		if(emailEditText.getText().toString().trim().length() != 0)
		{
			if(!Utils.isValidEmail(emailEditText.getText().toString()))
			{
				success = 1;
				return success;
			}
		}
			
		pd.Email = emailEditText.getText().toString();
		// The phone number comes from a read-only text view, so it always round-trips the stored
		// value. The country code is never edited here.
		pd.PhoneNumber = phoneNumberTextView.getText().toString();
		pd.PhoneNumber_Country_Code = existingUser.PhoneNumber_Country_Code;
		
		// The user is stored, then vwUserDetail in the cached init response is replaced and
		// written back, so both copies hold the same details.
		UserManager.storeUser(pd);
		
		InitResponse response = SharedData.getInstance().getObject("initData", InitResponse.class);
		response.vwUserDetail = pd;
		SharedData.getInstance().setObject("initData", response);
		
		return success;
	}
	
	/**
	 * Fills the form from the stored user. The birth day is converted from ISO form to the
	 * displayed form. A missing or empty userImage path shows the default profile drawable;
	 * otherwise Glide loads the image cropped to a circle.
	 */
	private void restoreData() {
		
		PersonalDetails pd = UserManager.getExistingUser();
		
		fullNameTextView.setText(pd.firstName + " " + pd.lastName);
		firstNameEditText.setText(pd.firstName);
		lastNameEditText.setText(pd.lastName);
		if(pd.BirthDay != null)
		{
			try {
				date_of_birth.setText(DateUtils.getDisplayedDateFromISODate(pd.BirthDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		phoneNumberTextView.setText(pd.PhoneNumber);
		emailEditText.setText(pd.Email);
		
		String path = pd.userImage;
		if(path != null && path.length() > 0)
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(userImageView);
        else
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
	}
	
	/**
	 * Reads the image registered under the same code that onClick passes to
	 * createCapturePhotoSelector. isUpdatedImage is set even when the image falls back to the
	 * default drawable.
	 */
	private void displayImage()
	{
		String path = imageManager.getImageToDisplay(48);
		if(path != null && path.length() > 0)
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(userImageView);
        else
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
		
		isUpdatedImage = true;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The two question texts open the help overlay with different help
		// types.
		int id = v.getId();
		
		if(id == R.id.nextButton)
		{
			saveData();
		}
		else if(id == R.id.imageRelativeLayout)
		{
			createCapturePhotoSelector(48);
		}
		else if(id == R.id.date_of_birth)
		{
			showBirthDatePicker();
		}
		else if(id == R.id.driverLicenseNumberQuestionTextView)
		{
			showHelp(DRIVERS_LICENSE);
		}
		else if(id == R.id.mailQuestionTextView)
		{
			showHelp(CAR_LICENSE);
		}
		else if(id == R.id.helpOkRelativeLayout)
		{
			hideHelp();
		}
		
	}
	/**
	 * The flag is set together with the visibility so that back() sees the overlay. A help type
	 * other than the two handled keeps whatever text the overlay showed last.
	 */
	private void showHelp(int helpType)
	{
		isHelpShow = true;
		helpRelativeLayout.setVisibility(View.VISIBLE);
		if(helpType == DRIVERS_LICENSE){
			helpTextView.setText(R.string.birthday_explain);
		}
		else if(helpType == CAR_LICENSE){
			helpTextView.setText(R.string.mail_explain);
		}
	}
	
	private void hideHelp()
	{
		isHelpShow = false;
		helpRelativeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Opens MyDatePicker at the date currently in tv and writes the chosen date back into that
	 * same view.
	 */
	private void showDatePicker(final TextView tv, final int type)
	{
		Calendar c = DateUtils.getCalendarFromDate(tv.getText().toString());
		MyDatePicker datePickerDialog = new MyDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {

           @Override
           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
           	String dateString = DateUtils.getDateString(dayOfMonth, monthOfYear, year);
           	tv.setText(dateString);
           	
          	Calendar currentCalendar = Calendar.getInstance();
           	Calendar dateCalendar = Calendar.getInstance();
           	dateCalendar.set(year, monthOfYear, dayOfMonth);
           	
           	if(type == DATE_OF_BIRTH)
           	{
           		if(currentCalendar.before(dateCalendar))
           		{
           			dateOfBirthCalendar = dateCalendar;
           			dateOfBirthCalendar.add(Calendar.MONTH, -1);
           		}
           		else
               	{
               		dateOfBirthCalendar = null;
               	}
           	}
           }
       }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
       datePickerDialog.show();
	}
	
	/**
	 * Defaults to today. When the field already holds a date, the picker opens on that date
	 * instead. Date.getYear counts years since 1900, hence the +1900, and getMonth is zero-based,
	 * which is what the dialog expects. A parse failure silently keeps today.
	 */
	private void showBirthDatePicker()
	{
		int year;
	    int month;
	    int day;
	    Calendar c = Calendar.getInstance();
	    
       	year = c.get(Calendar.YEAR);
       	month = c.get(Calendar.MONTH);
       	day = c.get(Calendar.DAY_OF_MONTH);
		
		String s = date_of_birth.getText().toString();
		if(s.length() > 0)
		{
			try
			{
				Date d = DateUtils.getDateFromDisplayDate(s);
				year = d.getYear()+1900;
				month = d.getMonth();
				day = d.getDate();
			}
			catch(Exception e)
			{}
		}
		
		 DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

	            // For example, picking 5 March 1990 gives monthOfYear 2, so the field shows
	            // "5.3.1990". Reopening the picker parses that text back into 1990, 2 and 5.
	            @Override
	            public void onDateSet(DatePicker view, int year,
	                                  int monthOfYear, int dayOfMonth) {
	            	//monthOfYear is zero based, compensating
	            	date_of_birth.setText(dayOfMonth + "." + (monthOfYear+1) + "." + year);
	            }
	        }, year, month, day);
		 picker.setTitle(getResources().getString(R.string.select_birth_date));
        picker.show();
	}
	
	/**
	 * Returns without sending anything when Firebase has no token yet. The server's reply is
	 * ignored.
	 */
	private void UpdatePushToken()
	{
		String fcmToken = FirebaseInstanceId.getInstance().getToken();
		if(fcmToken == null)
			return;
		
		ServerManager.getInstance().pushTokenCall(fcmToken, new HttpCallback() {
			
			@Override
			public void callback(int statusCode, String err_message, String response) {}
		});
	}

	/**
	 * Called through ImagesInterface after a photo has been chosen. It marks the image as changed
	 * and shows it in the circular view.
	 */
	@Override
	public void refreshImages() {
		isUpdatedImage = true;
		displayImage();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
	}
	
	private void restoreCar()
	{
	}

}
