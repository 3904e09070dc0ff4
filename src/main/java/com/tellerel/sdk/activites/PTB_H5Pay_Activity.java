/*
 * Shows the platform-coin top-up page in a WebView for the user id passed in the "user_id" extra.
 * onCreate reads that extra and inflates the layout, then initViews binds the header views and
 * calls initWebView. initWebView sets up the WebView and loads the pay-center page with the id as
 * the uid parameter. Links for WeChat, Alipay, mail and phone go to outside apps; any other link
 * is reloaded in the same view with a fixed Referer header. When the page has history, the back
 * key asks whether payment is complete instead of going back, and onDestroy tears the WebView
 * down.
 */
package com.tellerel.sdk.activites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.HashMap;
import java.util.Map;

//平台币   H5充值
public class PTB_H5Pay_Activity extends Bjkyzh_BaseActivity {
	/**
	 * Set to this in onCreate before any CPResourceUtil lookup, so initViews can only run after
	 * that assignment.
	 */
	PTB_H5Pay_Activity activity;

	private WebView webView;
	/**
	 * First holds the top-up page address; shouldOverrideUrlLoading(WebResourceRequest) overwrites
	 * it with each intercepted link.
	 */
	private String url;
	private ProgressBar progressBar;
	private ImageView backImage;
	private TextView titleText;
	private RelativeLayout titleBackLayout;
	/**
	 * Null when the intent carries no "user_id"; Java string concatenation then puts the text
	 * "null" into the uid parameter.
	 */
	String userId;

	private void initWebView() {


		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 开启js交互
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false); // 不显示webview缩放按钮

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存:

		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许使用js打开窗口

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only http and https download links are passed on, as a VIEW intent for an
				// outside app to handle; any other scheme, or null, is dropped.
				if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

		});

		// The user id is appended unencoded as the value of the uid query parameter.
		url = "https://api.paycenter.example/?ct=coin&ac=pay&uid="+userId;
		webView.loadUrl(url);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides only at exactly 100; for example, 40 keeps it visible and sets it
				// to 40.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});



		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// setMixedContentMode exists only from Lollipop (API 21), so the call is guarded
				// by SDK level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				// 证书错误时不继续加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Writes the field, not a local, so url keeps the last link intercepted here.
				url = request.getUrl().toString();

				if (url == null)
					return false;

				try {
					// These schemes are opened by other apps; returning true stops the WebView
					// from trying to load them. If startActivity throws, for example because no
					// app handles the scheme, the catch returns false and the WebView handles the
					// link itself.
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")
							|| url.startsWith("mailto:")
							|| url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}

				} catch (Exception e) {
					return false;
				}



				// Other links are loaded again by hand so the Referer header can be added; true is
				// returned because the load has already been started.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "https://api.paycenter.example");
				view.loadUrl(url, extraHeaders);
				return true;
			}

			// The String overload is the one older WebView versions call (it is deprecated from
			// API 24). It uses the same rules but works on its parameter and leaves the url field
			// unchanged.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url == null)
					return false;

				try {
					if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:")
							|| url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}

				} catch (Exception e) {
					return false;
				}



				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "https://api.paycenter.example");
				view.loadUrl(url, extraHeaders);
				return true;
			}
		});
	}

	private void initViews() {
		// Views are found by resource name at runtime through CPResourceUtil, not by generated R
		// ids.
		webView = (WebView) findViewById(CPResourceUtil.getId(activity, "my_webView"));
		backImage = (ImageView) findViewById(CPResourceUtil.getId(activity, "title_back"));
		titleText = (TextView) findViewById(CPResourceUtil.getId(activity, "title_text"));
		titleText.setText("平台币充值");
		titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_title_back"));
		progressBar = (ProgressBar) findViewById(CPResourceUtil.getId(activity, "progressBar1"));

		// The whole header area and the back icon both just close the screen.
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Called last because initWebView needs webView and progressBar already bound.
		initWebView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(CPResourceUtil.getLayoutId(activity, "bjkyzh_mypay_h5"));

		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("user_id");
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The view gets an empty page and its history is cleared, then it is detached from its
			// parent and destroyed, and the field is nulled.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();

			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The dialog appears only when the WebView has history; otherwise default back handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否支付完成?");
			// "是" (yes) closes the screen; "否" (no) only dismisses the dialog and keeps the page.
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					PTB_H5Pay_Activity.this.finish();

				}
			});

			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


				}
			});


			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
