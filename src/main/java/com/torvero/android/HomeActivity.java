/*
 * Hosts the app's main screen: five fragments in a swipeable IndexViewPager, a tab indicator above
 * them, and a bottom row of five buttons that mirror the visible page. The page order fixed in
 * onCreate (index, Qiang, call, cart, login) is the index that onPageSelected, the back key, the
 * refresh action and the button listeners all rely on, and currentFragment carries that index
 * between them. Page changes from a swipe, a tab or a button reach onPageSelected, which clears
 * the buttons through resetNavButton and selects the one for the new page. For web file uploads,
 * the login page's WebView gets a chrome client that stores the page's callback in mUploadMessage
 * and opens a chooser, and onActivityResult answers that callback once. The back key walks a
 * page's web history first and exits the activity only after two quick presses.
 */
package com.torvero.android;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvero.android.data.ActivityResult;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.homefragment.ContactFragment;
import com.torvero.android.homefragment.IndexViewPager;
import com.torvero.android.homefragment.LoginFragment;
import com.torvero.android.homefragment.WebCartFragment;
import com.torvero.android.homefragment.WebIndexFragment;
import com.torvero.android.homefragment.WebQiangFragment;
import com.torvero.android.homefragment.iFragmentPagerAdapter;
import com.torvero.android.progress.WebLoadingProgress;
import com.torvero.android.saoma.saomiao_erweima;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeActivity extends ActionBarActivity {

	private static final String TAG = "HomeActivity";
	/**
	 * Pager position of the visible page, 0 to 4, set only by onPageSelected; onKeyDown and the
	 * refresh action choose their fragment by it, so it stays 0 until the first page change.
	 */
	private int currentFragment = 0;

	// 定义五个Fragment选项
	private WebQiangFragment webqiang_fragment;
	private WebIndexFragment webindex_fragment;
	private ContactFragment contact_Fragment;
	private LoginFragment login_fragment;
	private WebCartFragment cart_fragment;

	private SharedPreferences sharedPreferences;
	// 定义底部的导航按钮
	private Button navHome;
	private Button navQiang;
	private Button navCall;
	private Button navCart;
	private Button navMe;

	/**
	 * Counted by showNotice toward the double-press exit; set back to 0 when two presses are a
	 * second or more apart, and in onDestroy.
	 */
	private int PressCount;// 按返回键的次数
	/**
	 * Time in milliseconds of the previous handled back press, written by onKeyDown after
	 * showNotice has compared against it.
	 */
	private long oldpressTime = 0;
	// ViewPager和TabPageIndicator
	public IndexViewPager mPager;
	private TabPageIndicator mTabPageIndicator;
	private ArrayList<Fragment> fragmentsList;
	public Button getNavMe() {
		return navMe;
	}

	public Button getNavHome() {
		return navHome;
	}

	public Button getNavCall() {
		return navCall;
	}

	public Button getNavQiang() {
		return navQiang;
	}
	public void setNavMe(Button navMe) {
		this.navMe=navMe;
	}

	private ActionBar actionBar;


	// Get the configuration interface of Social SDK
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	
	/**
	 * Request code that marks a web file chooser result in onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Callback of the web page waiting for a chosen file; each openFileChooser overwrites it, so
	 * only the latest request is answered, and onActivityResult sets it back to null after
	 * answering.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private JSession jsession;
	private String hDir;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext = this;

		// Turns off the analytics SDK's automatic per-activity timing; onResume and onPause below
		// still report to it.
		MobclickAgent.openActivityDurationTrack(false);
		jsession = JSession.getInstance();
		if(!jsession.xgPushOnline)
			jsession.startPushWork();
		// Working directory handed to ActivityResult for camera and album results;
		// onActivityResult fetches it again before use.
		hDir = JSession.getInstance().getDir(4);

		// ViewPager和TabPageIndicator
		mPager = (IndexViewPager) findViewById(R.id.vPager);
		
		// 将5个Fragment加入到viewPager中, 并配置其适配器。
		fragmentsList = new ArrayList<Fragment>();
		webindex_fragment = WebIndexFragment.newInstance("Index");
		webqiang_fragment = WebQiangFragment.newInstance("WebQiang");
		contact_Fragment = ContactFragment.newInstance("Call");
		cart_fragment = WebCartFragment.newInstance("Cart");
		login_fragment = LoginFragment.newInstance("Login");

		// The order of these adds fixes each fragment's page index (0 index, 1 Qiang, 2 call, 3
		// cart, 4 login), which every switch on currentFragment and every setCurrentItem call
		// assumes.
		fragmentsList.add(webindex_fragment);
		fragmentsList.add(webqiang_fragment);
		fragmentsList.add(contact_Fragment);
		fragmentsList.add(cart_fragment);
		fragmentsList.add(login_fragment);

		 startPush() ;
		mPager.setAdapter(new iFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setTouchIntercept(true);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		// After setViewPager the indicator acts as the pager's page-change listener, which is why
		// the listener below is set on the indicator, which passes the events on.
		mTabPageIndicator.setViewPager(mPager);

		navHome = (Button) findViewById(R.id.btnHome);
		navQiang = (Button) findViewById(R.id.btnQiang);
		navCart = (Button) findViewById(R.id.btnCart);
		navCall = (Button) findViewById(R.id.btnCall);
		navMe = (Button) findViewById(R.id.btnMe);
		// All five buttons must be looked up before this, since resetNavButton calls isSelected on
		// each one.
		initNaviButton();

		actionBar = getSupportActionBar();
		Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
		actionBar.setIcon(drawable);

		// Runs for swipes, tab taps and the setCurrentItem calls from the buttons whenever the
		// page actually changes.
		mTabPageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						currentFragment = position;
						resetNavButton(); // 滑动或点标签换页时也只亮这一页的按钮
						switch (currentFragment) {
							case 0:
								if (navHome != null) {
									navHome.setSelected(true);
								}
	
								break;
	
							case 1:
								if (navQiang != null) {
									navQiang.setSelected(true);
								}
	
								break;
	
							case 2:
	
								if (navCall != null) {
									navCall.setSelected(true);
								}
								break;
							case 3:
	
								if (navCart != null) {
									navCart.setSelected(true);
								}
								break;
	
							case 4:
								if (navMe != null) {
									navMe.setSelected(true);
									// Reinstalled on each visit to page 4, so the login WebView
									// gets the upload-aware chrome client only after this page has
									// been selected.
									setFileUpload();
								}
								break;
							default:
	
								break;
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		
		getOverflowMenu();

	}
	
	/**
	 * Keeps a timestamp in seconds in the private cache_time preferences: the first call stores
	 * now, later calls replace it once more than 24 hours have passed. Example: saved 1000 and now
	 * 91400 gives 90400/3600 ≈ 25.1 hours, so 91400 is stored; at now 50000 it is about 13.6 hours
	 * and 1000 stays.
	 */
	private void checkCacheSaveTime(){

		// Fetched on first use and kept for later onResume calls.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("cache_time", Context.MODE_PRIVATE);
		}

		long save_time = sharedPreferences.getLong("save_time", 0);
		long now = System.currentTimeMillis()/1000;
		if(save_time == 0){

			sharedPreferences.edit().putLong("save_time", now).apply();
		}else{

			float time = ((now-save_time)/3600f);
			if(24 < time){
				sharedPreferences.edit().putLong("save_time", now).apply();
			}
		}
	}

	/**
	 * Deletes each entry directly inside the private directory named cache from getDir, then shows
	 * a toast; File.delete does not remove a subdirectory that still holds files.
	 */
	private void clearAppCache() {
        File dir = this.getDir("cache", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        for (File f : files) {
            f.delete();
        }
        Toast.makeText(this,"缓存清空",Toast.LENGTH_SHORT).show();
    }


	
	/**
	 * Replaces the login fragment's WebView chrome client with one that ends the fragment's
	 * progress bar when loading reaches 100 and, through the openFileChooser forms and the
	 * inherited onShowFileChooser, opens a system picker whose result onActivityResult hands back.
	 * Nothing changes while the fragment has no WebView.
	 */
	public void setFileUpload() {
		// 上传文件
		  WebView mWebView = login_fragment.getWebView();
		  if(mWebView!=null){
			mWebView.setWebChromeClient(new MyWebChromeClient() {
         	 public void onProgressChanged(WebView view, int progress) {
              	//完成加载
              	if(progress==100 && login_fragment != null){
              		WebLoadingProgress progressBar = login_fragment.getProgressBar();//隐藏进度条
              		if(progressBar != null) progressBar.progressEnd();
              	}
             }
		        
		        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		            mUploadMessage = uploadMsg;  
		            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		            i.addCategory(Intent.CATEGORY_OPENABLE);  
		            i.setType("image/*");  
		            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);  

		        }

		        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		            mUploadMessage = uploadMsg;  
		            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		            i.addCategory(Intent.CATEGORY_OPENABLE);  
		            i.setType("*/*");  
		            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);  

		        }
		        
		        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
		            mUploadMessage = uploadMsg;  
		            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		            i.addCategory(Intent.CATEGORY_OPENABLE);  
		            i.setType("image/*");  
		            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);  

		        }
		    });
		  }
	}
	
	
	

	private void startPush() {
		JSession.getInstance().startPushWork();
	}

	/**
	 * Method Name: initNaviButton Description: 初始化button的点击切换事件
	 */
	private void initNaviButton() {
		// 初始化按钮
		navHome.setSelected(true);
		// Home selects its own button directly and, besides moving to page 0, sends the index
		// fragment back to its start page when its isfirst() is false.
		navHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavButton(); // 重置所有的底部按钮
				navHome.setSelected(true);
					
				mPager.setCurrentItem(0);
				
					if (webindex_fragment != null && !webindex_fragment.isfirst())
						{
							webindex_fragment.goIndex();
						}
			}
		});

		// Qiang, call and cart do not select their own button here; onPageSelected does that when
		// the pager moves to their page. Qiang and cart also reload their page on every click.
		navQiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavButton(); // 重置所有的底部按钮
				mPager.setCurrentItem(1);
				if (webqiang_fragment != null) {
					webqiang_fragment.reload();
				}
			}
		});

		navCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavButton(); // 重置所有的底部按钮
				mPager.setCurrentItem(2);

			}
		});
		navCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavButton(); // 重置所有的底部按钮
				mPager.setCurrentItem(3);
				if (cart_fragment != null) {
					cart_fragment.reload();
				}

			}
		});
		// Me selects itself, moves to page 4 and reloads the login page on each click.
		navMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavButton(); // 重置所有的底部按钮
				navMe.setSelected(true);
				mPager.setCurrentItem(4);

				if (login_fragment != null) {
					login_fragment.reload();
				}
				Log.i(TAG, "点击了 个人中心 我");

			}
		});

	}

	/**
	 * Clears the highlight on all five buttons so the caller can then select exactly one; each
	 * button must already be found, or isSelected throws.
	 */
	private void resetNavButton() {
		if (navHome.isSelected())
			navHome.setSelected(false);
		if (navQiang.isSelected())
			navQiang.setSelected(false);
		if (navCall.isSelected())
			navCall.setSelected(false);
		if (navCart.isSelected())
			navCart.setSelected(false);
		if (navMe.isSelected())
			navMe.setSelected(false);

	}

	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey flag to false by reflection, so the
	 * action bar shows its overflow button even on devices with a hardware menu key. If the field
	 * is missing or can't be set, the exception is only printed and the menu keeps the device's
	 * default.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A scan result returns as a new intent carrying isFromSaomiao and urlString, and the URL
		// is loaded in the index fragment; the login page is reloaded on every new intent, from a
		// scan or not.
		super.onNewIntent(intent);
		// 扫码跳转页跳回APP
		boolean isFromSaomiao = intent.getBooleanExtra("isFromSaomiao", false);
		if (isFromSaomiao) {
			String urlString = intent.getStringExtra("urlString");
			System.out.println("--|--" + urlString);
			if (webindex_fragment != null)
				webindex_fragment.loadUrl(urlString);
		}
		
		if (login_fragment != null)
			login_fragment.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache timestamp is checked on every resume, not only at launch.
		checkCacheSaveTime();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the index fragment's WebView and resets the back-press count.
		super.onDestroy();
		if(webindex_fragment!=null)
			webindex_fragment.clearWebView();
		PressCount = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		/*
		 * 在搜索框没打开时。显示系统自带的搜索按钮
		 */
		MenuItem searchItem = menu.findItem(R.id.search);
		// MenuItemCompat
		// ：用于添加操作项和回调函数。它调用的并不是它自身的方法，而是通过判断当前设备的Android版本号实现在不同的版本下调用不同的方法。
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		// SearchView
		// ：将搜索框和搜索结果在同一个界面显示。它继承自ViewGroup，它也可以作为Item放在ActionBar里
		searchView.setSubmitButtonEnabled(true);
		if (searchView == null) {
			Log.e("SearchView", "Fail to get Search View.");
		} else {
			// The submit icon is swapped by looking up the platform's submit_area view by name and
			// replacing the image of its first child; if that view isn't found the default icon
			// stays.
			int searchPlateId = searchView.getContext().getResources()
					.getIdentifier("android:id/submit_area", null, null);

			LinearLayout searchPlate = (LinearLayout) searchView
					.findViewById(searchPlateId);

			if (searchPlate != null) {
				// 搜索按钮
				ImageView submitArrow = (ImageView) searchPlate.getChildAt(0);
				submitArrow.setImageResource(R.drawable.icon_actionbar_search);
			}
			
			searchView.setIconifiedByDefault(true); // 设置展开后图标的样式,这里只有两种,一种图标在搜索框外,一种在搜索框内
			SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE); // 获取搜索服务
			// Searches submit to SearchGoods; when that component has no searchable configuration,
			// info is null, which is logged and still passed on.
			ComponentName cn = new ComponentName(this, SearchGoods.class); // 指定搜索服务或窗体之类的
			SearchableInfo info = searchManager.getSearchableInfo(cn);
			if (info == null) {
				Log.e("SearchableInfo", "Fail to get search info.");
			}
			searchView.setSearchableInfo(info); // 设置searchableInfo

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
			case R.id.home_susugou:
				mPager.setCurrentItem(0);
	
				break;
	
			case R.id.refresh_susugou: {
				// Refresh acts on the visible page: pages 0, 1 and 4 call refresh, the cart on
				// page 3 calls reload, and the contact page 2 has nothing to refresh.
				switch (currentFragment) {
					case 0:
						if (webindex_fragment != null)
							webindex_fragment.refresh();
						break;
					case 1:
						if (webqiang_fragment != null)
							webqiang_fragment.refresh();
						break;
					case 3:
						if (cart_fragment != null)
							cart_fragment.reload();
						break;
					case 4:
						if (login_fragment != null)
	
							login_fragment.refresh();
						break;
					default:
						break;
				}
	
			}
				break;
	
			case R.id.contact_susugou:
				if (mPager != null)
					mPager.setCurrentItem(2);
				break;
	
			case R.id.login_susugou:
				if (mPager != null)
					mPager.setCurrentItem(5);
				break;
	
			case R.id.logout_susugou:
				jsession.setCookie("");
				if (mPager != null) {
					mPager.setCurrentItem(5);
					if (login_fragment != null)
						login_fragment.exit();
				}
				break;
	
		// Opens the scan screen, whose URL comes back through onNewIntent.
		case R.id.sao_ma:
			/*
			 * 扫一扫
			 */
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, saomiao_erweima.class);
			startActivity(intent);
			break;
	
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(mContext);
			agent.startFeedbackActivity();
			break;
	
		default:
			break;
		}

		// Every item, handled above or not, is still passed to the superclass and its result
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Chrome client for file inputs in web pages: the openFileChooser forms are the ones older
	 * WebViews call, and each stores the page's callback in mUploadMessage and starts a
	 * GET_CONTENT chooser under FILECHOOSER_RESULTCODE.
	 */
	class MyWebChromeClient extends WebChromeClient {
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("image/*");  
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);  

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("*/*");  
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);  

        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
            mUploadMessage = uploadMsg;  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("image/*");  
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);  

        }

        // API 21 起 WebView 只调这个：交给上面的 openFileChooser，选中的文件以数组交回网页
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A null Uri stays null instead of becoming an array, so a cancelled chooser still
            // answers the page.
            openFileChooser(new ValueCallback<Uri>() {
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
                }
            });
            // Returning true tells the WebView that filePathCallback will be called.
            return true;
        }
    }


	/**
	 * Counts back presses toward exit against oldpressTime, which onKeyDown sets only after this
	 * returns. Trace: the first press sets PressCount to 1 and shows the toast; a second press 600
	 * ms later makes it 2 with a gap under 1000, so the activity finishes; a second press 1500 ms
	 * later matches only the last branch, PressCount goes back to 0 without a toast, and the next
	 * press starts over at 1.
	 */
	public void showNotice() {
		PressCount++;
		if (PressCount == 1) {
			Toast.makeText(this, "再按一次返回键即可退出童装购", Toast.LENGTH_SHORT).show();
		} else if (PressCount == 2
				&& (System.currentTimeMillis() - oldpressTime) < 1000) {
			finish();
		} else if ((System.currentTimeMillis() - oldpressTime) >= 1000) {
			PressCount = 0;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press with repeat count 0 is consumed: on pages 0, 1, 3 and 4 the fragment
		// goes back in its web history unless its isfirst() is true, in which case showNotice
		// counts toward exit, and page 2 always counts. Repeats of a held key and other keys go to
		// the superclass.
		boolean handled = true;
		// 是否退出
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			if (currentFragment == 0) {
				if (webindex_fragment.isfirst()) {
					showNotice();
				} else {
					webindex_fragment.goBack();
				}
			}
			if (currentFragment == 1) {
				if (webqiang_fragment.isfirst()) {
					showNotice();
				} else {
					webqiang_fragment.goBack();
				}
			}
			if (currentFragment == 2) {
				showNotice();
			}
			if (currentFragment == 3) {
				if (cart_fragment.isfirst()) {
					showNotice();
				} else {
					cart_fragment.goBack();
				}
			}
			if (currentFragment == 4) {
				if (login_fragment!=null && login_fragment.isfirst()) {
					showNotice();
				} else {
					login_fragment.goBack();
				}
			}

			// Recorded after every handled back press, including ones that only went back in a
			// WebView, so showNotice measures the gap from the previous back press of any kind.
			oldpressTime = System.currentTimeMillis(); 
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		hDir = JSession.getInstance().getDir(4);
		// 拍照给了 EXTRA_OUTPUT 时相机多半不回 Intent，照片已在 hDir+"current.jpg"；取消选文件也不回 Intent，网页仍要得到回答
		if(intent != null || requestCode == ActivityResult.GET_IMAGE_VIA_CAMERA || requestCode == FILECHOOSER_RESULTCODE){
			if(resultCode == 3000){
				System.out.println("-----asdfasdfasdf--");
			}
			// Camera and album results go to ActivityResult in the head-image change mode, which
			// gets the intent even when it is null.
			if(requestCode == ActivityResult.GET_IMAGE_VIA_CAMERA||requestCode == ActivityResult.GET_IMAGE_VIA_ALBUM
					){
				ActivityResult ar = new ActivityResult(mContext,ModeType.CLASS_NAME.HOMEACTIVITY,hDir,ModeType.POPMENU_BUTTON_TYPE.CHANGE_USERHEAD);
				ar.execResult(requestCode, resultCode, intent);
			}else if(requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null){
				// 把选中的文件交给网页
				Uri result = resultCode != RESULT_OK || intent == null ? null : intent.getData();
				// Cancelling or getting no intent gives null; the page is answered either way and
				// the callback is dropped so it is never answered twice.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}else{
			System.out.println("-----intent null--");
		}
		
		/*使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Runs for every result after the handling above; only request codes the social SDK knows
		// have an SSO handler.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}
	
}
