/*
 * Base class for the crash-report flow's fragments, implementing CrashReportFlowInterface. Most
 * calls are forwarded to the host activity, which onAttach captures as listener. The action-bar,
 * navigation-button, title-change and calendar methods have empty bodies, so they do nothing in
 * this flow. Subclasses must supply back, shouldProceed and refreshImages. findViewById looks only
 * inside rootView, which subclasses must assign.
 */
package com.talvitix.checkup.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talvitix.checkup.interfaces.CrashReportFlowInterface;
import com.talvitix.checkup.interfaces.SelectedInterface;
import com.talvitix.checkup.objects.Address;

import java.util.Calendar;

public abstract class CrashFlowBaseFragment extends Fragment implements CrashReportFlowInterface {

    /**
     * Null until onAttach, so a forwarding call made before attachment throws a
     * NullPointerException.
     */
    CrashReportFlowInterface listener;
    protected View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement CrashReportFlowInterface fails here, and the error is
            // rethrown as a ClassCastException naming the activity.
            listener = (CrashReportFlowInterface) activity;
        } catch (Exception ex) {
            throw new ClassCastException(activity.toString() + " must implement CrashFlowBaseFragment");
        }
    }

    /**
     * These three abstract methods are never called by this class itself; their callers are
     * outside it.
     */
    public abstract boolean back();

    public abstract boolean shouldProceed();

    public abstract void refreshImages();

    @Override
    public void showShareMyDetails() {
        listener.showShareMyDetails();
    }

    /**
     * This override and the others through addEventsToCalendar have empty bodies and never reach
     * the host; createCapturePhotoSelectorForManagerReportEntry is the one exception.
     */
    @Override
    public void displayEnvironmentActionbar() {
    }

    @Override
    public void displayHRActionbar() {
    }

    @Override
    public void displayReportActionbar(int currentStep) {
    }

    @Override
    public void displaySafetyActionbar() {
    }

    @Override
    public void displayVehicleActionbar() {
    }

    @Override
    public void showManagerReportActionbar() {
    }

    @Override
    public void showNext(boolean show) {
    }

    @Override
    public void showPrevious(boolean show) {
    }

    @Override
    public void changeActionbarTitleIfPossible(String newTitle) {
    }

    /**
     * Unlike its empty neighbours, this call is forwarded to the host.
     */
    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(long entryId,int currentStep) {
        listener.createCapturePhotoSelectorForManagerReportEntry(entryId,currentStep);
    }

    @Override
    public void addEventsToCalendar(final Calendar dateStart, final Calendar dateEnd, final Calendar currentDate) {
    }

    @Override
    public boolean isSendingReport() {
        return listener.isSendingReport();
    }

    @Override
    public void displayMultiSelectList(SelectedInterface instance) {
        listener.displayMultiSelectList(instance);
    }

    @Override
    public void changeAddressEnabled(boolean enabled) {
        listener.changeAddressEnabled(enabled);
    }

    @Override
    public void checkAndDisplayNoGPSDialog() {
        listener.checkAndDisplayNoGPSDialog();
    }

    @Override
    public void hideSoftKeyboard(View view) {
        listener.hideSoftKeyboard(view);
    }

    /**
     * Forwards the title resource id; this class keeps no action-bar state.
     */
    @Override
    public void refreshActionbar(int titleId) {
        listener.refreshActionbar(titleId);
    }

    @Override
    public void sendCrashReport() {
        listener.sendCrashReport();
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
    public void displayErrorDialog() {
        listener.displayErrorDialog();
    }

    @Override
    public void displayErrorDialog(String description) {
        listener.displayErrorDialog(description);
    }

    @Override
    public void displayDialog(int dialogId) {
        listener.displayDialog(dialogId);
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

    /**
     * Accident mode is not stored in this class; the setter and the getter below both go to the
     * host.
     */
    @Override
    public void setAccidentMode(int type) {
        listener.setAccidentMode(type);
    }

    @Override
    public int getAccidentMode() {
        return listener.getAccidentMode();
    }

    /**
     * Returns a plain View, so callers cast it themselves; if rootView is unset, this throws a
     * NullPointerException.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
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

    @Override
    public void setHeaderTitle(String title) {
        listener.setHeaderTitle(title);
    }

    @Override
    public void createCapturePhotoSelector(int photoType) {
        listener.createCapturePhotoSelector(photoType);
    }
}
