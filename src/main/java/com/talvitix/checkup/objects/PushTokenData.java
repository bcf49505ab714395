/*
 * Pairs a push token with an access token, both strings.
 */
package com.talvitix.checkup.objects;

public class PushTokenData {
    public String PushToken;
    public String AccessToken;
}
