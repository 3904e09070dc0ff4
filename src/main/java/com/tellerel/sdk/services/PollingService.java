package com.tellerel.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

public class PollingService extends Service {

	private String uid;

	private String sessionId;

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
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.uid = intent.getStringExtra("uid");
		this.sessionId = intent.getStringExtra("sessionid");
		new LoginPollingThread().start();
	}

	class LoginPollingThread extends Thread {
		@Override
		public void run() {
			while (PollingState.running) {
				try {
					Thread.sleep(5 * 60 * 1000);// 线程暂停5分钟，单位毫秒
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					OkHttpUtils
							.post()
							.url("https://api.game-portal.example/?ct=login&ac=success&uid="
									+ uid + "&sessionid=" + sessionId)
							.addParams("uid", uid)
							.addParams("sessionid", sessionId).build().execute();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
