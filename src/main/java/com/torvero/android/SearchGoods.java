/*
 * Shows the shop's keyword search results in a WebView created in code. doSearchQuery takes the
 * query from an ACTION_SEARCH intent. initViews builds the WebView, loads the search URL and
 * attaches clients. These clients copy the JSession cookie into the WebView before each followed
 * link, drive the progress bar, and swap failed loads for a bundled 404 page. Url, keyWords and
 * Cookies are shared by these callbacks and always hold the latest address, query and cookie
 * string.
 */
package com.torvero.android;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torvero.android.data.JSession;
import com.torvero.android.progress.WebLoadingProgress;
import com.umeng.analytics.MobclickAgent;

public class SearchGoods extends ActionBarActivity {

	private WebView mWebView;
	private FrameLayout mWebContainer;
	private Context mContext;
	private String Url,keyWords,Cookies;
	private WebLoadingProgress progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_search);
		mContext = this;

		// Runs before initViews so keyWords is already set when the first search URL is built;
		// mWebView is still null here, so doSearchQuery only stores the query and does not load.
		doSearchQuery(getIntent());
		initViews();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A search intent delivered to the existing activity reloads at once, because mWebView
		// exists by now.
		doSearchQuery(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics agent sees each visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		mWebContainer = (FrameLayout) findViewById(R.id.web_container);
		// The WebView is built with the activity context and added to the container, so there is
		// no web view in the layout itself.
		mWebView = new WebView(mContext);
		mWebContainer.addView(mWebView);
		progressbar = (WebLoadingProgress) findViewById(R.id.color_progressBar);
		WebSettings webSettings = mWebView.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		// Uri.encode percent-escapes the query, for example "red shoes" becomes "red%20shoes" in
		// the keyword parameter.
		Url = "http://shop.example/search.php?keyword=" + Uri.encode(keyWords);
		mWebView.loadUrl(Url);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Returning true tells the WebView the app handled the link; loading it here lets
				// the session cookie be set first and Url track the page now shown.
				synCookies(SearchGoods.this.mContext, url); // 先带上cookie再加载
				mWebView.loadUrl(url);
				Url = url;
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.progressStart();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clears and blanks the view, stops loading and then shows the bundled 404 asset;
				// the progress bar is ended here too.
				view.removeAllViews();
				mWebView.loadUrl("about:blank");
				view.stopLoading();
				mWebView.loadUrl("file:///android_asset/404.html");
				progressbar.progressEnd();
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only a value of exactly 100 ends the bar; smaller progress values are ignored.
				if (progress == 100) {
					progressbar.progressEnd();
				}
			}
		});

	}

	/**
	 * 同步一下cookie
	 */
	public void synCookies(Context context, String url) {
		// createInstance must run before CookieSyncManager.getInstance at the sync call below; the
		// JSession cookie string is set for the given URL and then synced.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true); // 是否要识别Cookie
		Cookies = JSession.getInstance().getCookie();
		cookieManager.setCookie(url, Cookies);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 搜索的目标
	 */
	private void doSearchQuery(Intent intent) {
		if (intent != null) {
			String queryAction = intent.getAction();
			// Only ACTION_SEARCH intents change keyWords; any other intent leaves the previous
			// query and page alone.
			if (Intent.ACTION_SEARCH.equals(queryAction)) {
				keyWords = intent.getStringExtra(SearchManager.QUERY);
				System.out.println("keyword is ---" + keyWords);
				if (mWebView != null) {
					Url = "http://shop.example/search.php?keyword="
							+ Uri.encode(keyWords);
					mWebView.loadUrl(Url);
				}
			}
		}
	}

}
