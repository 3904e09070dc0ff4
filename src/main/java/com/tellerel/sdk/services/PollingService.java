/*
 * A started service that posts the uid and session id from its latest start intent every five
 * minutes on a single background thread. This continues while PollingState.running is true and the
 * thread is still the current one.
 */
package com.tellerel.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

public class PollingService extends Service {

	private String uid;

	private String sessionId;

	/**
	 * Volatile so the polling thread sees onDestroy clearing it; a thread that no longer matches
	 * this field stops.
	 */
	private volatile LoginPollingThread pollingThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Copied to a local first so that the field is cleared before the interrupt wakes the
		// thread for its check.
		Thread thread = pollingThread;
		pollingThread = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.uid = intent.getStringExtra("uid");
		this.sessionId = intent.getStringExtra("sessionid");
		// A repeat start only refreshes uid and sessionId, which the running thread picks up on
		// its next post.
		if (pollingThread == null || !pollingThread.isAlive()) {
			pollingThread = new LoginPollingThread();
			pollingThread.start();
		}
	}

	class LoginPollingThread extends Thread {
		@Override
		public void run() {
			while (PollingState.running) {
				try {
					// The thread sleeps before each post, so the first request goes out five
					// minutes after start. An interrupt lands in the catch and then reaches the
					// identity check.
					Thread.sleep(5 * 60 * 1000);// 线程暂停5分钟，单位毫秒
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pollingThread != this) {
					break;
				}
				try {
					OkHttpUtils
							.post()
							.url("https://api.game-portal.example/?ct=login&ac=success&uid="
									+ uid + "&sessionid=" + sessionId)
							.addParams("uid", uid)
							.addParams("sessionid", sessionId).build().execute().close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
