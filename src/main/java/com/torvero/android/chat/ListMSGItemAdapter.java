/*
 * Feeds a chat list with message rows. Each MsgItem in the list is classified by sender and
 * message kind, every row inflates the same message layout, and the ChatMsgView inside a row is
 * set up once when the row is created and refilled on every bind. The user and guest ids are read
 * from the session once, in the constructor, and decide which rows count as one's own. The list
 * view recycles rows per view type, so a recycled row always carries the holder that was set on it
 * when it was inflated.
 */
package com.torvero.android.chat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.image.ImageLoader;

import java.util.List;

public class ListMSGItemAdapter extends BaseAdapter {

	/**
	 * Only the caller's list reference is stored, so changes the caller makes to that list show up
	 * here; getCount reads its size on each call rather than using mCount.
	 */
	private List<MsgItem> postlist;
	private LayoutInflater layoutInflater;
	private int mCount;
	private Context mContext;; 
	/**
	 * These are static, so constructing a new adapter overwrites the head values for every
	 * instance of this class.
	 */
	private static int sh,th;
	private static String selfHead,taHead;
	private static  boolean mBusy=false;
	private String pDir,hDir;
	private String userId="";
	private static String guestId;
	private ImageLoader mImageLoader;
	private int[] statusResouce;
	private String[] statusDescription;
	private Handler mHandler;
	
	private static final String TAG = "ListMSGItemAdapter";
	
	/**
	 * Both ids are read from the session only here, so a later change of login is not seen until a
	 * new adapter is built.
	 */
	public ListMSGItemAdapter(Context context, List<MsgItem> postlist,String selfhead,String tahead,
			float dms,String pdir,String hdir,Handler handler) {
		mHandler=handler;
		this.postlist = postlist;
		layoutInflater = LayoutInflater.from(context);
		mCount = postlist.size();
		mContext=context;
		selfHead=selfhead;
		taHead=tahead;
		userId=JSession.getInstance().getuserId();
		guestId=JSession.getInstance().getGuestId();
		pDir=pdir;
		hDir=hdir;
		mImageLoader = new ImageLoader(context);
		Resources res = mContext.getResources();
        statusDescription = res.getStringArray(R.array.status_description);
	}

	// 自己的消息 1-7，对方的消息 11-17，其他为 0
	public int getItemViewType(int position){
		// A message counts as one's own when its user id equals either the logged-in id or the
		// guest id. For example, a kind-3 message from the user gives 3, the same kind from anyone
		// else gives 13, and a kind outside 1 to 7 gives 0 either way.
		int type=0;
		int mtype=postlist.get(position).getType();
		String u_id=postlist.get(position).getUserId();

		if(userId!=null&&(userId.equals(u_id)||guestId.equals(u_id))){
		switch(mtype){
			case 1:type=1;break;
			case 2:type=2;break;
			case 3:type=3;break;
			case 4:type=4;break;
			case 5:type=5;break;
			case 6:type=6;break;
			case 7:type=7;break;
			default:break;
		}}
		else {switch(mtype){
			case 1:type=11;break;
			case 2:type=12;break;
			case 3:type=13;break;
			case 4:type=14;break;
			case 5:type=15;break;
			case 6:type=16;break;
			case 7:type=17;break;
			default:break;
		}}
		return type;
	}
	/**
	 * Must be larger than the largest type returned, 17, because the list view uses each type as
	 * an index into its recycle pools.
	 */
	public int getViewTypeCount(){
		return 19;
	}
	 public int getCount() {
		return postlist.size();
	}

	@Override
	public  Object getItem(int position) {
		 return postlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public  View getView(int position, View view, ViewGroup viewGroup) {
		// The type only decides which recycle pool a row is drawn from. Every case below inflates
		// the same layout, so rows are reused only among rows of the same sender and kind.
		int type=getItemViewType(position);
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			switch(type){
     		case 0:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;case 1:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 2:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 3:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 4:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 5:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 6:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 7:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			
     			break;
     			
     			
     		case 11:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 12:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 13:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 14:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 15:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 16:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			break;
     		case 17:
     			view= LayoutInflater.from(mContext).inflate(R.layout.item_msg, viewGroup, false);
     			
     			break;
     			
     			
     		// A type outside 0 to 7 and 11 to 17 inflates nothing and leaves view null.
     		default: 
     			break;
			}
			if(view==null){
				Log.i(TAG,""+type);
			}
			holder.msgView = (ChatMsgView) view.findViewById(R.id.item_msg);
			// init runs only when a row is first inflated, with the item at that first position
			// and the handler. Later binds of the recycled row go through setContent alone.
			holder.msgView.init(postlist.get(position),position,mHandler);
			view.setTag(holder);
			
		}
	   else {
		   // A recycled row was inflated by this method for the same type, so its tag is the
		   // holder set above.
		   holder = (ViewHolder) view.getTag();
	   }
		// Runs on every bind, new or recycled, so the row shows the item that is now at this
		// position.
		holder.msgView.setContent(postlist.get(position),position);
				

		return view;

	}
	class ViewHolder {
		ChatMsgView msgView;
	}

}
