/*
 * Extends FragmentInterface with crash-report flow calls for accident mode, photo capture by image
 * type, sending, signature and details.
 */
package com.talvitix.checkup.interfaces;

public interface CrashReportFlowInterface extends FragmentInterface {

	void setAccidentMode(int accidentMode);

	int getAccidentMode();

	void createCapturePhotoSelector(int imageType);

	void sendCrashReport();

	void refreshActionbar(int index);

	void showShareMyDetails();

	void saveSignature();

}
