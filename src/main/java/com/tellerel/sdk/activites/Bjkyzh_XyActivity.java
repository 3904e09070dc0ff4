/*
 * Displays the user agreement by loading AgreementConfig.agreementUrl into a WebView. JavaScript
 * is on, caching is off and zoom is disabled. Every link the page follows stays inside the same
 * WebView. The title bar back area finishes the activity.
 */
package com.tellerel.sdk.activites;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.util.CPResourceUtil;

public class Bjkyzh_XyActivity extends Bjkyzh_BaseActivity {
	Bjkyzh_XyActivity activity;
	private WebView webView;
	private RelativeLayout titleBackLayout;
	private TextView titleText;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_mypay_h5"));
		initViews();
	}

	// 初始化
	private void initViews() {
		// The address is read once at creation, so a later change to AgreementConfig is not seen
		// by an activity that is already open.
		url = AgreementConfig.agreementUrl;
		titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(
				activity, "rl_title_back"));
		titleText = (TextView) findViewById(CPResourceUtil.getId(activity,
				"title_text"));
		webView = (WebView) findViewById(CPResourceUtil.getId(activity,
				"my_webView"));
		// 获得WebView settings对象
		WebSettings webSettings = webView.getSettings();
		// 将JavaScript执行设置为有效
		webSettings.setJavaScriptEnabled(true);
		// 设置是否允许访问文件数据
		webSettings.setAllowFileAccess(true);
		// 设置是否支持缩放
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With LOAD_NO_CACHE, each opening fetches the agreement from the network rather than
		// showing a stored copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容
		webSettings.setSupportZoom(false); // 不支持捏合放大缩小
		webSettings.setBuiltInZoomControls(false); // 不显示放大缩小

		titleBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("用户协议");
		// 链接在当前WebView中打开
		webView.setWebViewClient(new WebViewClient() {
			// Loading the target here and returning true replaces the original request, so a
			// tapped link never opens an outside browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}	
		});
		// The view client is installed before this first load, so links on the first page are
		// already kept in-app.
		webView.loadUrl(url);

	}

}
