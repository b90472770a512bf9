/*
 * Holds one photo's URLs, ids and display flags, and builds the album list that a full-size viewer
 * pages through. doTempAlbum clears the list returned by JSession's getAlbumTemp and refills it,
 * either from this item's JSON photo array or from the image messages (type 2) in JSession's
 * getlistMsgarr, converting each message with toPhotoItem. findPosition searches that same list
 * for a photo id, so it only gives a useful index after doTempAlbum has filled it. Each
 * constructor sets its own subset of fields and leaves the rest at their declared defaults.
 */
package com.torvero.android.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通图片数据
 */
public class PhotoItem implements Serializable {

	private String mUrl=null;//压缩的图片url地址
	private String rUrl=null;//原始尺寸的图片url地址
	private String Date=null;
	private int type=0;
	private int PhotoId;
	private String UserId="";
	/**
	 * Starts at 1, so constructors that take no status still report 1.
	 */
	private int Status=1;
	private int ParentId=0;
	private int From=0;      //发送来源
	private int CommentCnt=0;
	private String Content=null;
	private String Head=null;
	private int BlogId=0;
	private int AlbumId;
	private int OpenView;
	private int OpenComment;
	/**
	 * Only doTempAlbum reads this, for LISTDIARY, and only the three-argument String constructor
	 * sets it.
	 */
	private String pJson;    //json格式的图片列表数据
	
	private boolean superPhoto=false;
	
	public PhotoItem(int photo_id,String content,String userId,int album_id,int status,String create_time,
			String mUrl,String rUrl,int blog_id,int commentCnt, int type, int from_where) {
		
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		this.Date=create_time;
		this.PhotoId=photo_id;
		this.UserId=userId;
		this.type=type;
		this.AlbumId=album_id;
		this.BlogId=blog_id;
		this.Status=status;
		this.From=from_where;
		this.Content=content;
		this.CommentCnt=commentCnt;
	}
	
	/**
	 * Used for each album entry, with the user and blog ids taken from the item the list is built
	 * from.
	 */
	public PhotoItem(int photo_id,String rUrl, String mUrl,String userId,int blog_id) {
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		this.PhotoId=photo_id;
		this.UserId=userId;
		this.BlogId=blog_id;
	}
	
	public  PhotoItem(int type){
		this.type=type;
	}
	
	public PhotoItem(int photo_id,String content,String userId,int album_id,int status,String create_time,
			String mUrl,String rUrl,int blog_id,int commentCnt, int type, int from_where, int openComment, int openView) {
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		this.Date=create_time;
		this.PhotoId=photo_id;
		this.UserId=userId;
		this.type=type;
		this.AlbumId=album_id;
		this.BlogId=blog_id;
		this.Status=status;
		this.From=from_where;
		this.Content=content;
		this.CommentCnt=commentCnt;
		this.OpenView=openView;
		this.OpenComment=openComment;
	}
	
	//pjson==图片列表的json数据
	public PhotoItem(String pjson,String userId,int blogId){
		// The list is not parsed here; doTempAlbum parses it when the album is built.
		this.pJson=pjson;
		this.UserId=userId;
		this.BlogId=blogId;
	}
	
	
	public PhotoItem(int photo_id,String rUrl,String mUrl) {
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		this.PhotoId=photo_id;
		
	}
	public PhotoItem(int photo_id,String rUrl) {
		this.rUrl=rUrl;
		this.PhotoId=photo_id;
		
	}
	
	public PhotoItem(List<MsgItem> lm) {
		
		
	}
	
	
	/**获取PhotoItem 在大图列表中的位置
	 * @param photoid
	 * @return
	 */
	public int findPosition(int photoid){
		
		// Scans every entry and keeps the last match, so duplicate ids resolve to the later index.
		// No match or a null list returns 0, the same as a match at the start. Example: ids [7, 9,
		// 7] with photoid 7 give 2.
		int index=0;
		JSession jsession=JSession.getInstance();
		int size=0;
		if(jsession.getAlbumTemp()!=null){
			size=jsession.getAlbumTemp().size();
		}
		for(int i=0;i<size;i++){
			if(jsession.getAlbumTemp().get(i).getPhotoId()==photoid){
				index=i;
			}
		}
		return index;
	}

	
	/**
	 * @param cn 数据来源，type
	 * 
	 * 格式化相册列表数据
	 * */
	public  void doTempAlbum(ModeType.CLASS_NAME cn)
	{
		JSession jsession=JSession.getInstance();
		// Clearing first means any case that adds nothing leaves the list empty, including a class
		// name with no case below.
		jsession.getAlbumTemp().clear();
		switch (cn) {
		case LISTDIARY:
			try {
				// Each element must be an object with PhotoId, real and min. A missing key or bad
				// JSON throws JSONException, which is printed and ends the loop, keeping the
				// entries added before it.
				JSONArray jphotos=new JSONArray(pJson);
				JSONObject jphoto=new JSONObject();
				for(int i=0;i<jphotos.length();i++){
					jphoto=(JSONObject) jphotos.get(i);
					int photoid=jphoto.getInt("PhotoId");
					String rUrl=jphoto.getString("real");
					String mUrl=jphoto.getString("min");
					PhotoItem pi=new PhotoItem(photoid,rUrl,mUrl,UserId,BlogId);
					jsession.getAlbumTemp().add(pi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case LISTMSG:
			//保存msgarr中的图片数据，转换成PhotoItem
			  int size=0;
			  if(jsession.getlistMsgarr()!=null){
				  size=jsession.getlistMsgarr().size();
			  }
			  //临时存储聊天图片（图片的消息类型为2）
			  if(size>0){
				 for(int i=0;i<size;i++){
					 if(jsession.getlistMsgarr().get(i).getType()==2){
						 // toPhotoItem also writes the message's user, blog and URLs into this
						 // item, so after the loop this item holds the values of the last image
						 // message.
						 PhotoItem pi=this.toPhotoItem(jsession.getlistMsgarr().get(i));
						 if(pi!=null) jsession.getAlbumTemp().add(pi);
					 }
				 }
			  }
			break;
		}
	}
	
	/**
	 * 把msg转换成PhotoItem
	 * @param mi
	 * @return
	 */
	public PhotoItem toPhotoItem(MsgItem mi){
		PhotoItem pi=null;
		// Other message types give null, which doTempAlbum skips.
		if(mi.getType()==2){ //photoid,rurl,murl,user_id,blog_id
			this.UserId=mi.getUserId();
			this.BlogId=mi.getBlogId();
			this.mUrl=mi.getmUrl();
			this.rUrl=mi.getrUrl();
			pi=new PhotoItem(mi.getPhotoId(),rUrl, mUrl,UserId,BlogId);
		}
		return pi;
		
	}
	
	
/****************************GET/SET*******************************/
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String murl) {
		this.mUrl = murl;
	}

	public String getrUrl() {
		return rUrl;
	}

	public void setrUrl(String rurl) {
		this.rUrl = rurl;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhotoId(int Photo_id) {
		PhotoId = Photo_id;
	}
	
	public int getPhotoId() {
		return PhotoId;
	}

	public String getUserId() {
		return UserId;
	}
	
	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setContent(String content) {
		Content = content;
	}
	
	public String getContent() {
		return Content;
	}

	public void setStatus(int status) {
		Status = status;
	}
	
	public int getStatus() {
		return Status;
	}	

	public void setParentId(int parentId) {
		ParentId = parentId;
	}
	
	public int getParentId() {
		return ParentId;
	}	

	public void setFrom(int from) {
		From = from;
	}
	
	public int getFrom() {
		return From;
	}
	
	public void setCommentCnt(int commentCnt) {
		CommentCnt = commentCnt;
	}
	
	public int getCommentCnt() {
		return CommentCnt;
	}	


	public void setHead(String head) {
		Head = head;
	}
	
	public String getHead() {
		return Head;
	}
	
	/*blog_id*/
	public void setBlogId(int blog_id) {
		BlogId = blog_id;
	}
	
	
	public int getBlogId() {
		return BlogId;
	}
	
	/*album_id*/
	public void setAlbumId(int album_id) {
		AlbumId = album_id;
	}
	
	
	public int getAlbumId() {
		return AlbumId;
	}
	
	/*view_power*/
	public void setOpenView(int open_view) {
		OpenView = open_view;
	}
	
	
	public int getOpenView() {
		return OpenView;
	}
	
	/*comment_power*/
	public void setOpenComment(int open_comment) {
		OpenComment = open_comment;
	}
	
	
	public int getOpenComment() {
		return OpenComment;
	}
	
	
	/*标记是否是特殊照片*/
	
	public void setSuperPhoto(boolean superphoto) {
		superPhoto = superphoto;
	}
	
	
	public boolean getSuperPhoto() {
		return superPhoto;
	}

}
