/*
 * Holds one album's fields exactly as received, with plain getters and setters and no checks or
 * conversions.
 */
package com.torvero.android.data;

public class AlbumItem {

	private int AlbumId;
	private String AlbumName=null;
	private String AlbumDescription=null;
	private String CoverUrl=null;
	private String Date=null;
	private int UserId=-1;
	private int Status=1;
	private int Type=0;
	private int Count=0;
	private String Tags=null;
	private int Blogid=0;
	

	
	/**
	 * Sets all eleven fields, so none of the initial values above survives construction. The
	 * argument order differs from the field order: blog_id comes before status, count comes before
	 * type, and create_time fills Date. Because several of these are ints, swapped arguments still
	 * compile.
	 */
	public  AlbumItem(int album_id,int userId,String album_name,String album_description,String cover_url,String create_time,int blog_id,int status,int count,int type,String tags) {
		AlbumName=album_name;
		AlbumDescription=album_description;
		Date=create_time;
		AlbumId=album_id;
		UserId=userId;
		Type=type;
		Blogid=blog_id;
	    Status=status;
	    Tags=tags;
	    Count=count;
	    CoverUrl=cover_url;
	}
	
	
	
	public String getAlbumName() {
		return AlbumName;
	}
	public void setAlbumName(String albumName) {
		this.AlbumName = albumName;
	}
	
	
	public String getAlbumDescription() {
		return AlbumDescription;
	}
	public void setAlbumDescription(String albumDescription) {
		this.AlbumDescription = albumDescription;
	}

	
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String curl) {
		this.CoverUrl = curl;
	}
	
	/**
	 * Returns the create_time string as passed, unparsed.
	 */
	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}
	
	
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		this.Type = type;
	}
	
	public void setAlbumId(int Album_id) {
		this.AlbumId = Album_id;
	}
	
	public int getAlbumId() {
		return AlbumId;
	}
	
	
	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}
	
	
	public void setTags(String tags) {
		this.Tags = tags;
	}
	
	public String getTags() {
		return Tags;
	}
	
	
	public void setStatus(int status) {
		this.Status = status;
	}
	
	public int getStatus() {
		return Status;
	}

	public void setCount(int count) {
		// Count is stored as given and is not derived from or kept in step with anything in this
		// class.
		this.Count = count;
	}
	
	public int getCount() {
		return Count;
	}
	
	public void setBlogid(int blog_id) {
		this.Blogid = blog_id;
	}
	
	public int getBlogid() {
		return Blogid;
	}
	
}
