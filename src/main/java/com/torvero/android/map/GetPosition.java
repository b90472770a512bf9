/*
 * Shows a Baidu map that follows the device's location fixes, lets the user stop or restart
 * updates and zoom, and returns a position as a small JSON string to the message list screen. Each
 * fix goes to MyLocationListenner, which updates the address label, stores the raw coordinates in
 * the local database, recenters the map and redraws the overlays through getPoint. GPSpositionX/Y
 * hold the coordinates that the send button packs into JSON. goResult and goBack both unregister
 * the listener, stop the client and navigate away through GOTO. mHandler is a second way in: a
 * message with integer lat/lng replaces the position and halts updates.
 */
package com.torvero.android.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.database.DatabaseHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetPosition extends Activity {
	private MapView mMapView = null;
	private BMapManager mBMapMan = null;
	private static final String TAG = "dfy_pic";
	private MapController mMapController = null;
	private LocationClient mLocClient = null;
	private Button mStartBtn;
	private Button mSendLocBtn;
	private TextView mTv = null;
	/**
	 * True while the location client is running; the start button toggles it, and mHandler clears
	 * it after stopping the client.
	 */
	private boolean mIsStart = true;
	/**
	 * Number of getPoint redraws since the last restart; only while it is 0 does a fix overwrite
	 * GPSpositionX/Y, so the first fix after a start is the one sent unless mHandler replaces it.
	 */
	private int count = 0;
	private ToastNotice notice;
	private Context mContext;
	private JDialog dialog;
	private JSession jsession = null;
	/**
	 * Blocks a second send while one is in progress; goResult clears it again before leaving.
	 */
	private boolean sendING = false;
	private String mData;
	public static Drawable marker;
	public Button btnZoomin;
	public Button btnZoomout;
	private String Cookies;
	public Vibrator mVibrator01;
	private int Gender;
	private String userId = "";

	public String addr;

	private MyLocationOverlay myLocationOverlay = null;

	private MKSearch mMKSearch;

	private LocationData locData = null;

	public MKMapViewListener mMapListener = null;

	public String Position = null;
	/**
	 * Latitude and longitude in the degrees the location client reports, serialized by the send
	 * button and reset to 0 on leaving.
	 */
	public double GPSpositionX = 0;
	public double GPSpositionY = 0;
	public GeoPoint myPoint = null;

	/**
	 * Kept in step with the two zoom buttons, which clamp it to 4..19; starts at 18 to match the
	 * initial setZoom call.
	 */
	public int setZoom = 18;
	public MyLocationListenner myListener = null;
	public NotifyLister mNotifyer = null;

	public int blogId = 0;

	public int backCount = 0;

	private boolean fromfinger = false;

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created and initialised before setContentView inflates the layout
		// that holds the MapView.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int arg0) {
			};

			@Override
			public void onGetNetworkState(int error) {
				Log.d("aaaa", "onGetNetworkState, error: " + error);
			}
		});

		setContentView(R.layout.activity_getposition);
		mContext = this; 
		jsession = (JSession) getApplication();
		userId = jsession.getuserId();
		blogId = jsession.getblogId();
		Cookies = jsession.getCookie();
		Gender = jsession.getuserGender();
		marker = getResources().getDrawable(R.drawable.gps_markself);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(18);

		// The position last stored by setLastGPSPoint centers the map before any fix arrives; init
		// then recenters on the session's last GeoPoint when one is present, so that one wins.
		GeoPoint Lpoint = getLastGPSPoint();
		if (Lpoint != null)
			mMapController.setCenter(Lpoint);// 设置地图中心点

		mStartBtn = (Button) findViewById(R.id.positionStart);
		mSendLocBtn = (Button) findViewById(R.id.positionSendDingwei);
		btnZoomin = (Button) findViewById(R.id.position_ZoomR);
		btnZoomout = (Button) findViewById(R.id.position_ZoomA);
		mTv = (TextView) findViewById(R.id.positionText);
		mTv.setText("正在搜寻位置");
		mTv.getBackground().setAlpha(180);
		mStartBtn.getBackground().setAlpha(180);

		myListener = new MyLocationListenner();

		mLocClient = new LocationClient(this);

		mLocClient.setAK("YOUR_BAIDU_MAP_KEY");

		mLocClient.registerLocationListener(myListener);

		mLocClient.start();

		myLocationOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		mMapView.refresh();

		// Asks for a fix every 5000 ms with GPS on and full address text, which onReceiveLocation
		// uses to fill the label.
		setOption();

		init();
		// Only onClickMapPoi reacts: it shows the tapped point's label as a short toast and
		// ignores a null POI.
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				String title = "";
				if (mapPoiInfo != null) {
					title = mapPoiInfo.strText;
					Toast.makeText(GetPosition.this, title, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void init() {

		GeoPoint point = jsession.getLastlatlng();
		if (point != null) {
			mMapController.setCenter(point);
			mMapView.refresh();
		}

		mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On restart the options are reapplied and count is reset, so the next fix again
				// becomes the position to send.
				if (!mIsStart) {
					setOption();
					count = 0;
					mLocClient.start();
					mStartBtn.setText(getResources().getText(
							R.string.stopGetPosition));
					mIsStart = true;
				} else {
					mLocClient.stop();
					mIsStart = false;
					mStartBtn.setText(getResources().getText(
							R.string.startGetPosition));
				}
			}
		});

		mSendLocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!sendING) {
					sendING = true;
					// Uses the same "lat---lng" form that setLastGPSPoint writes.
					Position = String.valueOf(GPSpositionX) + "---"
							+ String.valueOf(GPSpositionY);
					Log.i(TAG, "开始发送位置：" + Position);

					String addrtext = (String) mTv.getText();
					Log.i(TAG, "地址：" + addrtext);

					// If no address ever arrived, the label still shows the searching text, so a
					// fallback string is sent instead.
					if (addrtext.equals(getString(R.string.position_searching)))
						addrtext = getString(R.string.position_nosearching);

					// JSONObject.quote escapes the address. For example, lat 30.5, lng 114.3 and
					// label Main St give {"baidu":{"lat":30.5,"lng":114.3,"addr":"Main St"}}.
					String pContent = "{\"baidu\":{\"lat\":" + GPSpositionX
							+ ",\"lng\":" + GPSpositionY + ",\"addr\":"
							+ JSONObject.quote(addrtext) + "}}";
					Log.i(TAG, "开始发送位置555：" + pContent);
					goResult(pContent);
				}
			}
		});

		btnZoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button lowers the zoom level by one and never goes below 4.
				if (setZoom > 4) {
					setZoom--;
					mMapView.getController().setZoom(setZoom);
				}

			}

		});
		btnZoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button raises the zoom level by one and never goes above 19.
				if (setZoom < 19) {
					setZoom++;
					mMapView.getController().setZoom(setZoom);
				}

			}

		});

		initTitleBar();
	}

	private void initTitleBar() {
	}

	@Override
	protected void onPause() {

		// The map view and manager pause and resume together with the activity, alongside the
		// analytics session calls.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Location callbacks stop first, so no fix reaches the map after it is destroyed. The
		// manager is nulled so the null checks in onPause/onResume skip it.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back key-down is handled here; auto-repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves without a position: it does the same cleanup as goResult, but the bundle carries only
	 * the fromGetPosition flag.
	 */
	public void goBack() {
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		backCount++;
		GPSpositionX = 0;
		GPSpositionY = 0;
		sendING = false;
		Bundle b = new Bundle();
		b.putBoolean("fromGetPosition", true);

		GOTO g = new GOTO(this, ModeType.CLASS_NAME.GETPOSITION, ModeType.CLASS_NAME.LISTMSG,
				ModeType.GOTO_TYPE.OUT, b);
		g.go();

	}

	/**
	 * Zeroes the coordinates and stops updates before navigating, so the content string must be
	 * built before this call.
	 */
	public void goResult(String content) {
		sendING = false;
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		backCount++;
		GPSpositionX = 0;
		GPSpositionY = 0;
		Bundle b = new Bundle();
		b.putBoolean("fromGetPosition", true);
		b.putString("positionString", content);
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.GETPOSITION, ModeType.CLASS_NAME.LISTMSG,
				ModeType.GOTO_TYPE.OUT, b);
		g.go();

	}

	public void setOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开 GPS, 设置为true

		option.setAddrType("all");
		option.setCoorType("gps");

		// 5000 ms between fixes; with GPS on and address type "all", each fix can carry an address
		// string.
		option.setScanSpan(5000);

		option.disableCache(false);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(false);

		mLocClient.setLocOption(option);

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Adds fixed offsets to the reported degrees and scales to the integer microdegrees
			// GeoPoint takes. For example, latitude 30.0 becomes 30.006 * 1E6 = 30006000.
			double lat = (location.getLatitude() + 0.006000000052154064) * 1E6;
			double lng = (location.getLongitude() + 0.006500000134110451) * 1E6;

			// The overlay data gets the same offsets but stays in degrees rather than
			// microdegrees.
			locData.latitude = encodeBDtoGPSforLAT(location.getLatitude());

			locData.longitude = encodeBDtoGPSforLNG(location.getLongitude());

			locData.direction = location.getDerect();

			// Only the first fix after a start sets the position to send; getPoint increments
			// count, so later fixes move the map but leave GPSpositionX/Y unchanged.
			if (count == 0) {
				GPSpositionX = location.getLatitude();
				GPSpositionY = location.getLongitude();
			}

			// The unshifted coordinates are stored; getLastGPSPoint reapplies the offsets when it
			// reads them.
			setLastGPSPoint(location.getLatitude(), location.getLongitude());
			String addrstr = location.getAddrStr();
			// A fix with no address text leaves the previous label in place.
			if (addrstr != null && !addrstr.isEmpty()) {
				mTv.setText(addrstr);
			}
			GeoPoint point = new GeoPoint((int) lat, (int) lng);
			if (point != null) {
				// The shifted point is saved in the session, where init reads it to center the map
				// the next time the screen opens.
				jsession.setLastlatlng(point);
				mMapController.animateTo(point);

				getPoint(point, false);
			}
			locData.accuracy = location.getRadius();
			myLocationOverlay.setData(locData);
		}

		/**
		 * Adds the same fixed latitude offset used elsewhere in this class; the result stays in
		 * degrees.
		 */
		public double encodeBDtoGPSforLAT(double blat) {
			return blat + 0.006000000052154064;
		}

		public double encodeBDtoGPSforLNG(double blng) {
			return blng + 0.006500000134110451;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {

			}
			if (poiLocation.hasPoi()) {

			}
		}
	}

	/**
	 * Item overlay that shows the marker for one point; both tap handlers call the base class and
	 * return false, so the tap is not reported as consumed.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext = null;

		PopupOverlay pop = null;

		public OverlayTest(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		// 处理点击事件
		@Override
		protected boolean onTap(int index) {
			super.onTap(index);

			return false;
		}

		// 处理点击事件
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}

	}

	/**
	 * Vibrates for one second when the location client raises a notify event.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(1000);
		}
	}

	/**
	 * Replaces the label text and keeps it in mData; any exception is printed and swallowed.
	 */
	public void logMsg(String str) {
		try {
			mData = str;
			if (mTv != null)
				mTv.setText(mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws from scratch: all overlays are cleared, a marker overlay for the point is added
	 * unless fromfinger is true, and the location overlay is added after it.
	 */
	public void getPoint(GeoPoint point, boolean fromfinger) {
		mMapView.getOverlays().clear();

		if (!fromfinger) {
			OverlayItem item = new OverlayItem(point, addr, addr);
			OverlayTest overlay = new OverlayTest(marker, mMapView);
			mMapView.getOverlays().add(overlay);
			overlay.addItem(item);
		}
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		// This increment is what stops later fixes from overwriting the send position in
		// onReceiveLocation.
		count++;

	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Every message clears the send guard and dismisses the dialog if there is one; only what == 0
	 * is acted on.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sendING = false;
			Bundle data = msg.getData();
			if (dialog != null) {
				dialog.dismiss();
			}

			switch (msg.what) {

			case 0:
				int bdX = data.getInt("lat");
				int bdY = data.getInt("lng");

				// A latitude of zero or less is ignored.
				if (bdX > 0) {

					myPoint = new GeoPoint(bdX, bdY);

					// Reverses the offsets in microdegree form: bdX 30006000 gives (30006000 -
					// 6000) / 1E6 = 30.0 degrees.
					GPSpositionX = (bdX - 6000) / 1E6;
					GPSpositionY = (bdY - 6500) / 1E6;

					// After a position arrives this way, updates stop and the button shows its
					// start label, so no later fix overwrites it.
					mLocClient.stop();
					mIsStart = false;
					mStartBtn.setText(getResources().getText(R.string.startGetPosition));
					getPoint(myPoint, fromfinger);

				}

				break;
			}
		}
	};

	/**
	 * Writes "lat---lng", such as "30.0---114.3", into user_position on the current user's row of
	 * the user table.
	 */
	public void setLastGPSPoint(double x, double y) {
		String position = String.valueOf(x) + "---" + String.valueOf(y);
		ContentValues cv = new ContentValues();
		cv.put("user_position", position);
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		db.updateString(cv, "user", "user_id", userId);
		db.close();
	}

	/**
	 * Reads the stored "lat---lng" string for the current user and builds a shifted GeoPoint the
	 * same way onReceiveLocation does. It returns null when nothing is stored and expects the
	 * string to contain the "---" separator.
	 */
	private GeoPoint getLastGPSPoint() {
		userId = jsession.getuserId();
		String[] Uids = new String[] { String.valueOf(userId) };
		DatabaseHelper dbHelper = new DatabaseHelper(this, "zalradex");
		String Lastposition = dbHelper.selectPosition("user", Uids);
		dbHelper.close();
		GeoPoint point = null;
		if (Lastposition != null) {
			// stored as "lat---lng"
			String[] position = Lastposition.split("---");
			point = new GeoPoint((int) ((Double.parseDouble(position[0]) + 0.006000000052154064) * 1E6),
					(int) ((Double.parseDouble(position[1]) + 0.006500000134110451) * 1E6));
		}
		return point;
	}
}
