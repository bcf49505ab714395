/*
 * When Firebase issues a new instance ID token, the service reads it, logs it, and sends it to the
 * app server through ServerManager.pushTokenCall. The server's reply is ignored, so nothing here
 * reacts to whether the upload succeeded.
 */
package com.talvitix.checkup.activities;

import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.utils.CustomLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CustomLogger.log("ContentValues", "Refreshed token: " + refreshedToken);

        // Send the refreshed Instance ID token to the app server.
        ServerManager.getInstance().pushTokenCall(refreshedToken, new HttpCallback() {
            @Override
            public void callback(int resultCode, String msg, String json) {
            }
        });
    }
}
