/*
 * Shared flag; the polling loop continues only while it is true.
 */
package com.tellerel.sdk.services;

public class PollingState {
	public static boolean running = false;
}
