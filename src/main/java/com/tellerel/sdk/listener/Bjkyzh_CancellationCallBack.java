/*
 * Callback reporting a cancellation result or a cancellation error as strings.
 */
package com.tellerel.sdk.listener;

public interface Bjkyzh_CancellationCallBack {
	public void cancellation(String obj);
	public void cancellationError(String obj);
}
