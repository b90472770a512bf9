/*
 * Turns a list of UserItem shop entries into rows, using a centre layout for position 0 and a
 * shared item layout for the rest. getView inflates a row only when no recycled view is passed in,
 * and initHolder looks up the row's views once and stores them in a ViewHolder as its tag.
 * setHolder then fills address, name, time and a fixed shop logo from the item at that position.
 * The list is kept by reference, so getCount and getItem follow the caller's list.
 */
package com.torvero.android.homefragment;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.R;
import com.torvero.android.data.UserItem;
import com.torvero.android.emotion.HtmlEmote;
import com.torvero.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListContactItemAdapter extends BaseAdapter {
	
	private List<UserItem> shoplist = new ArrayList<UserItem>();
	private LayoutInflater layoutInflater;
	private ImageLoader mImageLoader;
	private Context mContext;
	
	final int VIEW_TYPE = 5;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_6 = 6;
	final int TYPE_7 = 7;
	private String hDir = null;
	
	public ListContactItemAdapter(Context context, List<UserItem> userlist,String hdir) {
		this.shoplist = userlist;
		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
		this.hDir = hdir;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Examples: position 0 gives 0 whatever its type; type 2 gives 2; types 3 to 5 pass
		// through unchanged; type 0 or 6 falls back to TYPE_1, since getViewTypeCount of 6 allows
		// only 0 to 5.
		int t = shoplist.get(position).getUser_type();
		if(position == 0){
			t = 0; // 第 0 行用中心布局，自成一类，回收时不与别的行互换
		}
		else if(t == 1){
			t = TYPE_1;
		}
		else if(t == 2){
			t = TYPE_2;
		}
		else if(t < 1 || t >= getViewTypeCount()){
			t = TYPE_1; // 类型须在 1 到 getViewTypeCount()-1 之间，别的用户类型同用普通布局
		}
		return t;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, so every value getItemViewType returns must
		// lie in 0 to 5.
		return 6;
	}

	@Override
	public int getCount() {
		return shoplist.size();
	}

	@Override
	public Object getItem(int position) {
		return shoplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		int type = getItemViewType(position);
		ViewHolder holder = null;
		
		// Recycled views come only from rows of the same view type, and position 0 has a type of
		// its own, so its centre layout is never handed to another row.
		if(view == null){
			 
			 if(position == 0){
				 view = LayoutInflater.from(mContext).inflate(R.layout.item_listcontact_center, null);
			 }
			 else{
				 view = LayoutInflater.from(mContext).inflate(R.layout.item_listcontact, null);
			 }
		     holder = initHolder(holder, view, type); 
			
		}
	    else{
			
			holder = (ViewHolder)view.getTag();
		}
		
		setHolder(holder, position);
		return view;
	}
	
	/**
	 * holder and Type are ignored; a fresh holder is always built from the view's ids and set as
	 * its tag so getView can fetch it on reuse.
	 */
	public ViewHolder initHolder(ViewHolder holder, View view, int Type){
		
		ViewHolder newHolder = new ViewHolder();
		
		newHolder.imageHead = (ImageView) view.findViewById(R.id.imgHead);
		newHolder.content = (TextView) view.findViewById(R.id.addrs);
		newHolder.username = (TextView) view.findViewById(R.id.username);
		newHolder.timehms = (TextView) view.findViewById(R.id.timehms);
		view.setTag(newHolder);
		
		return newHolder;
	}
	
	private void setHolder(ViewHolder holder, int position){
		
		UserItem citem = shoplist.get(position);
		
		// A null entry returns early and leaves a recycled row showing its previous values.
		if(citem == null) return;

		String content = citem.getShop_addrs();
		// Each field is skipped when the layout lacks that view or the value is null, which also
		// leaves older text on a recycled row.
		if(holder.content != null && content != null){
			HtmlEmote htmle = new HtmlEmote();
			// The address is shown as the SpannableString that HtmlEmote builds from it, not as
			// plain text.
			SpannableString contentemote = htmle.ContentsEmoteComment(content, mContext);
			holder.content.setText(contentemote);
		}
		String createtime = citem.getContact_time();
		String username = citem.getShop_name();	
		if(holder.username != null && username != null){
			holder.username.setText(citem.getShop_name());
		}
		
		if(holder.timehms != null && createtime != null){
			holder.timehms.setText(createtime);
		}
		if(holder.imageHead != null) {
			// Every row shows the same bundled logo; the items' image addresses are not loaded
			// here.
			holder.imageHead.setImageResource(R.drawable.shoplogo);
		}
		
	}
	

	static class ViewHolder {
		ImageView imageHead = null;
		TextView content = null;
		TextView username = null;
		TextView timehms = null;
	}
}
