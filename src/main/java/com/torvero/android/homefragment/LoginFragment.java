/*
 * Hosts a web login page in a WebView and keeps its cookies and the signed-in user's details in
 * step with the shared JSession. onCreateView builds the WebView and loads a home URL. Its
 * WebViewClient copies the JSession cookie onto each URL before loading, reads the WebView cookie
 * back into JSession when a page finishes, and empties any resource whose host is not on a fixed
 * list. Page script reaches the app through the JsObject bridge named ssg, which can read a user
 * name from the page source, log out, or open the photo picker. The Handler built in onResume
 * reacts to posted codes, and on a successful login it writes the user into the database and
 * JSession.
 */
package com.torvero.android.homefragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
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
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ShowDialog;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.data.UserItem;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.image.ImageLoader;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.pulltorefresh.PullToRefreshBase;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends Fragment {

	protected static final String LinearLayout = null;
	
	private static final String TAG = "LoginFragment";

	private int blogId;
	private ListView mListView;
	private String fragmentName;

	private ToastNotice notice;

	private Handler mHandler;

	private JDialog dialog;

	public static ImageView imageThumbnails;

	private Context mContext;

	private RadioGroup radioType;

	private TextView editAnswer;

	private ListContactItemAdapter mListContactItemAdapter;

	/**
	 * Static, so the last cookie string read from JSession is shared by every LoginFragment
	 * instance; synCookies and the handler overwrite it.
	 */
	private static String Cookies;

	public JSession jsession;

	private String defaultName = "Contact";

	private String ta_Head = null;

	private ShowDialog sdialog;

	private String ta_tel = null;

	private String ta_id;

	private String utelno;

	private String upassword;

	private int ta_status = 0;

	private int blog_status = 0;

	private String userHead;

	private String userName = null;

	private String user_id;
	
	private String user_email = null;

	private String ta_email = null;
	private int user_gender;

	private PullToRefreshListView listView;

	private int Oil = 0;

	private int Deposit = 0;

	private int userStatus;

	private String ta_name = null;
	/**
	 * Makes repeated test::return_index starts switch the pager only once; onResume sets it back
	 * to false.
	 */
	private boolean isgoingIndex=false;

	private ImageLoader mImageLoader;

	/**
	 * Stores the name under the "Name" key that onCreate reads back; a fragment created without
	 * this factory gets an empty name.
	 */
	public static LoginFragment newInstance(String name) {
		LoginFragment newFragment = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Name", name);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public WebView getWebView() {
		return mWebView;
	}

	private WebView mWebView;

	private WebLoadingProgress progressbar;

	private String Url;

	private FrameLayout mWebContainer;

	private String homeUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		fragmentName = args != null ? args.getString("Name") : "";
		// mContext must be set here, because initWebView, called later from onCreateView, builds
		// the WebView with it.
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
		// A new Handler is built on each resume, on the main thread, so posted codes are handled
		// there; until the first resume mHandler is null.
		initHandler();
		isgoingIndex=false;
		MobclickAgent.onPageStart("LoginFragment");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		initWebView(view);
		return view;
	}


	
	public void initWebView(View view) {
		mWebContainer = (FrameLayout) view.findViewById(R.id.web_container);
		// The WebView is created in code and added to the web_container frame, not inflated from
		// the layout.
		mWebView = new WebView(mContext);
		mWebContainer.addView(mWebView);
		progressbar = (WebLoadingProgress) view
				.findViewById(R.id.color_progressBar);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true); 
		 webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		// Page script and the script injected in onPageFinished both reach JsObject as window.ssg,
		// which only works because JavaScript is enabled above.
		mWebView.addJavascriptInterface(new JsObject(), "ssg");
		Url = "http://tzm.memoapp.example/i/index.php?r="
				+ JSession.getInstance().getRamdomNum();
		// homeUrl keeps the random r value chosen once here, so isfirst and the LOGOUT and
		// DNS_JIECHI_ERR reloads compare against this exact string.
		homeUrl = Url;
		loadWebView(Url);
	}

	public void loadWebView(final String firsturl) { // init url

		// Each call installs a fresh client; reload calls this method again.
		mWebView.setWebViewClient(new WebViewClient() {

			// 监听拦截资源
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse response;
				String host = "." + Uri.parse(url).getHost(); // 白名单的词只比主机名，且须从其中一段的开头起
				if (host.contains(".quickshop") || host.contains(".memoapp.example")
						|| host.contains(".kidswear") || host.contains(".ali")
						|| host.contains(".tbcdn") || host.contains(".taobao")
						|| host.contains(".baidu.com") || host.contains(".qq.com")
						|| host.contains(".bdimg") || host.contains(".gtimg.cn")
						|| host.contains(".jiathis")|| url.startsWith("data:image")|| host.contains(".qzone")) {
					// Handing the request to the superclass lets the WebView fetch it normally.
					response = super.shouldInterceptRequest(view, url);
				} else {
					// This runs on a WebView worker thread; the message is handled on the main
					// thread that built mHandler.
					if(mHandler!=null){
						mHandler.sendEmptyMessage(RunnableCode.DNS_JIECHI_ERR);
					}
					// Answers with no MIME type, encoding or data, so nothing from that host
					// reaches the page.
					response = new WebResourceResponse(null, null, null);
				}
				return response;
			}


			// Before the WebView follows a link, pushes the JSession cookie onto the target and
			// records it in Url; returning the superclass result lets the WebView load it itself.
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				synCookies(mContext, url);
				Log.i(TAG, "同步cookie，携带cookie上网：" + url + "---");
				Url = url;
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 监听页面加载
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The page asks to return to the first pager tab by navigating to this pseudo URL;
				// the progress bar still starts as for any page.
				if ("test::return_index".equals(url)) {
					if(!isgoingIndex){
						Log.i(TAG, "切换到首页");
						isgoingIndex=true;
						((HomeActivity) mContext).mPager.setCurrentItem(0);
					}
				}
				progressbar.progressStart();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Swaps the failed page for the bundled 404 asset and stops the progress bar.
				mWebView.loadUrl("file:///android_asset/404.html");
				progressbar.progressEnd();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				// Copies back any cookie the page set so later synCookies calls and the login
				// handler reuse it; a null result keeps the previous JSession cookie.
				String CookieStr = cookieManager.getCookie(url);
				if (CookieStr != null) {
					JSession.getInstance().setCookie(CookieStr);
				}
				// Injects script that sends the whole html source, wrapped in head tags, to
				// JsObject.showSource.
				view.loadUrl("javascript:window.ssg.showSource"
						+ "('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				Log.i(TAG, "页面加载完成：" + url);
				super.onPageFinished(view, url);
			}
		});

		// The host activity must be a HomeActivity or this cast throws.
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setFileUpload();
		mWebView.loadUrl(firsturl); // 加载url
	}

	public WebLoadingProgress getProgressBar() {
		return progressbar;
	}

	private String qCate = "";

	public void show() {
		getCacheList(qCate);
	}

	private String userid = "";

	public void clearCache() {
		System.out.println("clear--------Cache");
	}

	private void getCacheList(String cate) {

	}

	private boolean updateING = false;

	private void initHandler() {

		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				ArrayList<UserItem> Shops = new ArrayList<UserItem>(); // 获取数据
				// Every message, whatever its code, first clears updateING and closes any open
				// dialog.
				LoginFragment.this.updateING = false;
				if (LoginFragment.this.dialog != null) {
					LoginFragment.this.dialog.dismiss();
				}

				switch (msg.what) {
				case 77:
					// Example: sendShowRefreshMsg(TOP) posts arg1 1, mapped back to TOP here; arg1
					// 2 becomes BOTTOM.
					ModeType.PULL_POSITION position = msg.arg1 == 1 ? ModeType.PULL_POSITION.TOP
							: ModeType.PULL_POSITION.BOTTOM;
					LoginFragment.this.showRefreshDialog(position);
					break;
				case RunnableCode.NETWORK_ERR:
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 2:
					LoginFragment.Cookies = jsession.getCookie();
					Shops = lmsg.getParcelableArrayList("msgData");
					break;


				case 4:
					new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.USERPASSWORD_ERROR).Show();
					break;
				case 110:
					if (msg.arg2 == Gravity.TOP) {
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
					} else if (msg.arg2 == Gravity.BOTTOM) {
						notice = new ToastNotice(mContext, msg.arg2,
								ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
					}
					notice.Show();
					break;
				case 111111:
					// Reads the user and ta_ fields from the message bundle, then writes two rows
					// through DatabaseHelper: first the ta_ row, then the user row carrying the
					// cookie.
					new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_SUCCESS)
							.Show();
					Cookies = jsession.getCookie();
					user_id = lmsg.getString("user_id");
					user_email = lmsg.getString("user_email");
					user_gender = lmsg.getInt("gender");
					userHead = lmsg.getString("userHead");
					ta_Head = lmsg.getString("ta_Head");
					userName = lmsg.getString("user_name");
					ta_id = lmsg.getString("ta_id");
					ta_email = lmsg.getString("ta_email");
					blogId = lmsg.getInt("blogId");
					ta_name = lmsg.getString("ta_name");
					ta_tel = lmsg.getString("ta_tel");
					Oil = lmsg.getInt("Oil");
					Deposit = lmsg.getInt("Deposit");
					userStatus = lmsg.getInt("Status");

					DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
					ArrayList<UserItem> userList = new ArrayList<UserItem>();
					db.insertUserInfo(ta_id, ta_name == null ? "" : ta_name,
							ta_tel, "", 1, "", "", ta_Head == null ? ""
									: ta_Head, "", 0, blogId, 0, 0, "", 0, "",
							"", 1, ta_status, ta_email);
					db.insertUserInfo(user_id,
							userName == null ? "" : userName, utelno,
							upassword, 2, "", "", userHead == null ? ""
									: userHead, Cookies, 1, blogId, Deposit,
							Oil, "", 1, "", "", 1, userStatus, user_email);
					
					// JSession is updated only when a non-empty user_id came back; the database
					// rows above are written either way.
					if (user_id != null && user_id.length() > 0) {
						jsession.setCookie(Cookies);
						jsession.setuserId(user_id == null ? "" : user_id);
						jsession.setUserStatus(userStatus);
						jsession.settaId(ta_id);
						jsession.setTaTel(ta_tel);
						jsession.setuserGender(user_gender);
						jsession.setSelfHead(userHead);
						jsession.setTaHead(ta_Head);
						jsession.setblogId(blogId);
						jsession.setBlogStatus(blog_status);
						jsession.setSelfEmail(user_email);
						jsession.setSelfName(userName);
						jsession.setTaName(ta_name);
						jsession.setOil(Oil);
						jsession.setDeposit(Deposit);
					}
					db.close();
					// Puts the session cookie on the site's /i/ path so the WebView's next request
					// there carries the login.
					if (mWebView != null) {
						CookieManager cookieManager = CookieManager
								.getInstance();

						cookieManager.setAcceptCookie(true);
						Cookies = JSession.getInstance().getCookie();
						Url = "http://tzm.memoapp.example/i/";
						cookieManager.setCookie(Url, Cookies);
					}
					break;
				case 118:
					notice = new ToastNotice(mContext, msg.arg2,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;

				case RunnableCode.LOGOUT:
					mWebView.loadUrl(homeUrl);
					break;
				case RunnableCode.DNS_JIECHI_ERR:
					if (!isfirst()) { // 首页自己请求的已挡下；再载首页会又请求它，没完没了
						mWebView.loadUrl(homeUrl);
					}
					break;
				}
			}

		};
	}

	/**
	 * The reload is superseded: the cookie is set first, then loadWebView installs a new client
	 * and loads homeUrl.
	 */
	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
			Url = homeUrl;
			CookieManager.getInstance().setCookie(Url,
					JSession.getInstance().getCookie());
			this.loadWebView(Url);
		}

	}

	public void refresh() {
		if (mWebView != null) {
			System.out.println("reload");
			mWebView.reload();
		}
	}

	/**
	 * Clears both the JSession and WebView cookies and the stored page user name, then loads the
	 * site root through post so the load runs on the WebView's thread.
	 */
	public void exit() {
		Log.i(TAG, "清除之前cookie");
		jsession.setCookie(null);
		CookieManager.getInstance().removeAllCookie();
		JSession.getInstance().setUserName_kf("");
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("http://tzm.memoapp.example/i/");
			}
		});
	}

	private String pDir = null;
	private String hDir = null;

	/**
	 * 点击头像弹起相册或者拍照
	 */
	public void chosePhoto() {
		sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.TAKE_PHOTO,
				ModeType.CLASS_NAME.HOMEACTIVITY); // 弹出头像选择对话框
		sdialog.show();
	}

	/**
	 * createInstance must run before CookieSyncManager.getInstance; sync then writes the cookie
	 * set here to storage.
	 */
	public void synCookies(Context context, String urlStr) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		Cookies = JSession.getInstance().getCookie();
		cookieManager.setCookie(urlStr, Cookies);
		CookieSyncManager.getInstance().sync();
	}

	private int theOldestQId = 0;
	private int Id = 0;
	private List<UserItem> shops = new ArrayList<UserItem>();

	/**
	 * Pairs with case 77 in the handler: TOP is sent as arg1 1, any other position as 2.
	 */
	private void sendShowRefreshMsg(ModeType.PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		msg.arg1 = (position == ModeType.PULL_POSITION.TOP) ? 1 : 2;
		mHandler.sendMessage(msg);
	}

	private String[] sRadioType = new String[] {};

	/**
	 * True only for an exact string match with homeUrl, including its r parameter; false when
	 * there is no WebView or no page yet.
	 */
	public boolean isfirst() {
		String cUrl = null;
		if (mWebView != null) {
			cUrl = mWebView.getUrl();
		}
		if (cUrl != null && cUrl.equals(homeUrl)) {
			return true;
		} else {
			return false;
		}

	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}

	}

	/**
	 * Its background step does no work; onPostExecute, on the UI thread, ends the refresh
	 * indicator of the view it was given.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private void showRefreshDialog(ModeType.PULL_POSITION position) {
		ModeType.DIALOG_TYPE type = (position == ModeType.PULL_POSITION.TOP) ? ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR
				: ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Bridge exposed to page script as ssg; its methods are called from a WebView background
	 * thread, so the UI steps are posted to a Handler.
	 */
	class JsObject {

		@JavascriptInterface
		public void onClickLogout() {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					exit();
				}
			});
		}

		@JavascriptInterface
		public void onClickAvatarUpload() {
			Handler handler = new Handler(Looper.getMainLooper()); // 对话框在主线程弹出，JS 调来的线程不是主线程
			handler.post(new Runnable() {
				@Override
				public void run() {
					chosePhoto();
				}
			});
		}

		/**
		 * 提供给JavaScript调用  获取网页上的用户名
		 * @param html
		 */
		@JavascriptInterface
		public void showSource(String html) {
			// Takes the text from the first span opening tag to the first following marker; for
			// "<span>abc</span>,欢迎您" the name is "abc". It is null when either part is missing,
			// and TextUtils.isEmpty then keeps the previous name.
			String name  = StringUtils.substringBetween(html, "<span>", "</span>,欢迎您");
			if(!TextUtils.isEmpty(name)){
				Log.i(TAG, "网页中取的用户名："+name);
				JSession.getInstance().setUserName_kf(name);
			 }
		}
	}
}
