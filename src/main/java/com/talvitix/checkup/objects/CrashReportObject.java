/*
 * Pairs a CrashReport with PersonalDetails, creating both eagerly so neither field starts null.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.CrashReport;
import com.talvitix.checkup.models.PersonalDetails;

public class CrashReportObject {

    public CrashReport Calling = new CrashReport();
    public PersonalDetails PersonalDetails = new PersonalDetails();
}
