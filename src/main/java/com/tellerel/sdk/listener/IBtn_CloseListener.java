/*
 * Single-method callback that receives a telo_switch string when invoked.
 */
package com.tellerel.sdk.listener;

public interface IBtn_CloseListener {
	public void dialogDis (String telo_switch);
}
