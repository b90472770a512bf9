/*
 * Holds a user's id, avatar and shop details and passes them between Android components as a
 * Parcelable. writeToParcel writes the id and then five strings, and CREATOR reads them back in
 * that same order into the constructor, so the two must change together. user_type keeps its
 * default of 1 because neither path sets it.
 */
package com.torvero.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息元素
 *
 */
public class UserItem implements Parcelable {
	//用户信息
	private int user_id=0;
	private String user_avatar;
	private int user_type=1;
	private String shop_name;
	private String shop_addrs;
	private  String shop_contact_tel;
	
	
	private  String tel;
	private  String email;
	private  String contact_time;
	/**
	 * The tel argument fills shop_contact_tel, and the email argument is not kept in any field.
	 */
	public  UserItem( int userId,String avatar ,String addrs,String shopName,String email,String tel,String time){
		this.shop_contact_tel=tel;
		this.shop_name=shopName;
		this.shop_addrs=addrs;
		this.user_id=userId;
		this.user_avatar=avatar;
		this.contact_time=time;	
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	
	public int getUser_type() {
		return user_type;
	}
	public String getShop_addrs() {
		return shop_addrs;
	}
	public String getContact_time() {
		return contact_time;
	}
	public String getShop_name() {
		return shop_name;
	}
	
	
	public String getShop_contact_tel() {
		return shop_contact_tel;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(user_id);
		out.writeString(user_avatar);
		out.writeString(shop_addrs);
		out.writeString(shop_name);
		out.writeString(shop_contact_tel);
		out.writeString(contact_time);
	}

	public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>() {
		public UserItem createFromParcel(Parcel in) {
			// Passes null for email because writeToParcel writes no email. The remaining reads
			// match the write order: id, avatar, addrs, name, tel, time.
			return new UserItem(in.readInt(), in.readString(), in.readString(), in.readString(), null, in.readString(), in.readString());
		}

		public UserItem[] newArray(int size) {
			return new UserItem[size];
		}
	};
}
