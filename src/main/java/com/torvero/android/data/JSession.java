/*
 * Holds process-wide session state as the Application object. onCreate sets the static instance,
 * caches display metrics, creates the five storage folders, and loads or creates a guest number
 * and a saved push token through SettingKeyValue. Other classes reach it through getInstance(),
 * which is null until the system has run onCreate. Most fields are plain setters and getters. The
 * three lists are shared live between screens, and setuserId also clears cached per-user settings.
 */
package com.torvero.android.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/***
 * 全局会话：当前用户、cookie、推送令牌、缓存目录和界面之间共享的列表
 */
public class JSession extends Application {
	public static String Ostype = "android";
	private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
	/**
	 * The order fixes the meaning of getDir's type: type n uses DIRS[n - 1], so "head" is type 4.
	 */
	private static final String[] DIRS = { "pic", "photo", "voice", "head", "save" };

	/**
	 * Assigned only in onCreate, so any static access before the Application is created sees null.
	 */
	private static JSession instance;

	public boolean isplayVoice = false;
	public boolean xgPushOnline = false;

	/**
	 * Never null, because setCookie turns null into "".
	 */
	private String cookie = "";
	private String userId = "";
	/**
	 * Always "gu" followed by the six-digit number kept in the guest settings.
	 */
	private String guestId;
	/**
	 * Null when no token is stored, because onCreate turns an empty stored value into null.
	 */
	private String deviceId;
	private String userName_kf = "";
	private String selfName, selfHead, selfEmail;
	private String taId, taTel, taName, taHead;
	private int userGender, userStatus, blogId, blogStatus, oil, deposit;
	private int roomUserId = 0;
	private int notifyid = 0;
	private Handler msgHandler;
	private GeoPoint lastlatlng;
	/**
	 * Both values are read once in onCreate and are not updated later; dmw is the screen width in
	 * pixels at startup.
	 */
	private float density;
	private int dmw;

	private final List<PhotoItem> albumTemp = new ArrayList<PhotoItem>();
	private final List<PhotoItem> diaryPicTemp = new ArrayList<PhotoItem>();
	private final List<MsgItem> listMsgarr = new ArrayList<MsgItem>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		dmw = dm.widthPixels;
		// Each getDir call also runs mkdirs, so all five folders exist before any screen writes
		// into them.
		for (int i = 1; i <= DIRS.length; i++)
			getDir(i); // 建好五个目录
		// 访客号与推送令牌存在访客(用户id为空)的设置里，重启后不变
		SettingKeyValue setting = SettingKeyValue.getInstance();
		int guest = setting.loadSetting(this, ModeType.SET_TYPE.GUEST_ID).getInt("uGuestId");
		// A value of 0 means no guest number was saved yet, for example on first launch.
		if (guest == 0) {
			// nextInt(900000) gives 0..899999, so the result always has six digits; a draw of 23
			// gives 100023.
			guest = 100000 + new Random().nextInt(900000);
			// Saving it keeps the same guestId on every later launch.
			setting.saveSetting(this, ModeType.SET_TYPE.GUEST_ID, guest);
		}
		// 两个字母加数字，ImageUploader读取substring(2)作为数字
		guestId = "gu" + guest;
		String token = setting.loadSettingString(this, ModeType.SET_TYPE.DEVICE_TOKEN);
		deviceId = TextUtils.isEmpty(token) ? null : token;
	}

	public static JSession getInstance() {
		return instance;
	}

	/***
	 * 1图片缓存 2照片 3语音 4头像 5保存的图片，以/结尾
	 */
	public String getDir(int type) {
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files dir is used then. A type outside 1..5 throws ArrayIndexOutOfBoundsException.
		File base = getExternalFilesDir(null);
		if (base == null) base = getFilesDir();
		File dir = new File(base, DIRS[type - 1]);
		dir.mkdirs();
		// The trailing "/" lets callers append a file name directly, as in getDir(4) +
		// "current.jpg".
		return dir.getAbsolutePath() + "/";
	}

	public void startPushWork() {
		// xgPushOnline tracks only the latest XG registration callback. The MiPush registration
		// below does not change it.
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				xgPushOnline = true;
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				xgPushOnline = false;
			}
		});
		MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
	}

	public void initImageLoader(Context context, String dir) {
		// Returns early once the loader is initialized, so the dir passed on the first call stays
		// the cache folder for the whole process.
		if (ImageLoader.getInstance().isInited()) return;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCache(new UnlimitedDiskCache(new File(dir)))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void hideInput(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public int getRamdomNum() {
		// Returns a value from 0 to 999999 inclusive.
		return new Random().nextInt(1000000);
	}

	public String getCookie() { return cookie; }
	public void setCookie(String cookie) { this.cookie = cookie == null ? "" : cookie; }
	public String getuserId() { return userId; }
	public void setuserId(String userId) {
		// The comparison uses the normalized new id against the stored one. It must run before the
		// assignment below, or a change of user would never be detected.
		userId = userId == null ? "" : userId;
		if (!userId.equals(this.userId)) {// 换了用户：设置从他自己的文件重读
			SettingKeyValue.NoticeSet = null;
			SettingKeyValue.PrivacySet = null;
		}
		this.userId = userId;
	}
	public String getGuestId() { return guestId; }
	public String getDeviceId_2() { return deviceId; }
	/**
	 * 推送注册得到的令牌；未注册前为null，发文字时返回118
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		// Persisting the token lets onCreate restore it after a restart.
		SettingKeyValue.getInstance().saveSetting(this, ModeType.SET_TYPE.DEVICE_TOKEN, deviceId);
	}
	public String getUserName_kf() { return userName_kf; }
	public void setUserName_kf(String name) { userName_kf = name; }
	public String getSelfName() { return selfName; }
	public void setSelfName(String name) { selfName = name; }
	public String getSelfHead() { return selfHead; }
	public void setSelfHead(String head) { selfHead = head; }
	public void setSelfEmail(String email) { selfEmail = email; }
	public void settaId(String id) { taId = id; }
	public void setTaTel(String tel) { taTel = tel; }
	public void setTaName(String name) { taName = name; }
	public void setTaHead(String head) { taHead = head; }
	public int getuserGender() { return userGender; }
	public void setuserGender(int gender) { userGender = gender; }
	public void setUserStatus(int status) { userStatus = status; }
	public int getblogId() { return blogId; }
	public void setblogId(int id) { blogId = id; }
	public void setBlogStatus(int status) { blogStatus = status; }
	public void setOil(int oil) { this.oil = oil; }
	public void setDeposit(int deposit) { this.deposit = deposit; }
	public int getRoomUserId() { return roomUserId; }
	public void setRoomUserId(int id) { roomUserId = id; }
	public int getNotifyid() { return notifyid; }
	public void setNotifyid(int id) { notifyid = id; }
	public Handler getMsgHandler() { return msgHandler; }
	public void setMsgHandler(Handler handler) { msgHandler = handler; }
	public GeoPoint getLastlatlng() { return lastlatlng; }
	public void setLastlatlng(GeoPoint point) { lastlatlng = point; }
	public float getDensity() { return density; }
	public int getDMW() { return dmw; }
	/**
	 * Each of these getters returns the live list itself, so every change made by a caller is seen
	 * by all other screens.
	 */
	public List<PhotoItem> getAlbumTemp() { return albumTemp; }
	public List<PhotoItem> getDiaryPicTemp() { return diaryPicTemp; }
	public List<MsgItem> getlistMsgarr() { return listMsgarr; }
}
