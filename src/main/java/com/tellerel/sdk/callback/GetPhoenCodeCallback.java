/*
 * Phone-code result callback with one string for success, one for error.
 */
package com.tellerel.sdk.callback;

public interface GetPhoenCodeCallback {
    void getSuccess(String s);
    void getError(String s);
}
