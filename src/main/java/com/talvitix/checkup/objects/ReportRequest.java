/*
 * Wraps any report object in a single untyped Report field.
 */
package com.talvitix.checkup.objects;

public class ReportRequest {
    public Object Report;
}
