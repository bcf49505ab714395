/*
 * Bundles one crash report: request data, four personal-detail records for customer, third party,
 * injured person and witness, two damage texts and a real-time flag.
 */
package com.talvitix.checkup.models;

import com.talvitix.checkup.objects.RequestData;

public class CrashReport{

    /**
     * Every field starts non-null, so callers can fill nested fields directly without first
     * creating the objects.
     */
    public RequestData calling = new RequestData();
        public CrashReportPersonalDetails PersonalDetails = new CrashReportPersonalDetails();
        public CrashReportPersonalDetails ThirdPartDetails = new CrashReportPersonalDetails();
        public CrashReportPersonalDetails InjuredDetails = new CrashReportPersonalDetails();
        public CrashReportPersonalDetails WitnessDetails = new CrashReportPersonalDetails();
    	public String CustomerDamge ="";  
    	public String ThirdPartDamage ="";
        public boolean RealTime = false;
}
