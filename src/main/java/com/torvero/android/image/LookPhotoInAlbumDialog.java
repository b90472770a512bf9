/*
 * Shows the album list held by JSession as a full-screen, swipeable photo pager and lets the user
 * save the visible photo. onCreate sizes the window and reads the start position and source code
 * from the "info" bundle. It then builds page views for positions 0 through the start (plus one
 * more when starting at 0) and loads the start photo. Each page selection loads that photo,
 * rebinds the save button to its URL and appends one more page view when the last built page is
 * reached. A Handler toggles PhotosViewPager touch interception and updates comment counts, and
 * goBack decides where the back key leads.
 */
package com.torvero.android.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.PhotoItem;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.md5.MD5Unti;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookPhotoInAlbumDialog extends ActionBarActivity {
	private PhotosViewPager mPhotoViewPager = null;
	private JSession jsession = null;
	/**
	 * dPosition is the start page from the intent, cPosition tracks the selected page, and
	 * initcount makes onPageSelected set currentCount only on the first selection.
	 */
	private int dPosition = 0, cPosition = 0, initcount = 0;
	private static DisplayMetrics dm;
	private PhotoPageAdapter adapter = null;
	/**
	 * Offset added to a selected position to get the album index of the next page view to append.
	 */
	private int currentCount = 0;
	/**
	 * Number of photos in the album list, read once in onCreate and used as the page counter's
	 * total and the append limit.
	 */
	private int size = 0;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	LayoutInflater inflater;
	/**
	 * Page views in the order initListViews appends them; LoadImage reads them by page position.
	 */
	private ArrayList<View> listViews = null;

	private int blogId = 0;
	private String hDir = null;
	private String spDir = null;
	private String pDir = null;

	private Context mContext;
	private List<PhotoItem> photolists = new ArrayList<PhotoItem>();
	private int From = 0;
	private String mUrl = null;
	private int PhotoId = 0;

	private int CommentRunnableCount = 0;

	private String Cookies = null;
	private boolean updateING = false;
	private PhotoViewAttacher mAttacher;

	private ToastNotice notice;
	
	private Button btnSave = null;
	private Button btnLookArticle = null;

	private DisplayImageOptions options;

	/**
	 * Source-screen codes compared with the "from" extra; goBack and the look-article button read
	 * them.
	 */
	private final int FROM_LISTDIARY = 5;
	 private final int FROM_LISTMSG = 7;
	 private final  int FROM_PUSH = 9;
	private final int FROM_GOODS_ITEM = 1;
	private final int FROM_LISTGALLERY = 2;
	private final int FROM_LISTBBS = 4;
	private final int FROM_READQ = 3;
	private final int  FROM_LISTBAIKE = 10;
	private final int FROM_READBAIKE = 11;
	
	private int articlePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookphotoinalbum_dialog);

		// setParams writes the screen width, and the screen height minus the status bar, into this
		// attributes object.
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);

		mContext = this;
		initExtra();
		dm = getResources().getDisplayMetrics();

		jsession = (JSession) getApplicationContext();
		photolists = jsession.getAlbumTemp();
		hDir = jsession.getDir(4);
		spDir = jsession.getDir(2);
		pDir = jsession.getDir(1);

		size = photolists.size();

		Cookies = jsession.getCookie();
		blogId = jsession.getblogId();

		mPhotoViewPager = (PhotosViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one attached while swiping.
		mPhotoViewPager.setOffscreenPageLimit(3);
		mPhotoViewPager.setOnPageChangeListener(pageChangeListener);

		// initButton reads the album item at dPosition, so the list needs an item at that index
		// before this call; the size check below comes later.
		initButton();
		initHandler();

		jsession.initImageLoader(mContext, spDir);
		// Failed loads show the nophoto drawable; IN_SAMPLE_INT with RGB_565 decodes a downsampled
		// two-byte-per-pixel bitmap, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.nophoto).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Page views must exist before the adapter is built, because the adapter caches their
		// count in its constructor.
		initBeforeViews();
		adapter = new PhotoPageAdapter(listViews, this);
		mPhotoViewPager.setAdapter(adapter);
		mPhotoViewPager.setCurrentItem(dPosition);

		// LoadImage indexes the album list, so an empty album skips the initial load.
		if(photolists.size() > 0) {
			LoadImage(dPosition);
		}
		
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Configures the process-wide ImageLoader singleton: tasks run below normal thread priority,
	 * newest requests run first (LIFO), and disk files under dir are named by the MD5 of their
	 * URL.
	 */
	public static void initImageLoader(Context context, String dir) {
		File cacheDir = new File(dir);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCache(new UnlimitedDiskCache(cacheDir)).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(150 * 1024 * 1024) // 150 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * The status bar height is the top of the visible display frame; when that top is 0,
	 * getStatusbarHeight is used. Example: a 1920 px screen with a 63 px bar gives a 1857 px tall
	 * window.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		int statusbar_height = 0;
		if (rect.top == 0) {
			statusbar_height = getStatusbarHeight();
		} else {
			statusbar_height = rect.top;
		}

		lay.height = dm.heightPixels - statusbar_height;
		lay.width = dm.widthPixels;
	}

	/**
	 * Reads the framework's internal status_bar_height dimension id by reflection and converts it
	 * to pixels; any failure keeps the 40 px default.
	 */
	private int getStatusbarHeight() {
		int sbar = 40;// 获取失败时默认为40
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sbar;
	}

	/**
	 * Without the "info" bundle the pager starts at the first photo and From stays 0, which goBack
	 * treats as a plain finish.
	 */
	private void initExtra() {
		Bundle b = getIntent().getBundleExtra("info");
		if (b != null) {
			dPosition = b.getInt("position", 0);
			From = b.getInt("from", 0);
		}
	}

	/**
	 * Every message clears updateING first. Message 1001 stores arg2 as the selected item's
	 * comment count only if arg1 still equals PhotoId, so a reply for a photo the user has swiped
	 * away from is dropped. Messages 99991 and 99992 switch pager touch interception on and off.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				updateING = false;

				Bundle bundle;
				bundle = msg.getData();

				switch (msg.what) {
					case 1001:
						if(PhotoId == msg.arg1)
						{
							jsession.getAlbumTemp().get(cPosition).setCommentCnt(msg.arg2);
						}
					break;
					case 99991:
						mPhotoViewPager.setTouchIntercept(true);
						break;
					case 99992:
						mPhotoViewPager.setTouchIntercept(false);
						break;
					default:
						break;
				}
			}
		};
	}

	public void setTouchIntercept(boolean value) {
		mPhotoViewPager.setTouchIntercept(value);
	}
	private Button btnBack = null; 
	private void initButton() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnLookArticle = (Button) findViewById(R.id.btnLook);

		// surl is only the start photo's URL; LoadImage replaces this save listener with one bound
		// to each selected page.
		final String surl = jsession.getAlbumTemp().get(dPosition).getrUrl();

		// 默认不显示保存按钮
		btnSave.setVisibility(View.GONE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SavePic(surl);
			}
		});
		
		
		// Only a FROM_GOODS_ITEM source has an effect here: it runs goBack, which clears the album
		// list and leaves for the home screen.
		btnLookArticle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GOTO g = null;
				Bundle b = new Bundle();
		    	
				b.putInt("Type", 2);
				b.putInt("from", FROM_GOODS_ITEM);
				b.putInt("position", articlePosition);
		    	switch (From) {
				case FROM_GOODS_ITEM:
					goBack();
					break;
				default:
					break;
				}
				if(g != null)
				g.go();
			}
		});
	}

	private void SavePic(String url) {
		int urllength = url.length();
		int laststr = url.length() - 4;
		// The extension comes from the URL's last four characters, tested in the order jpg, jpeg,
		// png, gif: "x.jpg" gives ".jpg", and "x.jpeg" has the tail "jpeg", so it gives ".jpeg". A
		// URL shorter than four characters makes substring throw.
		String filetype = url.substring(laststr, urllength);
		String pictype = null;
		if (containsAny(filetype, "jpg")) {
			pictype = ".jpg";
		} else if (containsAny(filetype, "jpeg")) {
			pictype = ".jpeg";
		} else if (containsAny(filetype, "png")) {
			pictype = ".png";
		} else if (containsAny(filetype, "gif")) {
			pictype = ".gif";
		}
		// With no match, pictype stays null and concatenation appends the text "null". The source
		// is the MD5-named file in spDir, and the copy goes to JSession dir 5 under the same name
		// plus the extension, overwriting any existing copy.
		String saveDir = jsession.getDir(5);
		String md5url = convertUrlToFileName(url);
		File oldfile = new File(spDir + md5url);
		File newfile = new File(saveDir + md5url + pictype);
		copyfile(oldfile, newfile, true);
	}

	/**
	 * searchChars is treated as a regular expression. The result is true when removing every match
	 * shortens str, so plain letters such as "png" match literally.
	 */
	public boolean containsAny(String str, String searchChars) {

		return str.length() != str.replaceAll(searchChars, "").length();
	}

	/**
	 * The action-bar home button returns to HomeActivity; FLAG_ACTIVITY_CLEAR_TOP finishes
	 * activities above an existing HomeActivity instead of stacking a new one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds views for album positions 0 through dPosition in order; for example, dPosition 2
	 * builds pages 0, 1 and 2. Starting at 0 also builds page 1 so a swipe works at once, sets the
	 * "1/size" subtitle and takes PhotoId from item 0.
	 */
	public void initBeforeViews() {
		for (int i = dPosition; i > 0; i--) {
			initListViews(dPosition - i);
		}
		initListViews(dPosition);
		this.cPosition = dPosition;
		
		if (cPosition == 0) {
			getSupportActionBar().setSubtitle("1/" + size);
			initListViews(dPosition + 1);

			PhotoId = jsession.getAlbumTemp().get(0).getPhotoId();
		}
	}

	public void goBack() {
		GOTO g = null;
		// FROM_GOODS_ITEM and FROM_LISTMSG clear the shared album list and leave this screen. Other
		// sources just close it.
		switch (this.From) {
		case FROM_GOODS_ITEM:
			jsession.getAlbumTemp().clear();
			g = new GOTO(this , ModeType.CLASS_NAME.LOOKPHOTOINALBUM, ModeType.CLASS_NAME.HOMEACTIVITY, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_LISTMSG:
			jsession.getAlbumTemp().clear();
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTO, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT);
			break;
		default:
			g = null;
			finish();
			break;
		}
		
		if(g != null)
			g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes the back key; goBack leaves the screen. The repeat check
		// ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Positions outside 0 to size-1 add nothing, so callers may ask for one past the end. The "p"
	 * + position tag is what Recycle finds with findViewWithTag.
	 */
	private void initListViews(int position) {
		
		if (listViews == null)
			listViews = new ArrayList<View>();

		inflater = LayoutInflater.from(LookPhotoInAlbumDialog.this);
		View convertView = null;
		if (position < size && position >= 0) {
			convertView = inflater.inflate(R.layout.viewpage_lookphotoinalbum_dialog, null);
			String tag = "p" + position;
			ImageView photo = (ImageView) convertView.findViewById(R.id.photoView);
			photo.setTag(tag);
			String rurl = photolists.get(position).getrUrl();
			if (dPosition == position) {
			}

			listViews.add(convertView);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			
			LoadImage(position);
			
			// On the first selection only, currentCount becomes cPosition minus the selected
			// position; it then offsets the index of every appended view.
			if (initcount == 0) {
				currentCount = cPosition - position;
				initcount++;
			}
			cPosition = position;

			// Example: a first selection of 3 with cPosition 3 gives currentCount 0; page 3 is the
			// last of 4, so with 10 photos view 4 is appended. setListViews is needed because the
			// adapter caches its count.
			if (position == mPhotoViewPager.getAdapter().getCount() - 1) {
				if (position < size - 1) {
					initListViews(currentCount + position + 1);
					adapter.setListViews(listViews);
					adapter.notifyDataSetChanged();
				} else if (position == size) {
					
				}
			}

			// The subtitle shows the 1-based page over the album size, for example "4/10" at
			// position 3.
			getSupportActionBar().setSubtitle((position + 1) + "/" + size);
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Ignores positions outside the adapter's count. Uses the view at listViews index position,
	 * sets PhotoId (checked by handler message 1001) and mUrl, and loads rUrl with a spinner shown
	 * until success or failure.
	 */
	private void LoadImage(int position) {
		if (position < mPhotoViewPager.getAdapter().getCount() && position >= 0) {
			
			PhotoId = photolists.get(position).getPhotoId();
			mUrl = jsession.getAlbumTemp().get(position).getmUrl();
			final String url = photolists.get(position).getrUrl();
			final ImageView photo = (ImageView) listViews.get(position).findViewById(R.id.photoView);
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			final ProgressBar spinner = (ProgressBar)listViews.get(position).findViewById(R.id.loading); 
			imageLoader.displayImage(url, photo, options, new SimpleImageLoadingListener() {
			    @Override
			    public void onLoadingStarted(String imageUri, View view) {
			        spinner.setVisibility(View.VISIBLE);
			    }
			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    	String message = null;
			    	// IO and network-denied failures share one message, decoding and unknown
			    	// failures another, and out-of-memory has its own.
			    	switch (failReason.getType()) {
					case IO_ERROR:
						message =  getString(R.string.photo_notexist_del);
						break;
					case DECODING_ERROR:
						message =  getString(R.string.photo_openfail);
						break;
					case NETWORK_DENIED:
						message =  getString(R.string.photo_notexist_del);
						break;
					case OUT_OF_MEMORY:
						message = getString(R.string.photo_outofmemery_wait);
						break;
					case UNKNOWN:
						message = getString(R.string.photo_openfail);
						break;
					default:
						break;
					}
			        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			        
			        spinner.setVisibility(View.GONE);
			    }
			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        spinner.setVisibility(View.GONE);
			        
			        // A new PhotoViewAttacher gives the loaded image pinch zoom and pan; mAttacher
			        // keeps only the latest one.
			        mAttacher = new PhotoViewAttacher((ImageView) view);
					mAttacher.update();
			    }
			});

			// Rebinding here makes the save button act on the selected page's URL rather than the
			// start photo's.
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SavePic(url);
				}
			});
		}
	}

	/**
	 * Serves prebuilt views by page position. Because size is cached, setListViews must run after
	 * the list grows and before notifyDataSetChanged, or the pager does not see the new page.
	 */
	class PhotoPageAdapter extends PagerAdapter {
		LayoutInflater inflater;
		private ArrayList<View> listViews;

		private int size;

		public PhotoPageAdapter(ArrayList<View> listViews, Context Ctx) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		/**
		 * position is below size, so position % size equals position.
		 */
		public void destroyItem(View container, int position, Object object) {
			((PhotosViewPager) container).removeView(listViews.get(position % size));
		}

		public void finishUpdate(View container) {
		}

		/**
		 * addView failures, such as a view that already has a parent, are logged, and the view is
		 * still returned as the page key.
		 */
		public Object instantiateItem(View container, int position) {
			try {
				((PhotosViewPager) container).addView(listViews.get(position % size), 0);
			} catch (Exception e) {
				Log.e("zalradex", "exception：" + e.getMessage());
			}
			return listViews.get(position % size);
		}

		/**
		 * Pages are keyed by their own View object, so identity comparison is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Frees the bitmap of the photo tagged "p" + position while it is still live; the isRecycled
	 * check avoids recycling twice. The cast expects a BitmapDrawable.
	 */
	private void Recycle(int position) {
		if (position < mPhotoViewPager.getAdapter().getCount() && position >= 0) {
			ImageView photo = (ImageView) mPhotoViewPager.findViewWithTag("p" + position);
			if (photo != null) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) photo.getDrawable();
				if (bitmapDrawable != null && bitmapDrawable != null) {
					if (!bitmapDrawable.getBitmap().isRecycled())
						bitmapDrawable.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * Clears the singleton loader's memory cache of decoded bitmaps; the disk cache is kept.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
	}

	private Handler mHandler;

	/**
	 * SavePic looks in spDir for a file named by this MD5 of the URL.
	 */
	public String convertUrlToFileName(String url) {
		return MD5Unti.MD5Util.MD5(url);
	}

	/**
	 * A missing, non-file or unreadable source returns without a toast. Otherwise parent
	 * directories are created, an existing target is deleted when rewrite is true, and the data is
	 * copied in 1024-byte blocks. A toast then reports success with the target path, or failure.
	 */
	public void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}

		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}

		if (toFile.exists() && rewrite) {
			toFile.delete();
		}
		boolean save_success = false;

		try {
			java.io.FileInputStream fosfrom = new java.io.FileInputStream(fromFile);
			java.io.FileOutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// With a non-empty buffer, read returns at least one byte or -1, so the > 0 test ends
			// the loop at end of file.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中

			}

			fosfrom.close();
			fosto.close();

			save_success = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (save_success) {
			notice = new ToastNotice(mContext, Gravity.CENTER,
					ModeType.TOASTNOTICE_TYPE.SAVEPIC_SUCCESS, toFile.getPath());
			notice.Show();
		} else {
			notice = new ToastNotice(mContext, Gravity.CENTER,
					ModeType.TOASTNOTICE_TYPE.SAVEPIC_FAILED);
			notice.Show();
		}
	}

}
