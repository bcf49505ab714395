/*
 * Wraps the single string result of an SMS verification call in one field.
 */
package com.talvitix.checkup.objects;

public class SmsVerificationResponse {
    public String Data; //return result
}
