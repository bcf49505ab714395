/*
 * Declares the calls a host offers its fragments. These cover showing fragments and dialogs by
 * integer id (optionally with a Bundle), switching among several actionbar variants and save, next
 * and previous buttons, and reading the current Location and Address. It also has GPS and keyboard
 * helpers, photo capture selectors, calendar events and error dialogs. It holds no state, and
 * CrashReportFlowInterface and NewAccountFragmentInterface extend it, so their implementers must
 * supply every method here.
 */
package com.talvitix.checkup.interfaces;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.talvitix.checkup.objects.Address;

import java.util.Calendar;

public interface FragmentInterface {

	void displayFragment(int id);

	Location getCurrentLocationLatLong();

	void changeAddressEnabled(boolean isEnabled);

	boolean isSendingReport();

	boolean hasGpsEnabled();

	void hideSoftKeyboard(View v);

	void openDrawer();

	void displayDialog(int id);

	void hideDialog();

	void changeActionbarTitleIfPossible(String title);

	Address getCurrentAddress();

	void showSave();

	void hideSave();

	void showNext(boolean b);

	void showPrevious(boolean b);

	void checkAndDisplayNoGPSDialog();

	void addEventsToCalendar(Calendar startCal, Calendar endCal, Calendar alarm);

	void UpdateSideMenu();

	void displayErrorDialog(String string);

	void displayMultiSelectList(SelectedInterface si);

	void displayFragment(int id, Bundle b);

	void displayPermissionError();

	void setHeaderTitle(String title);

	void displayNormalActionbar();

	void displayReportActionbar(int index);

	void displayServiceActionbar();

	void displaySafetyActionbar();

	void displayHRActionbar();

	void displayEnvironmentActionbar();

	void setActionIndicator(int actionIndex);

	/**
	 * Same signature as createCapturePhotoSelector in CrashReportFlowInterface, so one
	 * implementation satisfies both.
	 */
	void createCapturePhotoSelector(int cropToFit);

	void createCapturePhotoSelectorForManagerReportEntry(long id, int cropToFit);

	void displayErrorDialog();

	void showManagerReportActionbar();

	void displayVehicleActionbar();

}
