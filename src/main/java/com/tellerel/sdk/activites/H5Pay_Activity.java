/*
 * Runs the H5 payment page and reports the result through the pay callback held by Bjkyzh_InitSdk.
 * onCreate reads the order fields from the intent and signs them with an MD5 digest. initViews and
 * initWebView then build the payment URL and load it. The page talks back through the JsBridge
 * exposed as "android", which is honoured only while payHostPage is true. The title back area, the
 * back-key dialog and closeActivity pass the stored order id to queryPayResult.
 */
package com.tellerel.sdk.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class H5Pay_Activity extends Activity {

	private WebView webView;

	// 支付参数
	String userId;
	String cpOrderId;
	String appId;
	String serverId;
	String charId;
	String extInfo;
	String money;
	String sign;
	// 签名原文
	String signSource;
	private RelativeLayout titleBackLayout;
	private TextView titleText;
	H5Pay_Activity activity;
	private String currentUrl;
	private String orderId;
	private ProgressBar progressBar;
	// 当前页面是否在支付域名下，只有此时js接口才通知游戏
	private volatile boolean payHostPage = true;

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// 将JavaScript执行设置为有效
		webSettings.setJavaScriptEnabled(true);
		// 设置是否允许访问文件数据
		webSettings.setAllowFileAccess(true);
		// 设置是否支持缩放
		webSettings.setBuiltInZoomControls(false);
		// 不使用缓存,只从网络获取数据
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 添加webview注入接口
		webView.addJavascriptInterface(new JsBridge(activity), "android");

		// 支持通过js打开新的窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only http and https downloads are handed to an outside ACTION_VIEW; any other
				// scheme is ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					// 调用系统浏览器进行下载
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}

			}
		});
		// 设置Web视图
		currentUrl = "https://api.payhost.example/?ct=h5pay&" + "uid="
				+ Uri.encode(userId) + "&appid=" + Uri.encode(appId)
				+ "&cporderid=" + Uri.encode(cpOrderId) + "&serverid="
				+ Uri.encode(serverId) + "&extinfo=" + Uri.encode(extInfo)
				+ "&amount=" + Uri.encode(money) + "&sign=" + sign
				+ "&xiaohao=" + "1" + "&charid=" + Uri.encode(charId);
		webView.loadUrl(currentUrl);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides at 100 and is shown with the current value for every other
				// progress step.
				if (newProgress == 100) {
					// 网页加载完成
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// 加载中
					progressBar.setProgress(newProgress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			// 重写此方法才能够处理在另外一个界面打开的链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// This String overload is the one WebView calls on releases before the
				// WebResourceRequest overload below existed.
				if (url == null)
					return false;

				try {
					// 以下固定写法
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")
							|| url.startsWith("mailto:")
							|| url.startsWith("tel:")
					// 还可以拨号等
					) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));

						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return false;
				}

				// Every other URL is reloaded with a Referer naming the payment host, and
				// returning true drops the original request.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "https://api.payhost.example");

				view.loadUrl(url, extraHeaders);

				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// This is recomputed on every page start by exact host match, so a subdomain or
				// any other host turns the bridge off until the payment host loads again.
				payHostPage = "api.payhost.example".equals(Uri.parse(url).getHost());
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// On any certificate error the load is cancelled. From API 21 on, the WebView is
				// also set to refuse plain-http subresources on later pages.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.getSettings().setMixedContentMode(
							WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				// 当前url
				currentUrl = request.getUrl().toString();

				if (currentUrl == null)
					return false;

				try {
					// 以下固定写法
					if (currentUrl.startsWith("weixin://")
							|| currentUrl.startsWith("alipays://")
							|| currentUrl.startsWith("mailto:")
							|| currentUrl.startsWith("tel:")
					// 还可以拨号等
					) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(currentUrl));

						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return false;
				}

				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "https://api.payhost.example");
				view.loadUrl(currentUrl, extraHeaders);

				return true;
			}

		});

	}

	/**
	 * Returns "" for null or empty input. Otherwise it hashes the platform-default bytes and
	 * appends each digest byte as two lowercase hex digits, giving 32 characters.
	 */
	public static String md5(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					input.getBytes());
			String result = "";
			for (int i = 0; i < digest.length; i++) {
				// The mask turns a signed byte into 0–255, e.g. -1 becomes 255, written "ff"; 10
				// becomes "a", padded below to "0a".
				int j = 0xFF & digest[i];
				input = Integer.toHexString(j);
				if (input.length() == 1) {
					input = "0" + input;
				}
				result += input;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 初始化控件
	private void initViews() {
		webView = (WebView) findViewById(CPResourceUtil.getId(activity,
				"my_webView"));

		titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(
				activity, "rl_title_back"));
		titleText = (TextView) findViewById(CPResourceUtil.getId(activity,
				"title_text"));
		titleText.setText("充值中心");
		progressBar = (ProgressBar) findViewById(CPResourceUtil.getId(activity,
				"progressBar1"));
		// 返回按钮
		titleBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the page has reported an order id, the result is queried; otherwise leaving
				// counts as a cancel.
				if (orderId != null) {
					queryPayResult(orderId);
				} else {
					Bjkyzh_InitSdk.getInstance().getmPayCallBack()
							.payCancel("取消支付");
				}
				finish();
			}
		});
		initWebView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// This must come before setContentView; requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(CPResourceUtil.getLayoutId(activity, "bjkyzh_mypay_h5"));
		Intent intent = this.getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("user_id");
			cpOrderId = intent.getStringExtra("cporderid");
			appId = intent.getStringExtra("appid");
			serverId = intent.getStringExtra("serverid");
			charId = intent.getStringExtra("charid");
			extInfo = intent.getStringExtra("extinfo");
			money = intent.getStringExtra("money");
		}
		try {
			signSource = userId + appId + serverId + money;
			sign = md5(signSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化控件
		initViews();
	}

	/**
	 * The page calls these methods on a WebView background thread, not the UI thread.
	 */
	public class JsBridge {
		Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		// html调用，关闭Activity。
		@JavascriptInterface
		public void closeActivity() {
			if (!payHostPage)
				return;
			// The stored orderId is passed as is, even if the page never supplied one through
			// getOlder_id.
			queryPayResult(orderId);
			finish();
		}

		// html调用，支付未开通时关闭Activity。
		@JavascriptInterface
		public void finshActivy() {
			if (!payHostPage)
				return;
			// The toast is posted to the UI thread because this method runs on the bridge thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShort(context, "支付未开通！");
				}
			});
			Bjkyzh_InitSdk.getInstance().getmPayCallBack()
					.payNotConfigured("未开通支付");
			finish();

		}

		/**
		 * 获取订单号
		 */
		@JavascriptInterface
		public void getOlder_id(String orderId) {
			if (!payHostPage)
				return;
			// Qualified with the outer class because the parameter shadows the activity's orderId
			// field.
			H5Pay_Activity.this.orderId = orderId;
		}
		
		
	}

	/**
	 * Posts the order id as "oid" and ignores network errors. The response code picks the
	 * callback: "1" gives paySuccess, "2" gives payError and "3" gives payNoOldId, each with the
	 * message field. Any other code reports nothing.
	 */
	public void queryPayResult(String orderId) {
		OkHttpUtils
				.post()
				.url("https://api.payhost.example/?ct=h5pay&ac=sdk_pay&")
				.addParams("oid", orderId)
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onError(Call call, Exception e,
									int id) {
							}

							@Override
							public void onResponse(String response, int id) {
								Map map = JsonUtil
										.parseJsonObject(response);
								String code = (String) map.get("code");
								if (code.equals("1")) {
									// 支付成功

									String ch = (String) map.get("message");
									Bjkyzh_InitSdk.getInstance()
											.getmPayCallBack()
											.paySuccess(ch);

								} else if (code.equals("2")) {
									// 支付失败
									String ch = (String) map.get("message");
									Bjkyzh_InitSdk.getInstance()
											.getmPayCallBack()
											.payError(ch);
								} else if (code.equals("3")) {
									// 无订单
									String ch = (String) map.get("message");
									Bjkyzh_InitSdk.getInstance()
											.getmPayCallBack()
											.payNoOldId(ch);
								}
							}
						});
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The page is blanked and its history cleared, then the WebView is detached from its
			// parent before destroy, which expects a view no longer in the hierarchy.
			webView.loadDataWithBaseURL(null, "",
					"text/html", "utf-8", null);

			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();

			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When the WebView has history, back asks whether payment is finished. "是" queries the
		// result or reports a cancel and closes; "否" just dismisses the dialog. The key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("是否支付完成?");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (orderId != null) {
									queryPayResult(orderId);
								} else {
									Bjkyzh_InitSdk.getInstance()
											.getmPayCallBack()
											.payCancel("取消支付");
								}
								finish();

							}
						});

				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				builder.show();
			} else {
				// With no history, the title back listener is reused, so both ways out report the
				// same way.
				titleBackLayout.performClick();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
		
	}

}
