/*
 * Shows a screen of five attendance actions: entrance, exit and three kinds of absence. Each one
 * sends a numeric report code to the server through ServerManager. Entrance and exit send at once,
 * while the absence actions first ask for confirmation. After a successful absence report, today's
 * day of month is saved in SharedData under "last_absence_date". enableButtons reads that value
 * when the view is built and again after each successful report, and disables and dims every
 * action for that day. Once the layout has been measured, a one-shot layout listener sizes the
 * five buttons from the root height.
 */
package com.talvitix.checkup.fragments.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;

import java.util.Calendar;

public class AttendanceReportFragment extends BaseFragment implements View.OnClickListener {
 
	/**
	 * Held as the hosting MainActivity; enableButtons reads its resources for the background
	 * colour, so it must be set before enableButtons runs.
	 */
	Activity 	mActivity;
    SharedData  sharedData;
    
    TextView    entrance;
    TextView    exit;
    TextView    reserveDutyAbsnece;
    TextView    sickAbsence;
    TextView    dayOffAbsence;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.attendance_report, container, false);
    	
    	ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
    	try{
    		// If the host is not a MainActivity, the cast throws, the empty catch swallows it, and
    		// mActivity keeps its previous value.
    		mActivity = (MainActivity) getActivity();
        	if (mActivity != null) {
				((MainActivity) mActivity).displayAttendanceReportActionbar();
			}
    	}catch(Exception e){
    		
    	}
    	
    	// The root height is 0 until the first layout pass, so sizing waits for this callback.
    	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	    @SuppressLint("NewApi")
    	    @Override
    	    public void onGlobalLayout() {
    	    	setHeight(rootView.getHeight());
    	        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
    	        // deprecated name. Removing the listener makes the sizing run once, not on every
    	        // later layout.
    	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
    	        	rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	        } else {
    	        	rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    	        }
    	    }
    	});
    	
    	// Must be assigned before enableButtons, which reads the saved absence day through it.
    	sharedData = SharedData.getInstance();

    	entrance = (TextView) findViewById(R.id.entrance);
    	entrance.setOnClickListener(this);
    	exit = (TextView) findViewById(R.id.exit);
    	exit.setOnClickListener(this);
    	reserveDutyAbsnece = (TextView) findViewById(R.id.reserve_duty_absence);
    	reserveDutyAbsnece.setOnClickListener(this);
    	sickAbsence = (TextView) findViewById(R.id.sick_absence);
    	sickAbsence.setOnClickListener(this);
    	dayOffAbsence = (TextView) findViewById(R.id.day_off_absence);
    	dayOffAbsence.setOnClickListener(this);
    	
    	// Runs after every view is found, because it touches all five of them.
    	enableButtons();

        return rootView;
    }
    
    private void setHeight(int rootViewHeight) {
    	int totalItems = 4;
    	// Integer division by 4, e.g. a root height of 803 gives 200 per item, with the remainder
    	// dropped.
    	int singleItemHeight = rootViewHeight / totalItems;
		
		setSingleViewHeight(entrance, singleItemHeight);
		setSingleViewHeight(exit, singleItemHeight);
		setSingleViewHeight(reserveDutyAbsnece, singleItemHeight);
		setSingleViewHeight(sickAbsence, singleItemHeight);
		setSingleViewHeight(dayOffAbsence, singleItemHeight);
	}
    
    private void setSingleViewHeight(View view, int height) {
    	// The cast requires each button's parent to be a RelativeLayout; any other parent throws
    	// ClassCastException here.
    	RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
    	viewParams.height = height;
    	view.setLayoutParams(viewParams);
    }
    
    @SuppressLint("NewApi") 
    private void enableButtons() {
    	// 0 is the default when nothing is saved, so it never locks. Only the day of month is
    	// compared: a saved 14 on the 14th locks everything, and a saved 14 on the 15th unlocks
    	// it.
    	int prefInt = sharedData.getPrefInt("last_absence_date", 0);
    	int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    	if (prefInt != 0 && prefInt == today) {
    		rootView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.darker_gray));
    		dayOffAbsence.setEnabled(false);
    		dayOffAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);
    		sickAbsence.setEnabled(false);
    		sickAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);
    		reserveDutyAbsnece.setEnabled(false);
    		reserveDutyAbsnece.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);
    		
    		entrance.setEnabled(false);
    		exit.setEnabled(false);
    		
    		// setAlpha was added in API 11, so older devices get only the disabled state and icon
    		// change, not the dimming.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    			dayOffAbsence.setAlpha(0.6f);
    			sickAbsence.setAlpha(0.6f);
    			reserveDutyAbsnece.setAlpha(0.6f);
    			entrance.setAlpha(0.6f);
    			exit.setAlpha(0.6f);
    		}
    	} else {
    		// The unlocked branch resets every view, so calling it after a report always leaves a
    		// consistent state.
    		rootView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.white));
    		dayOffAbsence.setEnabled(true);
    		dayOffAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);
    		sickAbsence.setEnabled(true);
    		sickAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);
    		reserveDutyAbsnece.setEnabled(true);
    		
    		entrance.setEnabled(true);
    		exit.setEnabled(true);
    		
    		reserveDutyAbsnece.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);
    		
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    			dayOffAbsence.setAlpha(1f);
    			sickAbsence.setAlpha(1f);
    			reserveDutyAbsnece.setAlpha(1f);
    			entrance.setAlpha(1f);
    			exit.setAlpha(1f);
    		}	
    	}
	}
    
	@Override
	public void setHeaderTitle(String title) {
		
	}
	
	@Override
	public boolean back() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Entrance sends code 1 and exit code 2 directly. Reserve duty (5), sick (3) and day off
		// (4) go through the confirmation dialog.
		switch (v.getId()) {
		case R.id.entrance:
			sendReport(1);
			break;
			
		case R.id.exit:
			sendReport(2);
			break;
			
		case R.id.reserve_duty_absence:
			sendReportValidate(5);
			break;
			
		case R.id.sick_absence:
			sendReportValidate(3);
			break;
			
		case R.id.day_off_absence:
			sendReportValidate(4);
			break;

		default:
			break;
		}
	}
	
	private void sendReportValidate(final int absenceCode) {
		// Codes other than 3, 4 and 5 keep the generic absence title.
		int title = R.string.attendance_report_absence;
		if (absenceCode == 3) {
			title = R.string.attendance_report_sick_absence;
		} else if (absenceCode == 4) {
			title = R.string.attendance_report_day_off_absence;
		} else if (absenceCode == 5) {
			title = R.string.attendance_report_reserve_duty_absence;
		}
		new AlertDialog.Builder(getActivity())
	    .setTitle(title)
	    .setMessage(R.string.attendance_report_absence_really)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            sendReport(absenceCode);
	        }
	     })
	    .setNegativeButton(R.string.no, null)
	    .show();
	}
	
	private void sendReport(final int absenceCode) {
		// The loading dialog stays up until the callback's hideDialog, whatever the outcome.
		displayDialog(R.string.loading);
		ServerManager.getInstance().attendanceReport(getCurrentAddress(), absenceCode, new HttpCallback() {

			@SuppressWarnings("null")
			@Override
			public void callback(int status, String errorMessage, String response) {
				hideDialog();
				// Only status 100 counts as success; any other status shows the error dialog and
				// changes no saved state.
				if (status == 100) {
					// Absence reports (sick, reserve duty, day off) lock the buttons for the rest of the day
					if (absenceCode == 3
							|| absenceCode == 5 
							|| absenceCode == 4) {
						// Codes 1 and 2 never save the day, so entrance and exit reports don't
						// lock the screen.
						int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				    	sharedData.setPrefInt("last_absence_date", today);
					}
					// Re-applies the lock immediately instead of waiting for the view to be
					// rebuilt.
					enableButtons();
			    	try{
			    		// Wrapped in a try with an empty catch, so a failure to show the alert
			    		// still lets the screen close below.
			    		DialogHelper.getInstance().showAlertDialog(R.string.attendance_report_success_alert);
			    	}catch(Exception e){
			    		
			    	}
			    	
			    	// Only leaves the screen when the fragment is still shown and attached, since
			    	// the callback can arrive after the user has navigated away.
			    	if(isVisible() && (getActivity()!=null))
			    		getActivity().onBackPressed();
				} else {
					displayErrorDialog();
				}
			}
		});
	}

}
