/*
 * Login callback receiving uid and session id on success, or uid on error.
 */
package com.tellerel.sdk.listener;

public interface SetLoginListener {
	public void setLoginSuccess(String uid, String sessionid);
	public void setLoginError(String uid); 
}
