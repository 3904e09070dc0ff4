/*
 * Callback with separate string notifications for logout success and change success.
 */
package com.tellerel.sdk.listener;

public interface LoginOutListener {
	public void loginoutSuccess(String msg);
	public void changeSuccess (String msg);
}
