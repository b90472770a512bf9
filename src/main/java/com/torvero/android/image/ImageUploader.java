/*
 * Uploads one local image file as a multipart POST and reports the outcome to a caller's Handler.
 * A constructor records the cookies, handler, file path and a CLASS_NAME mode, plus an album id,
 * gender, message id or pop type depending on the overload. doInBackground picks the endpoint from
 * that mode, streams the file and keeps the first response line in sjson. onPostExecute parses
 * that line as JSON, copies mode-specific fields into the shared bundle and calls sendMsg, which
 * turns the server ret code and mode into a Message sent with that bundle.
 */
package com.torvero.android.image;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.CLASS_NAME;
import com.torvero.android.data.RunnableCode;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an AsyncTask: doInBackground returns "finished" or "error", and onPostExecute receives
 * it on the UI thread; neither the params argument nor progress values are read.
 */
public class ImageUploader extends AsyncTask<Object, Integer, String> {
	
	     private static final String TAG = "ImageUploader";
	     /**
	      * Connection and request stream are fields assigned during each doInBackground run.
	      */
	     HttpURLConnection connection=null;  
	     DataOutputStream outputStream=null;  
	     DataInputStream inputStream = null; 
	     /**
	      * The five endpoint fields stay empty until doInBackground builds them from API_URL at
	      * the start of each run.
	      */
	     private  String PhotoMsgPostUrl =""; 
	     private  String PhotoPostUrl ="" ; 
	     private  String ChangeHead ="" ;
	     private  String ChangeAppBg ="" ;
	     private  String ChangeBlogHead ="" ;
	     /**
	      * Starts as "error", so any run that does not reach a non-empty response line returns
	      * "error".
	      */
	     private  String result = "error";
	     public static String newCookies;
	     /**
	      * Static, so each constructor overwrites the value seen by every instance; it is sent as
	      * the Cookie request header and copied into the LISTMSG result bundle.
	      */
	     public static String Cookies;
	     /**
	      * 0 means no AlbumId query fragment is appended in LISTGALLERY mode.
	      */
	     private int AlbumId = 0;
	     /**
	      * Selects the endpoint and result handling in HOMEACTIVITY mode; it stays 0 unless the
	      * last constructor is used, and 0 matches neither popType case.
	      */
	     private int popType = 0;
	     public void getCookies(HttpResponse resp){
			 Cookie ck = new Cookie(resp);	
			 ck.getCookies();
		 }
	 
	    /**
	     * searchStrs is a regular expression, and the result is true when removing all matches
	     * shortens str: "a.b" with "\\." gives lengths 3 and 2, so true.
	     */
	    public boolean containsAny(String str,String searchStrs){
	        return str.length() != str.replaceAll(searchStrs,"").length();
	    }

		/**
		 * Only the chat constructor sets userId and textData; the other constructors leave both
		 * null.
		 */
		private String userId,textData = null;
		private Handler mHandler;
		Map<String, String> params;;
		private Context Ctx; 
		private String sjson = null,URL;  
		private JSONObject resultJson,photoinfo;  
		/**
		 * One Bundle is filled in onPostExecute and attached by sendMsg to whatever message it
		 * sends, errors included.
		 */
		private Bundle bundle=new Bundle();  
		private String CreateTime;  
		private int userGender,photoId;  
		private String spFile;

		private int initMsgId = 0;
		/**
		 * FROM_ADDDIARY and FROM_ADDBBS are used as Type query values, while FROM_CHANGE_BLOGHEAD
		 * and FROM_CHANGE_USERHEAD are compared with popType.
		 */
		private final int FROM_ADDDIARY =1 ,FROM_ADDBBS = 5 , FROM_CHANGE_BLOGHEAD = 2,FROM_CHANGE_USERHEAD = 3;
		// 服务器返回的ret
		private int ret;  
		private int msgId; 
		// 消息类型
	    private CLASS_NAME From;

	    /**
	     * Chat-message constructor: besides the common fields it resolves the sender id and name
	     * from JSession, and builds textData, which doInBackground URL-encodes into the LISTMSG
	     * endpoint.
	     */
	    public ImageUploader(int initMsgId,String cookies, Handler handler, int gender, String spfile,CLASS_NAME from) 
	    {  
	        super();  
	        //初始化msgId  
	        this.initMsgId = initMsgId;
	        //初始化Cookies  
	    	mHandler = handler; 
	    	Cookies = cookies;
	    	//初始化user性别  
	    	userGender = gender;  
	    	//初始化spFile  
	    	spFile = spfile;  
	    	//初始化Type  
	    	From = from; 
	    	
	    	String deviceId = JSession.getInstance().getDeviceId_2(); 
			userId = JSession.getInstance().getuserId();
			// A null or empty user id falls back to the guest id; LISTMSG later parses
			// userId.substring(2) as an int, so the id needs digits after its first two
			// characters.
			if(userId == null || (userId != null && userId.length() == 0)) userId = JSession.getInstance().getGuestId();
			String UserName =  JSession.getInstance().getUserName_kf();
			if(TextUtils.isEmpty(UserName)) UserName =  JSession.getInstance().getGuestId(); 
			
			// The message body carries the local file path spfile, with type fixed at 4 and
			// roomuserid at 0.
			textData = "{\"uid\": \"" + userId + "\",\"username\": \"" + UserName + "\" ," +
					"\"roomuserid\":\"0\" , " +
					"\"msg\":\"" + spfile + "\",\"type\":\"4\",\"ostype\":\"" + JSession.Ostype + "\",\"device\":\"" + deviceId + "\"}"; 
			
	    }  

	    /**
	     * Gallery constructor; an albumId above 0 adds an AlbumId query fragment in LISTGALLERY
	     * mode.
	     */
	    public ImageUploader(String cookies, int albumId, Handler handler,String spfile,CLASS_NAME from) 
	    {  
	        super();  
			//初始化handler
			mHandler = handler; 
			
    		//初始化Cookies  
	    	Cookies = cookies;  
	    	//初始化albumId 
	    	AlbumId = albumId;
	    	//初始化spFile  
	    	spFile = spfile;  
	    	//初始化Type  
	    	From = from;  
	    }  

	    /**
	     * Constructor without extra data: popType stays 0 and userId and textData stay null.
	     */
	    public ImageUploader(String cookies, Handler handler, String spfile,CLASS_NAME from) 
	    {  
	        super();   
			mHandler = handler;  
    		//初始化Cookies  
	    	Cookies = cookies;  
	    	//初始化spFile  
	    	spFile = spfile;  
	    	//初始化Type  
	    	From = from;  
	    }  
	    
	    /**
	     * Constructor for HOMEACTIVITY mode, where poptype picks the blog-logo or user-head
	     * endpoint.
	     */
	    public ImageUploader(String cookies, Handler handler, String spfile,CLASS_NAME from,int poptype) 
	    {  
	        super();   
			mHandler = handler;  
			
    		//初始化Cookies  
	    	Cookies = cookies;  
	    	//初始化spFile  
	    	spFile = spfile;  
	    	//初始化Type  
	    	From = from;  
	    	popType = poptype;
	    }  
	    
		@Override 
		protected String doInBackground(Object... params) {
			String end = "\r\n"; 
			String twoHyphens = "--"; 
			// The boundary must match the one declared in the Content-Type header and the closing
			// delimiter written after the file.
			String boundary = "*****"; 
			byte[] buffer;  
		    int uploadFileSize = 0;  
		    // 20 * 1024 = 20480 bytes, the smallest buffer used for the file read.
		    int maxBufferSize = 20*1024;  
		     
		    String API_URL = "http://kf.photoservice.example:80/api/";  
		    
		    // The chat JSON travels URL-encoded in the jsondata query parameter, not in the
		    // multipart body.
		    PhotoMsgPostUrl = API_URL + "servapi.php?c=SendMsg&msgtype=umsg&jsondata=" + Uri.encode(textData);
		    PhotoPostUrl = API_URL + "c=UploadImg"; 
		    ChangeHead =  API_URL + "uploadapi.php?c=headupload";
		    ChangeAppBg = API_URL + "c=ChangeAppBg"; 
		    ChangeBlogHead = API_URL + "c=ChangeLogo";
		    
			try {
				URL url = null;
				Log.i(TAG,  PhotoMsgPostUrl + "上传图片的接口：" + From);
				// If the mode has no case, or HOMEACTIVITY has a popType other than 2 or 3, url
				// stays null; the openConnection call then throws, the catch runs and "error" is
				// returned.
				switch(From)
				{
					case LISTMSG: 
						url =  new URL(PhotoMsgPostUrl);  
						break;
					case LISTGALLERY:
						String defURL = ""; 
						// For example, AlbumId 7 appends "&AlbumId=7" to PhotoPostUrl.
						if(AlbumId > 0) defURL = "&AlbumId=" + AlbumId ;
						 
						url =  new URL( PhotoPostUrl + defURL ); 
						break;
					case HOMEACTIVITY: 
						switch(popType) { 
							case FROM_CHANGE_BLOGHEAD://博客换头像 
								url =  new URL(ChangeBlogHead);  
								break; 
								
							case FROM_CHANGE_USERHEAD: //换头像时
								// Replaces ChangeHead with an address on another host before
								// opening, for this run only.
								ChangeHead =  "http://www.photoservice.example:80/api/uploadapi.php?c=headupload";
								Log.i(TAG, "修改头像的地址：" + ChangeHead);
								url =  new URL(ChangeHead);  
								break;
						} 
						
						break; 
					case ADDDIARY:
						String defURL1 = "&Type=" + String.valueOf(FROM_ADDDIARY);
						url =  new URL( PhotoPostUrl );  
						break;
						
					case EDITDIARY:
						String defURL5 = "&Type=" + String.valueOf(FROM_ADDDIARY);
						url =  new URL( PhotoPostUrl );  
						break;
						
					case JOINHUODONG:
						String defURL8 = "&Type=" + String.valueOf(FROM_ADDDIARY);
						url =  new URL( PhotoPostUrl );  
						break;
						
					case SETTING:  
						// SETTING posts to ChangeHead as built from API_URL at the start of the
						// run.
						url =  new URL(ChangeHead);  
						break;
						
					case ADDBBS: 
						String defURL2 = "&Type=" + String.valueOf(FROM_ADDBBS);
						// Appends "&Type=5" from FROM_ADDBBS.
						url =  new URL( PhotoPostUrl + defURL2 );  
						break; 
							
					case MODIFYAPPBG:
						url =  new URL( ChangeAppBg );  
						break; 
				}
			
				connection = (HttpURLConnection) url.openConnection();  
		        connection.setDoInput(true);  
		        connection.setDoOutput(true);  
		        connection.setUseCaches(false);  
		        connection.setRequestMethod("POST");
		        // Both connect and read wait at most 10000 ms, ten seconds each.
		        connection.setConnectTimeout(10000);
		        connection.setReadTimeout(10000);
		        //配置客户端可以接受的内容类型  
		        connection.setRequestProperty("Connection", "Keep-Alive");  
		        connection.setRequestProperty("Charset", "UTF-8");  
		        // Declares the boundary the body below is split on.
		        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);  
		        connection.setRequestProperty("Accept","image/gif, image/x-xbitmap, image/png,  image/jpeg,  image/pjpeg,  */*");//告诉服务端可以接收其他类型  
		        connection.setRequestProperty("Cookie", Cookies);  
				connection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0;Windows NT 6.1)");  
				connection.connect();  
	
				outputStream = new DataOutputStream(connection.getOutputStream());   
				// The filename sent is the last path segment, for example "/sdcard/a/b.jpg" gives
				// "b.jpg"; the part's Content-Type is image/jpeg for any file.
				File f = new File(spFile);
				
				String fileName = f.getName();  
				//写文件以"--"+边界字符串+"\r\n"为头开始，下面是文件的类型文件的名字  
				String imgType = "Content-Type:image/jpeg";  
				// Opens the single file part with "--*****" followed by CRLF.
				outputStream.writeBytes(twoHyphens + boundary + end); 
				
				//表单字段名需与服务端保持一致
				outputStream.writeBytes("Content-Disposition: form-data; name=\"upload_image\";filename=\""   
				                    + fileName + "\"" + end);  
				// 写文件的类型  
				outputStream.writeBytes(imgType + end);  
				// 一个空行  
				outputStream.writeBytes(end);
				
				// 往outputStream对象里写入采集到的图片  
				FileInputStream fileInputStream = new FileInputStream(new File(spFile));  
				// available() gives the byte count that can be read without blocking, used here as
				// the file size.
				int bytesAvailable = fileInputStream.available();  
				// The buffer is the larger of that count and 20480: a 5,000-byte file gets 20,480
				// bytes, and a 100,000-byte file gets 100,000.
				uploadFileSize  = Math.max(bytesAvailable, maxBufferSize);  
				buffer = new byte[ uploadFileSize ];  
				//将图片的字节数组读到缓冲区  
				uploadFileSize = fileInputStream.read(buffer, 0, uploadFileSize);  
				// read returns -1 for an empty file, so no bytes are written and the part has an
				// empty body.
				if (uploadFileSize > 0) {  
				    //只写入实际读到的字节
					outputStream.write( buffer, 0, uploadFileSize ); 
				}  
				// 最后结束写传过去对象的头 
				outputStream.writeBytes( end );    
				// 定义最后数据分隔线  
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);  
				//BufferedReader不会自动关闭，需要手动关闭
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
				// Only the first line of the response is kept; onPostExecute parses it as one
				// whole JSON object.
				sjson = reader.readLine();
				
				if(sjson != null ) {
					// A non-empty first line means "finished"; a null or empty line leaves result
					// at "error".
					result = sjson.length() > 0 ?  "finished" : "error"; 
				}
				
				reader.close();
				fileInputStream.close(); 
				outputStream.flush();
				outputStream.close(); 
				
			} 
			catch (Exception e) { 
				// onPostExecute reports the error as 119
				result = "error";
			}
		
			return result;
		}
		
		@Override  
		protected void onProgressUpdate(Integer... values) {  
			
		}  
		
		@Override  
		protected void onPostExecute(String result) 
		{  
			// result is either "finished" or "error" as set in doInBackground.
			if(result.equals("finished")) 
			{   
				try { 
					  // Invalid JSON, or a missing "ret" key below, sends NETWORK_ERR and stops
					  // before any bundle data is added.
					  resultJson = new JSONObject(sjson);   
					  ret = resultJson.getInt("ret"); 
					  Log.i(TAG, ret + "---图片的-服务器返回：" + sjson);
				} catch (JSONException e1) { 
					  sendMsg(RunnableCode.NETWORK_ERR);
					  
					  return;
				}
			
				// ret 0 means success; any other value goes straight to sendMsg, which sets what
				// only for 0, 110, 118, NETWORK_ERR and 130, so other codes arrive with what 0.
				if(ret == 0) 
				{
					Log.i(TAG, "from----" + From);
					//当发送成功后，服务端会返回新的photoId,msgId,rUrl, mUrl  
					try { 
						switch(From)
						{
							case LISTMSG: 
								// rUrl和mUrl的值都是放在URL信息里传给聊天页面的
								bundle.putInt("msgId", initMsgId);	//图片对应的原来消息的ID
								// The part after the first two characters must be an integer:
								// "ab123" gives 123.
								bundle.putInt("userId", Integer.valueOf( userId.substring(2) ) );
								bundle.putInt("photoId", 0);
								bundle.putInt("gender", userGender);  
								// Builds one image address from the server's filename and passes
								// it as both rUrl and mUrl inside a JSON string under "URL".
								String fileurl = "http://kf.photoservice.example/public/msgimages/" + resultJson.getString("filename"); 
								String urljsons = "{\"rUrl\":\"" + fileurl + "\",\"mUrl\":\"" + fileurl + "\"}";
								bundle.putString("URL", urljsons); 
								bundle.putString("CreateTime", resultJson.getString("sendtime"));
								bundle.putString("cookies", Cookies);
								// Type 2 and Status 1 are fixed values for a sent chat image.
								bundle.putInt("Type", 2);
								bundle.putInt("Status", 1);  
								sendMsg(0); 
								break;
								
							case LISTGALLERY: 
								// Any missing key here throws to the outer catch, which sends
								// NETWORK_ERR; keys copied before the failure remain in the bundle
								// that goes with it.
								photoinfo = resultJson.getJSONObject("Photos");  
								bundle.putInt("userId", photoinfo.getInt("UserId"));
								bundle.putInt("PhotoId", photoinfo.getInt("PhotoId"));
								bundle.putInt("gender", userGender); 
								bundle.putString("mURL", photoinfo.getString("mUrl"));
								bundle.putString("Content", photoinfo.getString("Content"));
								bundle.putString("rURL", photoinfo.getString("rUrl")); 
								bundle.putInt("AlbumId", photoinfo.getInt("AlbumId")); 
								bundle.putString("CreateTime", photoinfo.getString("CreateTime")); 
								bundle.putInt("Type", photoinfo.getInt("Type"));  
								bundle.putInt("Status", photoinfo.getInt("Status"));
								bundle.putInt("OpenComment", photoinfo.getInt("OpenComment")); 
								bundle.putInt("CommentCnt", photoinfo.getInt("CommentCnt")); 
								bundle.putInt("OpenView", photoinfo.getInt("OpenView"));
								bundle.putInt("From", photoinfo.getInt("From"));
								
								sendMsg(0);

								break;
							case HOMEACTIVITY: 
								// A popType matching neither case sends no message at all.
								switch(popType) { 
									case FROM_CHANGE_BLOGHEAD://博客换头像
										try {
											bundle.putInt("BlogId", resultJson.getInt("BlogId"));
											sendMsg(0);
										} catch (JSONException e) {
											e.printStackTrace();
											sendMsg(RunnableCode.NETWORK_ERR);
										} 
										break; 
										
									case FROM_CHANGE_USERHEAD: //换头像时
										try {
											System.out.println(resultJson.toString());
											// The new head value is read from the server's "data"
											// field.
											bundle.putString("Head", resultJson.getString("data"));
											sendMsg(0);
										} catch (JSONException e) {
											e.printStackTrace();
											sendMsg(RunnableCode.NETWORK_ERR);
										} 
										break;
								} 
								break;
								
							// Diary add and edit copy the same Photos fields as the gallery case.
							case ADDDIARY:
							case EDITDIARY:
								photoinfo = resultJson.getJSONObject("Photos"); 
								bundle.putInt("userId", photoinfo.getInt("UserId"));
								bundle.putInt("PhotoId", photoinfo.getInt("PhotoId"));
								bundle.putInt("gender", userGender); 
								bundle.putString("mURL", photoinfo.getString("mUrl"));
								bundle.putString("Content", photoinfo.getString("Content"));
								bundle.putString("rURL", photoinfo.getString("rUrl")); 
								bundle.putInt("AlbumId", photoinfo.getInt("AlbumId")); 
								bundle.putString("CreateTime", photoinfo.getString("CreateTime")); 
								bundle.putInt("Type", photoinfo.getInt("Type"));  
								bundle.putInt("Status", photoinfo.getInt("Status"));
								bundle.putInt("OpenComment", photoinfo.getInt("OpenComment")); 
								bundle.putInt("CommentCnt", photoinfo.getInt("CommentCnt")); 
								bundle.putInt("OpenView", photoinfo.getInt("OpenView"));
								bundle.putInt("From", photoinfo.getInt("From"));
								
								sendMsg(0);
								
								break;
							
							case JOINHUODONG:
								photoinfo = resultJson.getJSONObject("Photos"); 
								bundle.putInt("userId", photoinfo.getInt("UserId"));
								bundle.putInt("PhotoId", photoinfo.getInt("PhotoId"));
								bundle.putInt("gender", userGender); 
								bundle.putString("mURL", photoinfo.getString("mUrl"));
								bundle.putString("Content", photoinfo.getString("Content"));
								bundle.putString("rURL", photoinfo.getString("rUrl")); 
								bundle.putInt("AlbumId", photoinfo.getInt("AlbumId")); 
								bundle.putString("CreateTime", photoinfo.getString("CreateTime")); 
								bundle.putInt("Type", photoinfo.getInt("Type"));  
								bundle.putInt("Status", photoinfo.getInt("Status"));
								bundle.putInt("OpenComment", photoinfo.getInt("OpenComment")); 
								bundle.putInt("CommentCnt", photoinfo.getInt("CommentCnt")); 
								bundle.putInt("OpenView", photoinfo.getInt("OpenView"));
								bundle.putInt("From", photoinfo.getInt("From"));
								
								sendMsg(0);

								break; 
								
							case SETTING: 
									try {
										// SETTING reads UserId and Head from the top-level object,
										// not from Photos.
										bundle.putInt("userId", resultJson.getInt("UserId"));
										bundle.putString("Head", resultJson.getString("Head"));
										sendMsg(0);
									} catch (JSONException e) {
										e.printStackTrace();
										sendMsg(RunnableCode.NETWORK_ERR);
									}  
									
								break; 
								
							case ADDBBS:
								photoinfo = resultJson.getJSONObject("Photos"); 
								bundle.putInt("userId", photoinfo.getInt("UserId"));
								bundle.putInt("PhotoId", photoinfo.getInt("PhotoId"));
								bundle.putInt("gender", userGender); 
								bundle.putString("mURL", photoinfo.getString("mUrl"));
								bundle.putString("Content", photoinfo.getString("Content"));
								bundle.putString("rURL", photoinfo.getString("rUrl")); 
								bundle.putInt("AlbumId", photoinfo.getInt("AlbumId")); 
								bundle.putString("CreateTime", photoinfo.getString("CreateTime")); 
								bundle.putInt("Type", photoinfo.getInt("Type"));  
								bundle.putInt("Status", photoinfo.getInt("Status"));
								bundle.putInt("OpenComment", photoinfo.getInt("OpenComment")); 
								bundle.putInt("CommentCnt", photoinfo.getInt("CommentCnt")); 
								bundle.putInt("OpenView", photoinfo.getInt("OpenView"));
								bundle.putInt("From", photoinfo.getInt("From"));
								
								sendMsg(0);
								
								break; 
								
							case MODIFYAPPBG:
								try {
									photoinfo = resultJson.getJSONObject("Photos"); 
									bundle.putInt("PhotoId", photoinfo.getInt("PhotoId")); 
									bundle.putInt("UserId", photoinfo.getInt("UserId"));
									bundle.putString("mUrl", photoinfo.getString("mUrl"));
									bundle.putString("rUrl", photoinfo.getString("rUrl"));  
									bundle.putString("CreateTime", photoinfo.getString("CreateTime"));
									// Type is fixed at 6 instead of read from the server.
									bundle.putInt("Type", 6);  
									sendMsg(0);
								} catch (JSONException e) {
									e.printStackTrace();
									sendMsg(RunnableCode.NETWORK_ERR);
								}

								break; 
						} 
					} catch (JSONException e) {
						// Catches JSON failures from the cases without their own try, sending
						// NETWORK_ERR with whatever was already put into the bundle.
						sendMsg(RunnableCode.NETWORK_ERR);
					}  
				}
				else 
				{
					//服务端返回的有错误信息
					sendMsg(ret);
				}
			} 
			else 
			{ 
				// A network failure or an empty response arrives here as "error".
				sendMsg(RunnableCode.NETWORK_ERR);
			}
			
		}	
		

	    /**
	     * Maps a ret code and the mode to msg.what and arg1: on success LISTGALLERY, diary,
	     * JOINHUODONG and ADDBBS share 202, SETTING gets 203, MODIFYAPPBG 204, and HOMEACTIVITY
	     * 205 with popType in arg1.
	     */
	    public void sendMsg(int ret) {  
	        Message msg = new Message();  
	        switch(ret)
	        {
	        	case 0: //成功 
	        		Log.i(TAG, From + "-开始用handler发消息了--ret--" + ret);
	        		switch(From)
					{
	        			case LISTMSG:
	        		        msg.what = RunnableCode.SEND_MSG_PHOTO_SUCCESS;	       
	        				break;
	        				
	        			case LISTGALLERY:
	        		        msg.what = 202;  
	        				break;
	        				
	        			case HOMEACTIVITY:
	        		        msg.what = 205;  
	        		        msg.arg1 = popType;
	        				break;
	        				
	        			case ADDDIARY:
	        			case EDITDIARY:
	        		        msg.what = 202;  
	        				break;
	        				
	        			case JOINHUODONG:
	        		        msg.what = 202;  
	        				break;
	        				
	        			case SETTING:
	        		        msg.what = 203;  
	        				break;
	        				
	        			case ADDBBS: 
	        				msg.what = 202;
	        				break;
	        				
	        			case MODIFYAPPBG: 
	        				msg.what = 204;
	        				break;
					}
	        		
	        		break;
	        		
	        	case 110:
	        		msg.what = 110;
	        		break;
	        		
	        	// For LISTMSG, error messages also carry SEND_MSG_PHOTO_FAILURE in arg1 so the
	        	// chat screen can mark the image as failed.
	        	case 118:
	        		msg.what = 118;
	        		
	        		if(From ==  CLASS_NAME.LISTMSG)
	        			msg.arg1 = RunnableCode.SEND_MSG_PHOTO_FAILURE;
	        		
	        		break;
	        	
	        	// Must be a compile-time constant to serve as a case label.
	        	case RunnableCode.NETWORK_ERR: //上传图片一般错误 
	        		msg.what = RunnableCode.NETWORK_ERR;
	        		
	        		if(From ==  CLASS_NAME.LISTMSG)
	        			msg.arg1 = RunnableCode.SEND_MSG_PHOTO_FAILURE;
	        		
	        		break;
	        		
	        	case 130:
	        		msg.what = 130;
	        		
	        		break; 
	        }
	         
	        // Every message sent here carries the same shared bundle.
	        msg.setData(bundle);  
	        // With no handler the message is built but dropped.
	        if(mHandler != null)
	        	mHandler.sendMessage(msg);  
	    }  
	}
