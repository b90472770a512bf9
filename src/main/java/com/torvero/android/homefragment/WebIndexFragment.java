/*
 * Hosts a web page in a WebView built in code and connects it to the native app. onCreateView
 * configures caching and JavaScript, registers the JsObject bridge and loads homeUrl. The
 * WebViewClient from setWebViewListener copies the session cookie into the WebView before each
 * in-page navigation and saves it back into JSession after each page finishes, so both sides share
 * one cookie string. Requests for hosts outside a fixed list get an empty response and are
 * reported to the Handler built in onResume, which sends the view back to homeUrl.
 */
package com.torvero.android.homefragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.webkit.WebResourceRequest;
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
import com.torvero.android.data.PhotoItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.image.LookPhotoInAlbumDialog;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.torvero.android.share.UmengShareTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.Timer;
import java.util.TimerTask;

public class WebIndexFragment extends Fragment {
	
	private static final String TAG = "IndexFragment";
	private String defaultName = "Index";
	private String fragmentName;
	private String qCate = "";
	private Context mContext;
	private String userid = "";
	private Uri mHome;
	
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * Last URL this class asked the WebView to load; goIndex and goBack leave it unchanged.
	 */
	private String Url;
	private TimerTask task;
	private boolean updateING = false;
	
	private Handler mHandler;
	protected static final String LinearLayout = null;
	
	private PullToRefreshListView listView;
	private TextView editAnswer;
	private RadioGroup radioType;
	private FrameLayout mWebContainer;
	private ListView mListView;
	public JSession jsession;
	private ToastNotice notice;
	// WebView缓存所在的子目录
	private static final String APP_CACHE_DIRNAME = "/webcache"; 
	
	/**
	 * Static, so every instance shares it; synCookies refreshes it from JSession before each use.
	 */
	private static String Cookies;
	
	private String pDir = null;
	private String hDir = null;
	
	private int theOldestQId = 0;
	private int Id = 0;
	//页面的分为的模块
	private String[] sRadioType = new String[] {};

	private Timer timer = new Timer();
	public static ModeType.QTYPE CurrentQtype;
	
	public static String homeUrl = "http://tzm.shop-one.example/";
	private WebLoadingProgress progressbar;
	private WebView mWebView;
	/**
	 * Only ends the progress bar; onPageStarted starts it again for each page.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
	    @Override
	    public void onProgressChanged(WebView view, int progress) {
	        if (progress == 100) {
	        	progressbar.progressEnd();
	        }
	    }
	};
	
	/**
	 * The name is read back in onCreate; passing "Index" makes initQtype reset qCate.
	 */
	public static WebIndexFragment newInstance(String name) {
		WebIndexFragment newFragment = new WebIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Name", name);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments the name becomes empty, and initQtype then returns early.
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
		// Runs on every resume, so mHandler is replaced each time; before the first resume it is
		// null and blocked requests go unreported.
		initQtype();
		initHandler();
		MobclickAgent.onPageStart(TAG); //统计页面
		
	}
	
	public void initQtype(){
		if(fragmentName==null){
			return ;
		}
		if(fragmentName.length()==0){
			return ;
		}
		// Any other non-empty name leaves qCate unchanged.
		if(defaultName.equals(fragmentName)){
			qCate = "";
		}
	}

	/**
	 * 此方法用于开启HTML5的缓存设置，此处我只针对离线缓存做一个简单实现
	 * @param webView
	 */
	private static void initWebViewForHTML5Cache(Context context,
			WebView webView) {
		 WebSettings settings = webView.getSettings();  
		 settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
         // User settings  
         settings.setSupportZoom(true); // 支持缩放
         settings.setBuiltInZoomControls(false); // 不启用内置缩放装置  
         settings.setLoadWithOverviewMode(true); //自适应屏幕  
         settings.setUseWideViewPort(true);  
		 settings.setAllowFileAccess(true);  
		 settings.setSaveFormData(true);  

		 settings.setJavaScriptEnabled(true);//执行JS 

		 settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
		 // Cached copies are used even when expired and the network is tried only on a miss, so
		 // stale pages persist until refresh() clears the cache.
		 settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		 // 开启DOM storage API 功能  
		 settings.setDomStorageEnabled(true);  
		 // 开启database storage API功能  
		 settings.setDatabaseEnabled(true);  
         // Database and application caches share one folder under the app's private files
         // directory, for example files/webcache.
         String cacheDirPath = context.getFilesDir().getAbsolutePath()+APP_CACHE_DIRNAME;
         settings.setDatabasePath(cacheDirPath); //设置数据库缓存路径 
         settings.setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录 
         settings.setAppCacheEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webindex,container, false);
		mWebContainer = (FrameLayout) rootView.findViewById(R.id.web_container); 
		// Created in code with the activity context so clearWebView and onDestroy can detach and
		// destroy it.
		mWebView = new WebView(mContext);
	    mWebContainer.addView(mWebView); 
	    mHome = Uri.parse(homeUrl);
	    progressbar = (WebLoadingProgress)rootView.findViewById(R.id.color_progressBar);
	    // Settings, the bridge and the listeners are all set before the first loadUrl so the first
	    // page already gets them.
	    initWebViewForHTML5Cache(mContext, mWebView);
	    // Page scripts reach JsObject's annotated methods through the global name "ssg".
	    mWebView.addJavascriptInterface(new JsObject(),"ssg");
	    setWebViewListener();
	    Url = homeUrl;
	    mWebView.loadUrl(homeUrl);
		return rootView;
	}

	private void setWebViewListener() {
		mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(11)
			public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
		    	WebResourceResponse webResourceResponse = null;
		    	String host = "."+Uri.parse(url).getHost(); // 白名单的词只比主机名，且须从其中一段的开头起
		    	// Example: host "img.shop-one.example" becomes ".img.shop-one.example" and
		    	// matches, while a URL that only carries a listed word in its path or query does
		    	// not. Inline data images are let through by URL prefix.
		    	if(!host.contains(".shop-one.example")
		    			&&!host.contains(".shop-two")
		    			&&!host.contains(".shop-three.example")
		    			&&!host.contains(".ali")
		    			&&!host.contains(".tbcdn")
		    			&&!host.contains(".taobao")
		    			&&!host.contains(".baidu")
		    			&&!host.contains(".qq")
			    		&&!host.contains(".bdimg")
		    			&&!host.contains(".gtimg.cn")
		    			&&!host.contains(".jiathis")
		    			&&!url.startsWith("data:image")){
		    		if(mHandler!=null){
		    			// This runs off the UI thread, so it reports through the Handler rather
		    			// than touching the WebView directly.
		    			mHandler.sendEmptyMessage(RunnableCode.DNS_JIECHI_ERR);
		    		}
					// A response with no data stands in for the real resource, so the request is
					// never sent.
					webResourceResponse = new WebResourceResponse(null, null, null);
		    	}else{
		    		webResourceResponse=super.shouldInterceptRequest(view, url);
		    	}
		    	return webResourceResponse;

		    }
			
            @TargetApi(21)
	    	public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest webResourceRequest) {
    			WebResourceResponse webResourceResponse = null;
		    	String url = webResourceRequest.getUrl().toString();
    			// This overload matches the three fragments anywhere in the full URL, not just the
    			// host.
    			if(url.contains("114.cn")||url.contains("118.cn")
    					||url.contains("wo.com.cn")){
    				if(mHandler!=null){
    	    			mHandler.sendEmptyMessage(RunnableCode.DNS_JIECHI_ERR);
    	    		}
    				webResourceResponse = new WebResourceResponse(null, null, null);
    			}else{
    				webResourceResponse=super.shouldInterceptRequest(view, webResourceRequest);
    			}
    			return webResourceResponse;
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// The cookie from JSession is pushed into the WebView before the load so the next
				// request carries it.
				synCookies(mContext, url);
				Url = url;
				view.loadUrl(url);
				// Returning true marks the navigation as handled here, after the URL has been
				// loaded into the same view.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "加载开始后的："+url);
				// Needs the host activity to be HomeActivity; otherwise the cast fails.
				if (url.contains("tzm.shop-one.example/login.php")) {
					Log.i(TAG, "跳转到我--个人中心");
					((HomeActivity)mContext).getNavMe().performClick();
					
				}
				// This custom scheme is a signal from the page rather than a real address. It
				// clicks the call tab and then the home tab.
				if("test::return_index".equals(url)){
					Log.i(TAG, "切换到首页");
					((HomeActivity)mContext).getNavCall().performClick();
					((HomeActivity)mContext).getNavHome().performClick();
				}
				
				progressbar.progressStart();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookiemanger = CookieManager.getInstance();
				//获取到针对Url的Cookie
				String CookieStr = cookiemanger.getCookie(url);
				//保存读取到的cookie
				if(CookieStr!=null){
					// Stored so synCookies can send it back on the next navigation; a null read
					// keeps the previous value.
					JSession.getInstance().setCookie(CookieStr);
				}
				super.onPageFinished(view, url);
			}
			//网页加载失败的时候回调
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with a bundled error page and stops the progress bar.
				view.loadUrl("file:///android_asset/404.html");
				progressbar.progressEnd();
			}
		});

		mWebView.setWebChromeClient(m_chromeClient);
	}
	
	
    /**
	 * 将读取到的cookie设置到WebView
	 * @param context
	 * @param url
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);  
		CookieManager cookieManager = CookieManager.getInstance();  
		cookieManager.setAcceptCookie(true);
		//读取本地cookie
	    Cookies = (JSession.getInstance()).getCookie();
	    // The domain attribute makes the cookie apply to that domain and its subdomains, not just
	    // the exact host of url.
	    cookieManager.setCookie(url,Cookies+";domain =.shop-one.example");//指定要修改的cookies   
	    CookieSyncManager.getInstance().sync(); 
	}
	
	
	public void goIndex() {
		if (mWebView != null) {
			// Unlike goHome, this does not update Url and does nothing before onCreateView.
			mWebView.loadUrl(homeUrl);
		}
	}
	
	public void reload() {
		if(mWebView!=null){
			mWebView.reload();
		}
	}
	
	public void loadUrl(String url){
		Url = url;
		if(mWebView!=null)
		mWebView.loadUrl(Url);
	}
	
	public void refresh(){
		if(mWebView!=null){
			// true also deletes disk files, so the reload fetches from the network despite
			// LOAD_CACHE_ELSE_NETWORK.
			mWebView.clearCache(true);
			mWebView.reload();
		}
	}
	
	public boolean isfirst(){
		String cUrl = null;
		if(mWebView!=null){
			cUrl = mWebView.getUrl();
		}
		// This needs an exact string match; for example, homeUrl with a query string added returns
		// false. It also returns false when there is no WebView.
		if(cUrl!=null && cUrl.equals(homeUrl)){
			return true;
		}else{
			return false;
		}
	}
	
	public void goHome(){
		Url = homeUrl;
        mWebView.loadUrl(Url);
	}
	
	
	public void show() {
		getCacheList(qCate);
	}

	private void getCacheList(String cate) {

	}
	
	private void initHandler(){
		// Built on the main thread in onResume, so handleMessage can touch the WebView and show
		// notices.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 110:{
					// The notice type depends on whether arg2 is TOP (no newer items) or BOTTOM
					// (no older items).
					if(msg.arg2==Gravity.TOP){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
					}else if(msg.arg2==Gravity.BOTTOM){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
				}
				break;
				case 118:{
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
				}
				break;
				case RunnableCode.NETWORK_ERR:{
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
				}
				break;
				case RunnableCode.DNS_JIECHI_ERR:{
					if(!isfirst()){ // 首页自己请求的已挡下；再载首页会又请求它，没完没了
						mWebView.loadUrl(homeUrl);
					}
				}
				break;
				}
			}
			
		};
	}
	
	public void goBack() {
		if(mWebView != null){
			mWebView.goBack();
			Log.i(TAG, "我后退了");
		}
	}
	
	public void clearWebView(){
		if(mWebContainer!=null){
			// The WebView is detached from its parent before destroy, and the same steps repeat in
			// onDestroy.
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
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mWebContainer!=null){
			mWebContainer.removeAllViews();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
	}
	
	
	class JsObject {
    	@JavascriptInterface
		public void onClickShare(String imageUrl,String title,String id,String seckill) {
    		// The shared link is built from id and seckill with isshared=1, and the share text is
    		// the title followed by imageUrl.
    		String contentUrl = "http://tzm.shop-one.example/detail.php?id="+id+"&seckill="+seckill+"&isshared=1";
    		Log.i(TAG, "开始分享：-"+title+"-"+contentUrl);
    		UMImage shareimage = new UMImage(mContext, imageUrl);
            UmengShareTo.shareTo(title, title+imageUrl, contentUrl, shareimage, mController, mContext);
            getActivity().runOnUiThread(new Runnable() { // JS 在后台线程调来，分享面板须在主线程打开
                public void run() {
                    mController.openShare(WebIndexFragment.this.getActivity(), false);
                }
            });
		}
		@JavascriptInterface
		public void clickOnLockPhoto(final String url) {
			// The viewer reads the photo from the session's album temp list and the bundle: from
			// 1, position 0, and the URL.
			Handler handler=new Handler();
		    handler.post(new Runnable() {
		        public void run() {
					Intent intent = new Intent();
					intent.setClass(mContext, LookPhotoInAlbumDialog.class);
					Bundle b = new Bundle();
					PhotoItem pi = new PhotoItem(0, url);
					jsession.getAlbumTemp().add(pi);
					b.putInt("from", 1);
					b.putInt("position", 0);
					b.putString("url", url);
					intent.putExtra("info", b);
					startActivity(intent);
		        }
		    });
			
		}
		
	}
	
}
