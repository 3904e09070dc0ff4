/*
 * Callback for account initialization results: an error message or session details.
 */
package com.tellerel.sdk.listener;

public interface Bjkyzh_AccountInitializationListener {
	public void Error (String msg);
	public void Success (String uid, String username, String isauth, String sessionid);
}
