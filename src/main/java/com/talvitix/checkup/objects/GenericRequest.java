/*
 * Pairs a RequestData, named calling, with a PersonalDetails object.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.PersonalDetails;

public class GenericRequest {
    public RequestData calling;
    public PersonalDetails PersonalDetails;

}
