/*
 * Registration callback: the success method takes two strings, the error method none.
 */
package com.tellerel.sdk.listener;

public interface RegisterCallBack {
	public void registSucess(String u, String s);
	public void  registError();
}
