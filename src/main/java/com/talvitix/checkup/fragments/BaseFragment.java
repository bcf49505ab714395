/*
 * Base class for the app's main fragments. It implements FragmentInterface mostly by forwarding
 * each call to the host activity, which onAttach captures as listener. It adds helpers for showing
 * the keyboard and for finding views inside rootView. Subclasses must implement back() and must
 * assign rootView before using findViewById. They can also override the empty onFragmentResume
 * hook.
 */
package com.talvitix.checkup.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvitix.checkup.interfaces.FragmentInterface;
import com.talvitix.checkup.interfaces.SelectedInterface;
import com.talvitix.checkup.objects.Address;

import java.util.Calendar;

public abstract class BaseFragment extends Fragment implements FragmentInterface {

    /**
     * Null until onAttach runs, so any forwarding method called before attachment throws a
     * NullPointerException.
     */
    FragmentInterface listener;
    /**
     * Never set in this class; a subclass must assign it before findViewById is called, or that
     * call throws a NullPointerException.
     */
    protected View rootView;

    /**
     * This and the other one-line overrides below pass their arguments straight to the host
     * activity and return its result unchanged.
     */
    @Override
    public void openDrawer() {
        listener.openDrawer();
    }

    @Override
    public void createCapturePhotoSelector(int photoType) {
        listener.createCapturePhotoSelector(photoType);
    }

    @Override
    public void showManagerReportActionbar() {
        listener.showManagerReportActionbar();
    }

    @Override
    public void displayVehicleActionbar() {
        listener.displayVehicleActionbar();
    }

    @Override
    public void displayEnvironmentActionbar() {
        listener.displayEnvironmentActionbar();
    }

    @Override
    public void displaySafetyActionbar() {
        listener.displaySafetyActionbar();
    }

    @Override
    public void displayPermissionError() {
        listener.displayPermissionError();
    }

    @Override
    public void displayHRActionbar() {
        listener.displayHRActionbar();
    }

    @Override
    public void changeActionbarTitleIfPossible(String newTitle) {
        listener.changeActionbarTitleIfPossible(newTitle);
    }

    @Override
    public void showNext(boolean show) {
        listener.showNext(show);
    }

    @Override
    public void showPrevious(boolean show) {
        listener.showPrevious(show);
    }

    @Override
    public void displayReportActionbar(int currentStep) {
        listener.displayReportActionbar(currentStep);
    }

    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(long entryId,int currentStep) {
        listener.createCapturePhotoSelectorForManagerReportEntry(entryId,currentStep);
    }

    @Override
    public boolean isSendingReport() {
        return listener.isSendingReport();
    }

    /**
     * Gives the field focus and places the caret at the end. It then asks the input method service
     * to show the soft keyboard, 200 ms later on the view's message queue.
     */
    public void showKeyboard(final EditText editText) {

        editText.requestFocus();
        editText.requestFocusFromTouch();
        // The text length is the index just past the last character; for example, "abc" puts the
        // caret at 3.
        editText.setSelection(editText.getText().length());
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        }, 200);

    }

    @Override
    public void addEventsToCalendar(final Calendar dateStart, final Calendar dateEnd, final Calendar currentDate) {
        listener.addEventsToCalendar(dateStart, dateEnd, currentDate);
    }

    @Override
    public void displayMultiSelectList(SelectedInterface instance) {
        listener.displayMultiSelectList(instance);
    }

    @Override
    public void changeAddressEnabled(boolean enabled) {
        listener.changeAddressEnabled(enabled);
    }

    public abstract boolean back();

    @Override
    public void checkAndDisplayNoGPSDialog() {
        listener.checkAndDisplayNoGPSDialog();
    }

    @Override
    public void hideSoftKeyboard(View view) {
        listener.hideSoftKeyboard(view);
    }

    @Override
    public void displayErrorDialog() {
        listener.displayErrorDialog();
    }

    @Override
    public void displayErrorDialog(String errorDesc) {
        listener.displayErrorDialog(errorDesc);
    }

    @Override
    public void showSave() {
        listener.showSave();
    }

    @Override
    public void hideSave() {
        listener.hideSave();
    }

    @Override
    public void displayDialog(int dialogType) {
        listener.displayDialog(dialogType);
    }

    @Override
    public void hideDialog() {
        listener.hideDialog();
    }

    @Override
    public boolean hasGpsEnabled() {
        return listener.hasGpsEnabled();
    }

    @Override
    public Address getCurrentAddress() {
        return listener.getCurrentAddress();
    }

    @Override
    public Location getCurrentLocationLatLong() {
        return listener.getCurrentLocationLatLong();
    }

    @Override
    public void displayNormalActionbar() {
        listener.displayNormalActionbar();
    }

    @Override
    public void displayServiceActionbar() {
        listener.displayServiceActionbar();
    }

    @Override
    public void setActionIndicator(int drawableRes) {
        listener.setActionIndicator(drawableRes);
    }

    /**
     * The cast is unchecked, so requesting the wrong view type fails with a ClassCastException
     * where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void displayFragment(int FragmentId) {
        listener.displayFragment(FragmentId);
    }

    @Override
    public void displayFragment(int FragmentId, Bundle bundle) {
        listener.displayFragment(FragmentId, bundle);
    }

    @Override
    public void UpdateSideMenu() {
        listener.UpdateSideMenu();
    }

    /**
     * A host that does not implement FragmentInterface fails here, and the original exception is
     * rethrown as a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentInterface) activity;
        } catch (Exception ex) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInterface");
        }
    }

    /**
     * Empty by default; subclasses may override.
     * */
    public void onFragmentResume() {
    }

}
