/*
 * Single-method contract for fragments that can send their report, with no arguments or result.
 */
package com.talvitix.checkup.interfaces;

public interface ReportFragment {

    void sendReport();

}
