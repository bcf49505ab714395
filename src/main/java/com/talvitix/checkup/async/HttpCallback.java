/*
 * Callback contract that reports a request's method id with an error code and description.
 */
package com.talvitix.checkup.async;

public interface HttpCallback {

    void callback(int methodid, String error, String errorDesc);

}
