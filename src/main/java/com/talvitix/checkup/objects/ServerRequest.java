/*
 * Request envelope pairing an access token and device ID with an untyped Data payload, exposed
 * both as public fields and through plain getters and setters.
 */
package com.talvitix.checkup.objects;

public class ServerRequest {

    public String AccessToken;
    public Object Data;
    public String DeviceId;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }
}
