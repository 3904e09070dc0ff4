/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.tellerel.sdk.callback;

public interface GetPhoneNumberCallBack {
}
