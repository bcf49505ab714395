/*
 * Declares five argument-free requests, one each for camera, location, call, phone and storage
 * permissions.
 */
package com.talvitix.checkup.interfaces;

public interface PermissionInterface {

	void onRequestCameraPermissions();

	void onRequestLocationPermissions();

	void onRequestCallPermissions();

	void onRequestPhonePermissions();

	void onRequestStoragePermissions();

}
