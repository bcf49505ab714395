/*
 * Bundles personal details, car details and a flag telling whether the user image is updated.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;

public class UpdateDetailsRequest {

    public PersonalDetails vwUserDetail;
    public CarDetail vwCar;
    public boolean updateUserImage;
}
