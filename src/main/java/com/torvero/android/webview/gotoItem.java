/*
 * Hosts a WebView that shows a product page opened from chat, all set up in onCreate: the "url"
 * extra gets a from=chat parameter, is loaded, and is kept in oUrl. The page controls the activity
 * in two ways: by navigating to sentinel URLs, which onPageStarted catches, or by calling the
 * JsObject bridge to share or close. Closing goes through closeSelf, which posts a stop-loading
 * message to mHandler and then finishes. isgoingIndex stops a sentinel from acting twice until
 * onResume clears it. The back key walks WebView history until the first page or the buy-now
 * confirm page is reached.
 */
package com.torvero.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ShowDialog;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.share.UmengShareTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 点击聊天界面的商品跳入的webview
 * 
 */
public class gotoItem extends Activity {
	private static final String TAG = "gotoItem";
	private String Url;
	private JSession jsession;
	private Context mContext;
	/**
	 * Replaced by the handler built in initHandler, which is the one that handles the stop-loading
	 * message.
	 */
	private Handler mHandler = new Handler();
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	private ShowDialog sdialog;

	private int dWidth;
	/**
	 * Set by the first sentinel URL that is caught, so a repeated sentinel does not finish or
	 * start HomeActivity again.
	 */
	private boolean isgoingIndex;
	private long oldpressTime;
	/**
	 * Holds the first loaded URL, with the parameter appended, so onKeyDown can tell when history
	 * is back at the start.
	 */
	private String oUrl;

	private RelativeLayout r;
	private FrameLayout mWebContainer;
	private WebView mWebView;
	private String blogdomain;

	private WebLoadingProgress progressbar;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		jsession = (JSession) getApplicationContext();
		mContext = this;

		setContentView(R.layout.activity_goitem);

		mWebContainer = (FrameLayout) findViewById(R.id.web_container);

		// The WebView is built in code and added to the container, not inflated from the layout.
		mWebView = new WebView(mContext);
		mWebContainer.addView(mWebView);

		progressbar = (WebLoadingProgress) findViewById(R.id.color_progressBar);

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setBuiltInZoomControls(true);

		webSettings.setSupportZoom(true);

		webSettings.setJavaScriptEnabled(true);
		// 使当前页面的内容适合webview大小以方便缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		Url = getIntent().getStringExtra("url");
		Log.i(TAG, "地址：" + Url);

		// Assumes the extra already has a query string, e.g. "...?id=5" becomes
		// "...?id=5&from=chat"; a missing extra yields "null&from=chat", so Url is non-null from
		// here on.
		Url += "&from=chat";

		// Page JavaScript reaches the JsObject methods under the name "ssg".
		mWebView.addJavascriptInterface(new JsObject(), "ssg");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, and returning true tells WebView the
				// navigation is handled here.
				mWebView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				Log.i(TAG, "页面加载开始：" + url);
				// These URLs are not real pages but signals from the web page: one closes back to
				// chat, the other goes to the home screen.
				if ("test::close_goodsItemView".equals(url) && !isgoingIndex) {
					Log.i(TAG, "回到客服聊天界面");
					isgoingIndex = true;
					// Hiding the view keeps the sentinel load from showing while the activity
					// finishes.
					mWebView.setVisibility(View.INVISIBLE);
					((gotoItem) mContext).finish();					
				} else if ("test::return_index".equals(url) && !isgoingIndex) {
					Log.i(TAG, "回到主页");
					isgoingIndex = true;
					Intent intent = new Intent(mContext, HomeActivity.class);					
					startActivity(intent);
					mWebView.setVisibility(View.INVISIBLE);
					((gotoItem) mContext).finish();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "页面加载完毕：" + url);
			}
			
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// WebView reports 0 to 100, scaled by 100 here, e.g. 45 becomes 4500; the bar is
				// hidden again once 100 is reached.
				progressbar.setProgress(progress * 100);
				progressbar.setVisibility(View.VISIBLE);
				if (progress == 100) {
					progressbar.setVisibility(View.GONE);
				}

			}
		});

		mWebView.loadUrl(Url);
		oUrl = Url; // getUrl() 在页面开始加载前还是 null

		showRefreshDialog();

		// Must run before any closeSelf call, since closeSelf posts to the handler this creates.
		initHandler();
		initTitleBar(); // 初始化Titlebar信息

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen lets sentinel URLs act again.
		isgoingIndex = false;
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "我被回调了");

		// Forwards SSO login results from the share flow to the handler registered for this
		// requestCode; null means the result is unrelated.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				msg.getData();
				switch (msg.what) {
				case RunnableCode.STOP_LOADING_WEBVIEW: // 停止加载网页
					if (mWebView != null) {
						mWebView.stopLoading();
					}
					break;
				}

			}
		};
	}

	private void showRefreshDialog() {
		sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.REFRESH_TOP, ModeType.OPTION_TYPE.REFRESH_Q);
		sdialog.show();
	}

	private void initTitleBar() {

	}

	private void goBack() {
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.OURZONE, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT);
		g.go();

	}

	private void closeSelf() {
		if (mHandler != null) {
			// stopLoading runs later on the main thread, after finish has been requested.
			mHandler.sendEmptyMessage(RunnableCode.STOP_LOADING_WEBVIEW);
		}
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press is handled; auto-repeat events from a held key fall through to
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && Url != null) {
			String currentUrl = mWebView.getUrl();
			// With no page yet or on the buy-now confirm page, back leaves the activity instead of
			// going through history.
			if (currentUrl == null || currentUrl.contains("confirmorder.php?c=buynow")) { // 页面还没开始加载时直接离开
				return super.onKeyDown(keyCode, event);
			} else if (currentUrl.equals(oUrl)) {
				return super.onKeyDown(keyCode, event);
			} else {
				// Consumes the key so the activity stays open while the WebView steps back one
				// page.
				mWebView.goBack();
				return true;
			}

		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	class JsObject {
		// 分享商品接口
		@JavascriptInterface
		public void onClickShare(final String iconUrl, String title, String id, String seckill) {
			// e.g. id "7" and seckill "0" give a link ending "?id=7&seckill=0".
			String url = "http://shop.example/detail.php?id=" + id + "&seckill=" + seckill;
			final UMImage shareimage = new UMImage(mContext,iconUrl);
			UmengShareTo.shareTo(title, title + iconUrl, url, shareimage, mController, mContext);
			// The share content is set on mController above; only opening the panel needs the UI
			// thread.
			runOnUiThread(new Runnable() { // JS 在后台线程调来，分享面板须在主线程打开
				public void run() {
					mController.openShare((Activity) mContext, false);
				}
			});
		}

		// 关闭当前页面
		@JavascriptInterface
		public void onClickReturnDialog() {
			// Posts closeSelf through a Handler rather than calling it within the bridge call.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					closeSelf();
				}

			});
		}

		// 关闭当前页面
		@JavascriptInterface
		public void onClickBackToDialog() {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					closeSelf();
				}

			});
		}
	}

	
	@Override
	protected void onDestroy() {
		// Ends the whole process when this activity is destroyed, so the lines after this never
		// run.
		System.exit(0); // 直接退出进程
		
		super.onDestroy();
	}

}
