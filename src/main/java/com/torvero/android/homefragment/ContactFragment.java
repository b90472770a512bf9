/*
 * Shows a pull-to-refresh list of seven fixed shop entries built in onCreate and drawn by
 * ListContactItemAdapter, and reports page start and end to the Umeng analytics agent on resume
 * and pause. onCreate reads the fragment name from the arguments set by newInstance and takes
 * cookie, directories and user id from the JSession singleton before building the adapter that
 * onCreateView attaches. Tapping any row opens the message list screen through GOTO. Pulling
 * either way runs a GetDataTask whose background step does no work, so its onPostExecute just ends
 * the refresh animation. A Handler rebuilt on every resume turns message codes into toasts or
 * refresh prompts.
 */
package com.torvero.android.homefragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.data.UserItem;
import com.torvero.android.image.ImageLoader;
import com.torvero.android.pulltorefresh.PullToRefreshBase;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment {
	
	private static final String TAG = "ContactFragment";
	private Context mContext;
	protected static final String LinearLayout = null;
	public static ImageView imageThumbnails;
	private String fragmentName ;
	
	private String defaultName = "Contact";
	
	
	private ListView mListView;
	private ListContactItemAdapter mListContactItemAdapter;
	
	
	private PullToRefreshListView listView;
    private RadioGroup radioType;
    private TextView editAnswer;
	private ToastNotice notice;
	private JDialog dialog;
	public JSession jsession;
	private Handler mHandler;
	
	private String qCate = "";

	private String userid = "";
	private boolean updateING = false;
	private ImageLoader mImageLoader;
	private String pDir = null;
	private String hDir = null;
	private static String Cookies; 
	
	private int theOldestQId = 0;
	private int Id = 0;
	
	private List<UserItem> shops = new ArrayList<UserItem>();
	
	
	/**
	 * Factory that stores the display name under the "Name" key; onCreate reads it back from the
	 * same key.
	 */
	public static ContactFragment newInstance(String name) {
		ContactFragment newFragment = new ContactFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Name", name);
		newFragment.setArguments(bundle);

		return newFragment;
	}
	
	private String[] sRadioType = new String[] {  };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// A fragment created without arguments gets an empty name, which initQtype treats as not
		// matching defaultName.
		fragmentName = (bundle != null ? bundle.getString("Name") : "");
		
		mContext = getActivity();
		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		// Session directory slots 1 and 4; hDir is the one handed to the adapter below.
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		userid = jsession.getuserId();
		// The first entry lands at position 0, which the adapter always draws with its separate
		// centre layout; entries 0 and 1 both carry type 1.
		UserItem user0 = new UserItem(1,"http://img42.nipic.com/20130320/13307_091045266000_1.jpg","客服可以帮您挑选您想要的任何商品，告诉您送货时间，您下单后，就可以等送货上门了","示例商城总呼叫中心","","","2014-05-1");
		UserItem user1 = new UserItem(1,"http://img42.nipic.com/20130320/13307_091045266000_1.jpg","示例省示例市甲区示例北路示例大厦","示例商城甲区门店","","","2014-05-1");
		UserItem user2 = new UserItem(2,"http://shop.example/public/html/images/commodity/rice/rice_pro7.png","示例市乙区示例北路示例大厦","示例商城乙区一号门店","","","2014-05-1");
		UserItem user3 = new UserItem(3,"http://shop.example/public/html/images/commodity/shop_car/car_shop8.png","示例市丙区","示例商城丙区门店","","","2014-05-1");
		UserItem user4 = new UserItem(4,"http://shop.example/public/html/images/index/surpermarket.jpg","示例市乙区示例镇示例科技","示例商城乙区二号门店","","","2014-05-1");
		UserItem user5 = new UserItem(5,"http://shop.example/public/html/images/commodity/shop_shopping/shopping_shop17.png","示例市丁区示例北路示例大厦","示例商城丁区门店","","","2014-05-1");
		UserItem user6 = new UserItem(6,"http://shop.example/public/html/images/commodity/shop_electric/electric_shop14.png","示例市丙区示例中路","示例商城丙区二号门店","","","2014-05-1");
		shops.add(user0);
		shops.add(user1);
		shops.add(user2);
		shops.add(user3);
		shops.add(user4);
		shops.add(user5);
		shops.add(user6);
		// The adapter keeps this same list object, so later changes to shops show up once the
		// adapter is told the data changed.
		mListContactItemAdapter = new ListContactItemAdapter(mContext, shops, hDir);
		
	}
	
	@Override  
    public void onResume() {  
		super.onResume();  
		// mHandler exists only after the first resume; sendShowRefreshMsg posts to it.
		initQtype();
		initHandler();
		MobclickAgent.onPageStart("ContactFragment");
	}   

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactFragment");
      
    }
    /**
     * Clears qCate only when the fragment name equals defaultName; any other name leaves it as it
     * was.
     */
    public void initQtype(){
    	if(fragmentName != null && fragmentName.length() != 0 && defaultName.equals(fragmentName))
    		qCate = "";
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		listView = (PullToRefreshListView)view.findViewById(R.id.listview);
		// The adapter goes on the inner ListView, while click and refresh listeners go on the
		// pull-to-refresh wrapper.
		mListView = listView.getRefreshableView();
		mListView.setAdapter(mListContactItemAdapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                    // Every row leads to the same screen; position and id are not used.
                    GOTO g = new GOTO(mContext,ModeType.CLASS_NAME.HOMEACTIVITY,ModeType.CLASS_NAME.LISTMSG,ModeType.GOTO_TYPE.IN);
			        g.go();
				Log.i(TAG,"到这里来了---"+TAG);
                 
                		}
            
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        	
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	            // The task ends the refresh on the UI thread once its background step returns; the
	            // sleeping thread below does not touch the list.
	            new GetDataTask(refreshView).execute();
	            new Thread(){  
					@Override  
					public void run() {  
						try {  
							Thread.sleep(200);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  
				    } 
				}.start(); 
	        }
		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Same handling as a pull down: one new task per pull, tied to the view that was
				// pulled.
				new GetDataTask(refreshView).execute();
	            new Thread(){  
					@Override  
					public void run() {  
						try {  
							Thread.sleep(200);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  
				    } 
				}.start(); 
			}
    	});
         
		return view;
	}
	
	/**
	 * Loads the cached list for the category chosen by initQtype.
	 */
	public void show(){
		getCacheList(qCate);
	}
	private void getCacheList(String cate){
	}
	
	private void initHandler(){
		 mHandler = new Handler(){
			 
			@Override
			public void handleMessage(Message msg){
				Bundle lmsg = msg.getData();
				ArrayList<UserItem> msgdata_new = new ArrayList<UserItem>();
				// Every message, whatever its code, clears updateING and dismisses any open dialog
				// before the switch.
				updateING = false;
				
				if(dialog != null)dialog.dismiss();
				
				switch(msg.what){
					 
						
					case 1:
					Cookies = jsession.getCookie();
						List msgData = (List) lmsg.getParcelableArrayList("msgData").get(0);
						break;
					case 2:
						
						Cookies = jsession.getCookie();
						msgdata_new = lmsg.getParcelableArrayList("msgData");
						break;
					case 77:
						
						// arg1 of 1 means top and any other value bottom, matching
						// sendShowRefreshMsg, which writes 1 or 2.
						ModeType.PULL_POSITION position = (msg.arg1 == 1) ? ModeType.PULL_POSITION.TOP : ModeType.PULL_POSITION.BOTTOM;
						showRefreshDialog(position);
						
						break;
					case RunnableCode.NETWORK_ERR:
						
						// arg2 is passed through to ToastNotice for the network and login-timeout
						// notices.
						notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
						notice.Show();
						break;
					case 118:
						notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
						notice.Show();
						break;
					case 110:
						// arg2 TOP selects the "no newer" notice and BOTTOM the "no older" notice.
						if(msg.arg2 == Gravity.TOP)
						 notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_NEWER);
						else if(msg.arg2 == Gravity.BOTTOM)
						 notice = new ToastNotice(mContext, msg.arg2, ModeType.TOASTNOTICE_TYPE.NO_Q_OLDER);
						notice.Show();
						break;
					default:
						break;
				}
			}
		};
	}
	
	private void sendShowRefreshMsg(ModeType.PULL_POSITION position){
		Message msg = new Message();
		msg.what = 77;
		// Encodes the position for case 77 of the handler: TOP becomes 1, BOTTOM becomes 2.
		msg.arg1 = (position == ModeType.PULL_POSITION.TOP) ? 1 : 2;
		mHandler.sendMessage(msg);
	}
	
	private void showRefreshDialog(ModeType.PULL_POSITION position){
		// Maps a top pull to the refresh dialog with tab bar and a bottom pull to the one without.
		ModeType.DIALOG_TYPE dtype = (position == ModeType.PULL_POSITION.TOP) ? ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR : ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Holds the view that started the pull so the task can stop that view's refresh indicator when
	 * it finishes.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;
		public GetDataTask(PullToRefreshBase<?> refreshedView){
			mRefreshedView = refreshedView;
		}
	    @Override
	    protected Void doInBackground(Void... params) {
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	// onPostExecute runs on the UI thread, where onRefreshComplete may touch the view.
	    	mRefreshedView.onRefreshComplete();
	        super.onPostExecute(result);
	    }

	}

	
	
}
