/*
 * Shows a store's web page in a fragment through a WebView built in code, with caching, JavaScript
 * and a share bridge named "ssg" enabled. onCreate reads the cookie, data directories and user id
 * from the shared JSession singleton. onCreateView configures the WebView, attaches the listeners
 * and loads the home page. Cookies move both ways: before an intercepted navigation, the JSession
 * cookie is written into CookieManager, but only for hosts accepted by isSessionHost; after each
 * page finishes, the WebView's cookie for that URL is copied back into JSession. Each resume
 * builds a Handler that turns message codes into toast notices or a reload of the home page.
 */
package com.torvero.android.homefragment;

import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.torvero.android.share.UmengShareTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class WebQiangFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; only initQtype writes it.
	 */
	public static ModeType.QTYPE CurrentQtype;
	private String Url;// 加载地址页面
	public JSession jsession;
	public static ImageView imageThumbnails;
	protected static final String LinearLayout = null;

	private Context mContext;

	private static String Cookies;
	private static final String TAG = "WebQiangFragment";
	private static final String APP_CACHE_DIRNAME = "/webcache"; // WebView缓存文件
	private String fragmentName;// 碎片名称
	/**
	 * Mutable and static; isSessionHost reads its host, and isfirst compares whole strings with
	 * it.
	 */
	public static String homeUrl = "http://www.shop.example/miaosha.php";// 秒抢首页地址路径
	private String defaultName = "Baike";
	private FrameLayout mWebContainer;
	private WebView mWebView;
	private Uri mHome;

	private WebLoadingProgress progressbar;
	private PullToRefreshListView listView;
	private ListView mListView;
	private TextView editAnswer;
	private ToastNotice notice;
	private RadioGroup radioType;
	private Handler mHandler;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private String qCate = "";
	private String userId = "";
	private boolean updateING = false;
	private String pDir = null;// 个人数据目录
	private String hDir = null;// historyData目录
	private int theOldestQId = 0;
	private int Id = 0;
	private String[] sRadioType = new String[0];

	/**
	 * The name is stored under "Name", the key onCreate reads back.
	 */
	public static WebQiangFragment newInstance(String name) {
		WebQiangFragment newFragment = new WebQiangFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Name", name);

		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// With no arguments the name becomes empty, so initQtype returns early.
		fragmentName = (args != null ? args.getString("Name") : "");
		// The activity serves as the context for the WebView and toasts; onPageStarted casts it to
		// HomeActivity.
		mContext = getActivity();
		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userId = jsession.getuserId();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the Handler is replaced each time.
		initQtype();// 初始化问答类型参数
		initHandler();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);// 统计页面
	}

	/**
	 * 初始化问答类型参数CurrentQtype
	 */
	public void initQtype() {
		if (fragmentName == null || fragmentName.length() == 0)
			return;
		// Only the name "Baike" sets the type; any other name leaves the static CurrentQtype as a
		// previous instance set it.
		if (defaultName.equals(fragmentName)) {
			CurrentQtype = ModeType.QTYPE.BAIKE;
			qCate = "";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webindex, container,
				false);

		mHome = Uri.parse(homeUrl);// 秒抢首页地址

		mWebContainer = (FrameLayout) view.findViewById(R.id.web_container);
		// Created in code and added to the container, so onDestroy can detach it from the
		// container before destroying it.
		mWebView = new WebView(mContext);
		mWebContainer.addView(mWebView);
		progressbar = (WebLoadingProgress) view
				.findViewById(R.id.color_progressBar);
		// WebView加载web资源
	
		initWebViewForHTML5Cache(mContext, mWebView);
		// Page scripts reach JsObject as window.ssg, for example ssg.onClickShare(...).
		mWebView.addJavascriptInterface(new JsObject(), "ssg");//和js进行交互

		Url = homeUrl;
		setWebViewListener();// 监听事件
		mWebView.loadUrl(homeUrl);

		return view;
	}

	private void setWebViewListener() {
		mWebView.setWebViewClient(new WebViewClient() {

			// 页面跳转触发事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// 同步注册cookie，再加载
				synCookies(mContext, url);

				// The fragment loads the URL itself after syncing cookies, so the request carries
				// the session; returning true stops the WebView from also handling the URL.
				view.loadUrl(url);
				Url = url;
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with a bundled asset and ends the progress bar here as
				// well.
				mWebView.loadUrl("file:///android_asset/404.html");
				progressbar.progressEnd();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A substring test, so any URL containing the login path, including ones with a
				// query, switches to the "me" tab.
				if (url.contains("www.shop.example/login.php")) {
					Log.i(TAG, "跳转到我--个人中心");
					((HomeActivity) mContext).getNavMe().performClick();
				}
				// An exact match on this special string sends the view back to the home page.
				if ("test::return_index".equals(url)) { // 切换到首页
					Log.i(TAG, "切换到首页");
					view.loadUrl("http://www.shop.example/miaosha.php");
				}
				// 进度条
				progressbar.progressStart();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "页面加载完毕：" + url);
				CookieManager cookieManager = CookieManager.getInstance();
				// Null when no cookie is stored, in which case JSession keeps its previous value.
				String CookieStr = cookieManager.getCookie(url);
				if (CookieStr != null) {
					JSession.getInstance().setCookie(CookieStr);// 更新session到内存
				}

				super.onPageFinished(view, url);
			}

		});

		// 监听加载进度
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only 100 ends the bar; lower values are ignored.
				if (progress == 100) { // 加载完毕
					progressbar.progressEnd();
				}

			}

		});
	}

	/**
	 * 启用HTML5缓存
	 * 
	 * @param context
	 * @param webView
	 */
	private static void initWebViewForHTML5Cache(Context context,
			WebView webView) {

		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(false);// 不显示放大缩小的按钮
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setUseWideViewPort(true);// 支持双击缩放
		settings.setAllowFileAccess(true);// 设置能够解析本地文件

		settings.setSaveFormData(true);
		// 设置js可用
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Cached copies are used even when they have expired, and the network is used only when no
		// copy exists; refresh clears the cache so that it can fetch fresh pages.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
		settings.setDatabaseEnabled(true);// 开启 database storage API 功能
		// The internal files directory with "/webcache" appended; the database and the app cache
		// share this path.
		String cacheDirPath = context.getFilesDir().getAbsolutePath()// 设置缓存路径
				+ APP_CACHE_DIRNAME;
		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);// 设置可以使用 Application Caches 缓存机制
	}

	/**
	 * 同步cookie
	 * 
	 * @param context
	 */
	public void synCookies(Context context, String url) {
		// Cookies are written only for hosts this app accepts.
		if (!isSessionHost(url)) {
			return;
		}
		// createInstance must come before CookieSyncManager.getInstance().sync().
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		Cookies = JSession.getInstance().getCookie();
		cookieManager.setCookie(url, Cookies);// 使用活动持有的Session值，防止重新登录时的session不一致。
		Log.i(TAG, "同步cookie的方法里");
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 判断地址是否属于本站（首页主机或 mall.example 下的主机）
	 */
	private static boolean isSessionHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Lowercases with a fixed locale, so the comparison does not change with the device
		// language.
		host = host.toLowerCase(Locale.US);
		String homeHost = Uri.parse(homeUrl).getHost();
		if (homeHost != null && host.equals(homeHost.toLowerCase(Locale.US))) {
			return true;
		}
		// Example: "shop.mall.example" matches because of the dotted suffix, but "xmall.example"
		// does not.
		return host.equals("mall.example") || host.endsWith(".mall.example");
	}

	/**
	 * WebView强制刷新
	 */
	public void reload() {
		if (mWebView != null) {
			// Resets Url and the cookie for the home URL, yet reloads whatever page is currently
			// shown.
			Url = homeUrl;
			CookieManager.getInstance().setCookie(Url,
					JSession.getInstance().getCookie());
			mWebView.reload();
		}
	}

	/**
	 * 清空WebView的缓存
	 */
	public void refresh() {
		if (mWebView != null) {
			// Passing true also deletes cached files on disk, so the next reload goes to the
			// network under the cache-first mode.
			mWebView.clearCache(true);
			mWebView.reload();
		}
	}

	/**
	 * 本地缓存问答列表
	 */
	public void show() { // 初始化页面
		getCacheList(qCate);
	}

	private void getCacheList(String cate) {
	}

	private void initHandler() {
		// With no Looper argument, the Handler binds to the calling thread, the main thread in
		// onResume.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RunnableCode.NETWORK_ERR: // 无网络
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118:// 登录失败
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 110:// 获取订单信息失败
					// arg2 carries a Gravity constant telling whether newer items (TOP) or older
					// items (BOTTOM) were requested; it is also passed to ToastNotice.
					if (msg.arg2 == Gravity.TOP) // 最新问题
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
					else if (msg.arg2 == Gravity.BOTTOM) // 加载更多
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					notice.Show();
					break;
				// A DNS error reloads the home page.
				case RunnableCode.DNS_JIECHI_ERR:// 显示重新加载网页的地址
					mWebView.loadUrl(homeUrl);
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * 后退按钮事件
	 */
	public void goBack() {
		if(mWebView != null){
			mWebView.goBack();
		}
	}

	/**
	 * 监测当前显示是否为首页
	 */
	public boolean isfirst() {
		String cUrl = null;
		if (mWebView != null) 
			cUrl = mWebView.getUrl();
		if (cUrl != null && cUrl.equals(homeUrl))
			return true;
		else
			return false;
	}

	// 供js调用的分享接口
	@SuppressWarnings("unused")
	class JsObject {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onClickShare(String imageUrl, String title, String id,
				String seckill) {

			// Example: id "12" and seckill "1" give ".../detail.php?id=12&seckill=1&isshared=1".
			String contentUrl = "http://www.shop.example/detail.php?id=" + id
					+ "&seckill=" + seckill + "&isshared=1";
			UMImage shareimage = new UMImage(mContext, imageUrl);
			// The share text is the title with the image URL appended directly after it.
			UmengShareTo.shareTo(title, title + imageUrl, contentUrl,
					shareimage, mController, mContext);
			// JavaScript calls arrive on a background thread, so the share panel is opened on the
			// main thread.
			getActivity().runOnUiThread(new Runnable() { // JS 在后台线程调来，分享面板须在主线程打开
				public void run() {
					mController.openShare(getActivity(), false);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is detached from its container and hidden before destroy() releases it.
		if (mWebContainer != null) {
			mWebContainer.removeAllViews();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
	}

}
