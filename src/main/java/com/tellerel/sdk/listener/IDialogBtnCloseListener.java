/*
 * Single-method callback taking a telo_switch string, named for a close button.
 */
package com.tellerel.sdk.listener;

public interface IDialogBtnCloseListener {
	public void btn_close (String telo_switch);
}
