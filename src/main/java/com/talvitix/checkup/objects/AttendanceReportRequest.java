/*
 * Request body that wraps a single AttendanceReport under the field Report.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.AttendanceReport;

public class AttendanceReportRequest {

    public AttendanceReport Report;
}
