/*
 * Shows the cart page in a WebView created in code inside the fragment's container, and keeps the
 * WebView's cookies in step with the app-wide session. The session cookie is written into the
 * cookie store before each in-page navigation and read back after each page finishes, so both
 * sides share one login. Each resource request's host is checked against a word list; a miss
 * blanks that request and posts a message to the main-thread handler, which sends the WebView back
 * to the home page. Page JavaScript can start a share through an injected bridge, and one special
 * URL switches the host pager to its first page. The handler is built in onResume, after
 * onCreateView has already started the first load.
 */
package com.torvero.android.homefragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.ModeType.DIALOG_TYPE;
import com.torvero.android.data.ModeType.PULL_POSITION;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.torvero.android.share.UmengShareTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class WebCartFragment extends Fragment {
	/**
	 * Static, so every instance shares one copy; it is refreshed from the session in onCreate,
	 * synCookies and handler cases 1 and 2.
	 */
	private static String Cookies;
	public static ModeType.QTYPE CurrentQtype;
	private static final String TAG = "WebCartFragment";
	public static ImageView imageThumbnails;
	protected static final String LinearLayout = null;
	private String defaultName = "Cart";
	private String qCate = "";
	/**
	 * Last URL this fragment navigated to; set in onCreateView, shouldOverrideUrlLoading and
	 * reload.
	 */
	private String Url;
	private String userid = "";
	private boolean updateING = false;
	private String fragmentName;
	private PullToRefreshListView listView;
	private String pDir = null;
	private String hDir = null;
	private int theOldestQId = 0;
	private int Id = 0;
	private ToastNotice notice;
	private Context mContext;
	public JSession jsession;
	private Handler mHandler;
	private ListView mListView;
	private TextView editAnswer;
	private RadioGroup radioType;
	private String[] sRadioType = new String[] {};
	/**
	 * Keeps the return-to-index URL from switching the pager more than once; onResume clears it.
	 */
	private boolean isgoingIndex = false;
	private WebView mWebView;
	
	private FrameLayout mWebContainer;						 //传入的Fragement的View容器
	public static String homeUrl = "http://www.shopsite.example/carts.php";
	
	private WebLoadingProgress progressbar; //加载动画

	/**
	 * The name is stored under "Name", which onCreate reads back into fragmentName.
	 */
	public static WebCartFragment newInstance(String name) {
		WebCartFragment newFragment = new WebCartFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Name", name);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments the name is empty, so initQtype leaves qCate untouched.
		fragmentName = args != null ? args.getString("Name") : "";

		mContext = getActivity();
		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId(); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh handler is built on each resume, on the main thread, so its messages run on the
		// UI thread.
		initQtype();
		initHandler();
		isgoingIndex = false;
		MobclickAgent.onPageStart("WebCartFragment");
	}
	
	
	public void initQtype() {
		if (fragmentName != null && fragmentName.length() != 0) {
			// Example: newInstance("Cart") matches defaultName, so qCate becomes empty.
			if (defaultName.equals(fragmentName)) {
				qCate = "";
			}

		}
	}
	  /**
	   * 友盟分享设置
	   * */
	  final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webindex, container, false);
		
		//获取Fragement的容器WebView
		mWebContainer = (FrameLayout) view.findViewById(R.id.web_container);
		// The WebView is built with the activity context from onCreate and added by hand, so
		// clearWebView and onDestroy can detach and destroy it.
		mWebView = new WebView(mContext);
		mWebContainer.addView(mWebView);
		progressbar = (WebLoadingProgress) view.findViewById(R.id.color_progressBar);

		// 设置当前webView的信息
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		// 默认加载的链接
		Url = homeUrl;
		// 同步javascript交互
		mWebView.addJavascriptInterface(new JsObject(), "ssg");
		// 加载页面
		loadWebView(Url);

		return view;
	}

	  // 用于获取分享内容的javascript交互方法
	  class JsObject {
		  
	    // 在js中调用window.ssg.onClickShare(...)，便会触发此方法
	    @JavascriptInterface
	    public void onClickShare(String imageUrl, String title, String id, String seckill) {
	    	// The id and seckill values from the page become query parameters of the shared detail
	    	// link.
	    	String contentUrl = "http://www.shopsite.example/detail.php?id=" + id + "&seckill=" + seckill;
	      Log.i(TAG, "开始分享：" + imageUrl + "-" + title+"-"+contentUrl);     
	     
		    UMImage shareimage = new UMImage(mContext,imageUrl);//网络图片
			// The share content is set here on the calling thread; only opening the panel is moved
			// to the UI thread.
			UmengShareTo.shareTo(title, title+imageUrl, contentUrl, shareimage, mController, mContext);
		    getActivity().runOnUiThread(new Runnable() { // JS 在后台线程调来，分享面板须在主线程打开
		    	public void run() {
		    		mController.openShare(getActivity(), false);
		    	}
		    });
	    }
	  }
	  
	/**
	 * Installs fresh clients on every call, so reload replaces the earlier ones before loading.
	 */
	public void loadWebView(String firstUrl) {
		mWebView.setWebViewClient(new WebViewClient() {

		    @Override
		    @TargetApi(11)
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

				// 请求了白名单以外的主机时，重新加载首页；白名单的词只比主机名，且须从其中一段的开头起
				String host = "." + Uri.parse(url).getHost();
				// Example: an image at img.alicdn.com gives ".img.alicdn.com", which contains
				// ".ali" and passes. A data: URL has no host, so host becomes ".null" and matches
				// nothing, which is why data:image URLs are exempted on their own. While mHandler
				// is still null (before onResume), nothing is blocked.
				if(!host.contains(".altshop") && !host.contains(".shopsite.example") && !host.contains(".kidsmall") &&!host.contains(".ali") &&!host.contains(".tbcdn")
						&& !host.contains(".taobao") && !host.contains(".baidu") && !host.contains(".qq") && !host.contains(".bdimg")
						&& !host.contains(".jiathis") && !host.contains(".gtimg.cn") && !url.startsWith("data:image") && mHandler != null){
					mHandler.sendEmptyMessage(RunnableCode.DNS_JIECHI_ERR);
					// An empty response stands in for the blocked resource, so the page gets no
					// content for it.
					return new WebResourceResponse(null, null, null);
				}


                return super.shouldInterceptRequest(view, url);
            }
		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// 同步cookie
				synCookies(mContext, url);
				Log.i(TAG, "同步cookie："+ url +"---");
				mWebView.loadUrl(url);
				Url = url;								
				// Returning true tells the WebView this method has handled the navigation itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "请求的地址链接：" + url);

				// Casting mContext requires the fragment to be hosted by HomeActivity.
				if(("test::return_index").equals(url) && !isgoingIndex){
					Log.i(TAG,"切换到首页");
					isgoingIndex = true;
					((HomeActivity)mContext).mPager.setCurrentItem(0);
				}
				progressbar.progressStart();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					// A failed load is replaced by a bundled asset page, and the progress bar is
					// stopped so it does not keep running.
					mWebView.loadUrl("file:///android_asset/404.html");

					progressbar.progressEnd();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "页面加载完毕：" + url);
				//截取每次网页加载完毕之后的cookie 进行本地化
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				if (CookieStr != null){
					// Storing the WebView's latest cookie string lets the next synCookies call
					// send it back.
					JSession.getInstance().setCookie(CookieStr);
				}
				super.onPageFinished(view, url);
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){

             @Override
             public void onProgressChanged(WebView view, int progress) {
            	 // The bar ends only when progress reaches 100; onPageStarted starts it again for
            	 // the next page.
            	 if(progress==100){
            		 progressbar .progressEnd();
            	 }
             }
         });
		
		mWebView.loadUrl(firstUrl);
	}

	  public void synCookies(Context context, String url) { 
	        // createInstance must run before CookieSyncManager.getInstance, which would otherwise
	        // throw IllegalStateException.
	        CookieSyncManager.createInstance(context);
	        CookieManager cookieManager = CookieManager.getInstance(); 
	        cookieManager.setAcceptCookie(true);
	        Cookies = JSession.getInstance().getCookie();
	        // The whole session cookie string is set for this one URL.
	        cookieManager.setCookie(url, Cookies);
			    Log.i(TAG, "同步cookie的方法里");		       		    
		    	CookieSyncManager.getInstance().sync();
	}
		  
	// 刷新
	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
			// Resets the tracked URL and sets the session cookie for the home page before
			// loadWebView loads it.
			Url = homeUrl;
			CookieManager.getInstance().setCookie(Url, JSession.getInstance().getCookie());
			loadWebView(Url);
		}
	}

	// 当前页面是否为首页
	public boolean isfirst() {
		String cUrl = null;
		if (mWebView != null) {
			cUrl = mWebView.getUrl();
		}


		// An exact string match: the same page with a query string or a different scheme counts as
		// not the home page.
		return cUrl != null && cUrl.equals(homeUrl);
	}

	private void getCacheList(String cate) {
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				List<Parcelable> msgListData = new ArrayList<Parcelable>();
				// Any message clears the updating flag, whatever its code.
				updateING = false;
				switch (msg.what) {
				case 1:
					Cookies = jsession.getCookie();
					msgListData = lmsg.getParcelableArrayList("msgData");
					List<?> result = (List<?>) msgListData.get(0);
					break;
				case 2:
					Cookies = jsession.getCookie();
					msgListData = lmsg.getParcelableArrayList("msgData");
					break;
				case 77:
					// Decodes sendShowRefreshMsg's encoding: arg1 1 means TOP, any other value
					// BOTTOM.
					PULL_POSITION position = (msg.arg1 == 1) ? PULL_POSITION.TOP : PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;
				case RunnableCode.DNS_JIECHI_ERR:
					if (!isfirst()) { // 首页自己请求的已挡下；再载首页会又请求它，没完没了
						mWebView.loadUrl(homeUrl);
					}
					break;
				case RunnableCode.NETWORK_ERR:
					notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 110:
					// arg2 carries the gravity used both to place the toast and to choose between
					// the newer and older messages.
					if (msg.arg2 == Gravity.TOP) {
						notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
					} else if (msg.arg2 == Gravity.BOTTOM) {
						notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				 default:
					 break;
				}
			}

		};
	}

	protected void updateNewBaike(PULL_POSITION position) {
	}

	private void sendShowRefreshMsg(PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		// Example: PULL_POSITION.TOP is sent as arg1 = 1 and BOTTOM as arg1 = 2, which case 77
		// maps back.
		msg.arg1 = (position == PULL_POSITION.TOP) ? 1 : 2;
		mHandler.sendMessage(msg);
	}

	private void showRefreshDialog(final PULL_POSITION position) {
		DIALOG_TYPE type = null;
		if (position == PULL_POSITION.TOP) {
			// The top position gets a dialog type with a tab bar, any other position one without.
			type = ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR;

		} else {
			type = ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		}

	}

	// 返回上一页
		public void goBack(){
			if(mWebView!=null){
				// Steps back in the WebView's own history, not the fragment back stack.
				mWebView.goBack();
			}
		}
		
		// 移除并销毁WebView
		public void clearWebView() {
			if (mWebContainer != null) {
				// The WebView is detached from its parent before it is destroyed.
				mWebContainer.removeAllViews();
			}
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Ends the analytics page visit that onResume started.
			MobclickAgent.onPageEnd("WebCartFragment");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Same teardown as clearWebView, repeated when the fragment is destroyed.
			if (mWebContainer != null) {
				mWebContainer.removeAllViews();
			}
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
			}
		}
}
