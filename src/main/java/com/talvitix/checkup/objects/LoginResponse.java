/*
 * Returns the user's PersonalDetails together with an access token string.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.PersonalDetails;

public class LoginResponse {

    public PersonalDetails PersonalDetails;
    public String AccessToken;
}
