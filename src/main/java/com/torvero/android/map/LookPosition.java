/*
 * Shows one saved position on a Baidu map. onCreate reads the "Addr" text and a "PositionXY"
 * string from the launching intent, offsets the coordinates into a GeoPoint, centres the map there
 * at zoom 18, and draws it as the only marker, with the address in a translucent label. init wires
 * up a back button and two zoom buttons that step a shared zoom counter. Both the back button and
 * the hardware back key go through goBack to open the message-list screen. The lifecycle methods
 * forward pause, resume, destroy and state saving to the map view and the map manager, and report
 * pause and resume to Umeng analytics.
 */
package com.torvero.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LookPosition extends Activity {

	private MapView mMapView = null;
	private Button btnBack = null;
	private BMapManager mBMapMan = null;
	private MapController mMapController = null;
	public static Drawable marker;
	public Button btnZoomin, btnZoomout;
	private TextView mTv = null;
	private String mData;
	private int count = 0;
	private String userId = "";
	private MyLocationOverlay myLocationOverlay = null;
	public MKMapViewListener mMapListener = null;
	public double GPSpositionX = 0, GPSpositionY = 0;
	public GeoPoint myPoint = null;
	public String addr, Position;
	/**
	 * Zoom level used by the two custom zoom buttons. It starts at 18 to match the level set in
	 * onCreate, and their listeners keep it between 4 and 19.
	 */
	public int setZoom = 18;

	public NotifyLister mNotifyer = null;
	public int backCount = 0;
	private GeoPoint center;
	// 声音
	public Vibrator mVibrator01;
	private JSession jsession = null;// 全局变量
    private String Cookies;
    private int Gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created and initialised before setContentView inflates the MapView
		// from the layout. The lifecycle methods below start, stop and destroy this same instance.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);

		setContentView(R.layout.activity_lookposition);

		marker = getResources().getDrawable(R.drawable.gps_markself);

		// The application object is cast to JSession, so the app must run with that Application
		// class. It supplies the user id, cookie and gender read below.
		jsession = (JSession) getApplication();// 全局变量

		mMapView = (MapView) findViewById(R.id.bmapsView);

		mMapController = mMapView.getController();
		Intent intent = getIntent();	
		addr = intent.getStringExtra("Addr");
		// 纬度，经度
		String positionText = intent.getStringExtra("PositionXY");
		// The extra is expected as two numbers joined by "---", for example "30.5---114.3". If the
		// extra is missing, the separator is absent or the text is not numeric, this step throws
		// and onCreate stops.
		String[] PositionXY = positionText.split("---");
		GPSpositionX = Double.parseDouble(PositionXY[0]);
		GPSpositionY = Double.parseDouble(PositionXY[1]);
		// Both values get fixed offsets and are scaled by 1E6 into GeoPoint's integer
		// microdegrees, latitude first. For example, 30.5 and 114.3 become 30506000 and 114306500.
		center=new GeoPoint((int)((GPSpositionX+0.006f)*1E6),(int)((GPSpositionY+0.0065f)*1E6));
		userId = jsession.getuserId();// 全局变量
		Cookies = jsession.getCookie();// 全局变量
		Gender = jsession.getuserGender();// 全局变量

		mMapView.setBuiltInZoomControls(true);
		mMapView.setOnTouchListener(null);
		mMapController.setZoom(18);

		mMapController.enableClick(true);
		mMapView.setLongClickable(true);

		btnZoomin = (Button) findViewById(R.id.position_ZoomR);

		btnZoomout = (Button) findViewById(R.id.position_ZoomA);

		mTv = (TextView) findViewById(R.id.positionText);
		mTv.setText(addr);
		mTv.getBackground().setAlpha(180);

		mMapController.setCenter(center);

		init();

		mMapListener = new MKMapViewListener() {
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				// 在此处理地图poi点击事件，显示POI点名称
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					Toast.makeText(LookPosition.this, title, Toast.LENGTH_SHORT)
					.show();	
				}
			}

			public void onGetCurrentMap(Bitmap b) {
				/**
				 * 当调用过 mMapView.getCurrentMap()后，此处会获得屏幕的截图
				 */
			}

			public void onMapAnimationFinish() {
				/**
				 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
				 */
			}

			public void onMapLoadFinish() {

			}

			public void onMapMoveFinish() {

			}
		};

		// The address serves as both the title and the snippet of the single marker item. The item
		// sits at the same offset centre the map was centred on.
		OverlayItem item = new OverlayItem(center,addr, addr);
		item.setMarker(marker);

		OverlayTest overlay = new OverlayTest(marker, mMapView);
		// Clearing the list first leaves this overlay as the only one on the map view; refresh
		// then redraws the map so the new item appears.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overlay);
		overlay.addItem(item);

		mMapView.refresh();
		
		initTitleBar();//通栏
	}
	 private Button btn_titlebar_back =null;//返回按钮
	   private TextView text_titlebar_name =null;//名字
	   private ImageButton btn_titlebar_option=null;//选项按钮
	   
	private void initTitleBar(){
		
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(1000);
		}
	}

	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		PopupOverlay pop = null;
		private Context mContext = null;

		public OverlayTest(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			super.onTap(index);
			return false;
		}

		/**
		 * A tap anywhere on the map hides the popup if one is attached, then runs the base
		 * handling and reports false.
		 */
		public boolean onTap(GeoPoint pt, MapView mapView) {

			if (pop != null) {
				pop.hidePop();
			}

			super.onTap(pt, mapView);
			return false;
		}

	}

	private void init() {

		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		
		btnZoomin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The button held in btnZoomin lowers the level by one per press and stops at 4.
				// The counter decides the next value, not the map's current level, so from 18 the
				// presses give 17, 16 and so on down to 4.
				if (setZoom > 4) {
					setZoom--;
					mMapView.getController().setZoom(setZoom);
				}

			}
		});

		btnZoomout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The other button raises the level one step per press, up to 19.
				if (setZoom < 19) {
					setZoom++;
					mMapView.getController().setZoom(setZoom);
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first BACK event is handled, so holding the key does not call goBack
		// repeatedly. That event is consumed, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没重复
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goBack() {
		// 切换界面，带参数
		Bundle data = new Bundle();
		// The bundle carries fromLookPosition=true to the message-list screen, which GOTO opens
		// from LOOKPOSITION with type OUT.
		data.putBoolean("fromLookPosition", true);
		GOTO activity = new GOTO(LookPosition.this,ModeType.CLASS_NAME.LOOKPOSITION, ModeType.CLASS_NAME.LISTMSG,ModeType.GOTO_TYPE.OUT, data);
		// backCount and the stored coordinates are zeroed before the screen switches.
		backCount = 0;
		GPSpositionX = 0;
		GPSpositionY = 0;
		activity.go();
	}

	public void logMsg(String str) {
		try {
			// Stores the text and shows it in the address label if the label is bound. Any
			// exception is printed rather than thrown.
			mData = str;
			if (mTv != null)
				mTv.setText(mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The map view is paused and the manager stopped before super.onPause, and onResume
		// restarts them in the same order. The null check skips the manager once onDestroy has
		// released it.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Setting the field to null after destroy is what makes the checks in onPause and
			// onResume skip the manager.
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves and restores its own state in the same bundle the activity uses.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
