/*
 * Keeps the app's local SQLite copy of users, blogs, messages, diaries, comments, photos, albums
 * and notes. It creates eight tables on first open and adds columns when upgrading from version 2
 * or 3. Writers turn an item or argument list into ContentValues, call getCount on the row's id
 * column to choose insert or update, and write through small helpers that open and close the
 * database on each call. Readers build a parenthesized WHERE of "?" placeholders from parallel
 * arrays, query with SELECT *, and read columns by position, so each table's column order in
 * onCreate is shared with its reader. Image messages also add a photos row, and new comments may
 * raise their post's comment_cnt.
 */
package com.torvero.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.torvero.android.data.AlbumItem;
import com.torvero.android.data.BlogItem;
import com.torvero.android.data.CommentItem;
import com.torvero.android.data.DateFormat;
import com.torvero.android.data.DiaryItem;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.NoteItem;
import com.torvero.android.data.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper opens the named database on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate or onUpgrade at that point; the methods below fetch a
 * handle that way each time rather than keeping one in a field.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String TAG = "DatabaseHelper";
	/**
	 * Schema version that the two-argument constructor passes to SQLiteOpenHelper; when it is
	 * higher than the version stored in an existing file, onUpgrade runs with the stored version
	 * as oldVersion.
	 */
	private static final int VERSON = 4;

	/**
	 * Passes all four values to SQLiteOpenHelper; the shorter constructors pass a null factory,
	 * which selects the default cursor factory.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int verson) {
		super(context, name, factory, verson);
	}
	public DatabaseHelper(Context context,String name, int verson){
		this(context, name, null, verson);	
	}
	/**
	 * Fixes the schema version at VERSON, so opening through this constructor creates a version 4
	 * database or upgrades an older one.
	 */
	public DatabaseHelper(Context context,String name){
		this(context, name, VERSON);	
	}
	
	/**
	 * Runs only when the database file has no schema yet. SQLite keeps sizes such as int(10) or
	 * varchar(32) only as type names that set column affinity and does not enforce the lengths.
	 * Readers address every table by position, so the column order here is part of what they
	 * expect.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Positions read by index: user_id 1, user_tel 2, user_name 4, user_gender 7, user_head 8,
		// user_cookies 9, user_position 10, blog_id 12, user_deposit 13 through reg_time 18,
		// user_marry 19, status 22, user_email 23. Adding or moving a column ahead of these shifts
		// what selectPosition, selectGender and selectActivedUsers read.
		db.execSQL("create table user("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id int(10), "
				+ "user_tel varchar(20), "
				+ "user_password varchar(32), "
				+ "user_name varchar(32)," 
				+ "user_openid varchar(32), "
				+ "user_token varchar(32), "
				+ "user_gender int(2), "
				+ "user_head String(120),"
				+ "user_cookies varchar(120),"
				+ "user_position String(120), "
				+ "user_active int(2),"
				+ "blog_id int(10),"
				+ "user_deposit int(9),"
				+ "user_oil int(9),"
				+ "user_level int(3),"
				+ "user_lastlogintime varchar(22),"
				+ "real_name varchar,"
				+ "reg_time varchar(22),"
				+ "user_marry int(2),"
				+ "vip_level int(3),"
				+ "vip_empiricvalue int,"
				+ "status int(2),"
				+ "user_email varchar)");

		// blog_id is the key insertBlogInfo upserts on, and blog_logo must stay at position 7
		// because selectActivedUsers reads it by index.
		db.execSQL("create table blogs("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"blog_id int(10),"
				+"boy_id int(10),"
				+"girl_id int(10),"
				+"blog_domain varchar,"
				+"blog_name varchar,"
				+"love_words varchar,"
				+"blog_logo varchar,"
				+"create_time varchar(22),"
				+"blog_theme varchar,"
				+"blog_type int(2),"
				+"status int(2),"
				+"blog_visitcount int(10),"
				+"marry int(2),"
				+"blog_vip int(2),"
				+"open_view int(2),"
				+"open_comment int(2),"
				+"open_album int(2),"
				+"show_logo int(2),"
				+"show_albumentry int(2),"
				+"show_guestbookentry int(2),"
				+"show_achieve int(2),"
				+"page_size int(2),"
				+"open_beneighbor int(2),"
				+"guestbook_description varchar )");
		
		// msgid is the key the MsgItem writers upsert on, while overrideMsg matches rows by
		// create_time instead. Both selectMsgInfo overloads read positions 1 to 12 in this order.
		// send_status has to stay last because onUpgrade appends it to older files with ALTER
		// TABLE.
		db.execSQL("create table msgs("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"//0
		  		+"msgid int,"//1
		  		+"user_id int(10),"
				+"user_gender int(2),"
				+"user_name varchar(32),"//4
			  	+"content varchar(380),"
			  	+"type int(2),"//6
				+"S int(3),"//7
				+"photoid int(12),"
		  		+"create_time int(12),"//9
				+"status int(2),"
				+"blog_id int ,"
				+"send_status int(3))");//12
		
		// selectDiaryInfo reads positions 1 to 21, diary_id through photos, in this order, so
		// inserting a column before photos shifts what it reads.
		db.execSQL("create table diaries("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"//0
				+"diary_id int,"
		 		+"user_id int(10),"
		 		+"user_gender int(2),"
		 		+"user_name varchar(32),"
		 		+"title varchar(155),"
		  		+"content varchar,"
		 		+"short_content varchar, "
		 		+"type int(2),"
		 		+"create_time datetime,"
		 		+"weather int(2),"
		 		+"status int(2), "
		 		+"tags varchar, "
		 		+"from_where int(2),"
		 		+"open_view int(2),"
		 		+"open_comment int(2),"
		 		+"comment_cnt int(8),"
		 		+"important int(2),"
		 		+"blog_id int(11),"
		 		+"min varchar,"
			    +"min_id int,"
		 		+"photos varchar,"
		 		+"position varchar(255),"//22
		 		+"vote int(8))");
		// post_id ties a comment to a diary when type is 1 or a photo when type is 2, which is how
		// insertCommentInfo picks the counter it refreshes; selectCommentInfo reads positions 1 to
		// 12 in this order.
		db.execSQL("create table comments("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"//0
				+"comment_id int,"//1
				+"content varchar,"//2
				+"post_id int(10),"//3
				+"user_id int(10),"//4
				+"parent_id int,"//5
				+"status int(2),"//6
				+"create_time varchar(22),"//7
				+"head varchar,"//8
				+"blog_id int(10),"
				+"user_name varchar ,"
				+"type int(2),"
				+"from_where int(2))");
		
		// photo_id is the upsert key and album_id drives the cover update in insertPhotoInfo;
		// selectPhotoInfo reads positions 1 to 14 in this order.
		db.execSQL("create table photos("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"//0
				+"photo_id int,"//1
				+"content varchar,"
				+"user_id int(10),"
				+"album_id int," //4
				+"status int(2),"
				+"create_time int(12),"
				+"murl varchar,"
				+"rurl varchar,"
				+"blog_id int(10)," //9
				+"comment_cnt int(8),"
				+"type int(2),"
				+"from_where int(2),"
				+"open_comment int(2),"
				+"open_view int(2))");
		
		// selectAlbumInfo reads positions 1 to 11 in this order; cover_url is also rewritten by
		// insertPhotoInfo when an album gets its first photo row.
		db.execSQL("create table albums("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"album_id int,"//1
				+"user_id int(10),"//2
				+"album_name varchar(255),"//3
				+"album_description varchar,"//4
				+"cover_url varchar,"//5
				+"create_time varchar(22),"//6
				+"blog_id int(10),"//7
				+"status int(2),"//8
		  		+"count int(4),"
				+"type int(2),"
				+"tags varchar)");
		
		// selectNoteInfo reads positions 1 to 15, note_id through remind_hms. The four remind
		// columns are derived from prompt_time by insertNoteInfo rather than supplied directly.
		db.execSQL("create table notes("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"//0
				+"note_id int,"
  				+"user_id int(10),"
	  			+"note_content varchar,"
				+"note_description varchar,"
  				+"create_time varchar(22),"
  				+"prompt_time varchar(22),"
  				+"prompt_period varchar(4),"
	  			+"prompt_type varchar(4),"
				+"type int(2),"
	  			+"status int(2),"
  				+"blog_id int,"//11
	  			+"remind_year int(4),"
  				+"remind_month int(2),"
	  			+"remind_day int(2),"
	  			+"remind_hms varchar(10),"
  				+"photo_id int,"//16
  				+"diary_id int,"
  				+"msg_id int,"
  				+"reply_cnt int," //19
  				+"replyprice int," //20
  				+"replyprice_type int(2))");
	}
	
	/**
	 * Dispatches on oldVersion alone, since newVersion is not read: a version 2 file gets both new
	 * columns, a version 3 file only send_status, and any other stored version is left as it is.
	 * ALTER TABLE appends each column, which places it at the same last position it has in
	 * onCreate, so upgraded and fresh files give the positional readers one layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 2:
            db.execSQL("ALTER TABLE user ADD COLUMN user_email");
            db.execSQL("ALTER TABLE msgs ADD COLUMN send_status");
            // The new column starts out NULL in existing rows. Setting 2 makes the readers and
            // saveToPhotosDB treat stored image messages as having JSON content with rUrl and
            // mUrl.
            db.execSQL("UPDATE msgs SET send_status = 2 ");
            break;
        case 3:
        	db.execSQL("ALTER TABLE msgs ADD COLUMN send_status");
            db.execSQL("UPDATE msgs SET send_status = 2 ");
            break;
		}
	}
	/**
	 * Each call opens the writable database, runs one statement and closes it again.
	 * SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing, and that
	 * result is not passed back here.
	 */
	public void insert(ContentValues cv,String tableName){
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(tableName, null, cv);
		db.close();
	}
	
	/**
	 * The int key is bound as text, so 42 becomes "42". SQLite applies the integer affinity of
	 * columns such as msgid or diary_id to the comparison, so the row holding 42 still matches.
	 * Every row that matches the key is updated, not only the first.
	 */
	public void update(ContentValues cv,String tableName,String columnName,int columnValue){
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(tableName, cv, columnName+"=?", new String[]{String.valueOf(columnValue)});
		db.close();
	}
	/**
	 * Same keyed update as update. insertUserInfo and exitSystem use it with user_active and 1 to
	 * clear the active flag on every row that has it.
	 */
	public void updateInt(ContentValues cv,String tableName,String columnName,int columnValue){
		SQLiteDatabase db= this.getWritableDatabase();
		db.update(tableName, cv, columnName+"=?", new String[]{String.valueOf(columnValue)});
		db.close();
	}
	/**
	 * Binds the string key exactly as given; insertUserInfo uses it to update a user by its
	 * textual user_id.
	 */
	public void updateString(ContentValues cv,String tableName,String columnName,String columnValue){
		SQLiteDatabase db= this.getWritableDatabase();
		db.update(tableName, cv, columnName+"=?", new String[]{columnValue});
		db.close();
	}
	/**
	 * The array becomes the bind arguments as is, so it has to hold exactly one value for the
	 * single placeholder.
	 */
	public void updateString(ContentValues cv,String tableName,String columnName,String[] columnValue){
		SQLiteDatabase db= this.getWritableDatabase();
		db.update(tableName, cv, columnName+"=?", columnValue);
		db.close();
	}
	/**
	 * Performs the same keyed update as update and updateInt.
	 */
	public void updataUser(ContentValues cv,String tableName,String columnName,int columnValue){
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(tableName, cv, columnName+"=?", new String[]{String.valueOf(columnValue)});
		db.close();
	}
	
	/*读取用户位置*/
	public String selectPosition(String tableName,String[] user_id){
		// Returns user_position, at position 10, from the first row whose user_id equals
		// user_id[0]. It returns null when no row matches.
		String p = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * "+"From "+tableName+" where user_id =? ", user_id);
		if (cursor.moveToFirst()){
			p = cursor.getString(10);
		}
		db.close();
		return p;
		
	} 
	/*
	 * 读取用户性别
	 */
	public int selectGender(String tableName,String[] user_id){
		// Reads user_gender at position 7 from the first matching row and returns 0 when none
		// matches, so an absent user and a stored gender of 0 give the same result.
		int g;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * "+"From "+tableName+" where user_id =? ", user_id);
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			g = cursor.getInt(7);
		}else{
			g = 0;	
		}
		db.close();
		return g;
	}
	/*
	 *  读取表指定列值
	 */
	public String getValue(String tableName,String scolumnName,int id,String columnName){
		// Selects only scolumnName, so the value sits at cursor index 0. For example
		// ("user","user_head",7,"user_id") returns user_head from the first row with user_id 7, or
		// null when none matches.
		String v;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select "+scolumnName+" From "+tableName+" where "+columnName+" =? ", new String[]{String.valueOf(id)});
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			v = cursor.getString(0);
		}else{
			v = null;
		}
		db.close();
		return v;
	} 
	/**
	 * Overload picked by argument order: here the where column comes before the int id, and the
	 * value is read as an int, 0 when no row matches. insertCommentInfo uses it to fetch a stored
	 * counter, e.g. ("diaries","comment_cnt","diary_id",9).
	 */
	public int getValue(String tableName,String scolumnName,String columnName,int id){
		int v;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select "+scolumnName+" From "+tableName+" where "+columnName+" =? ", new String[]{String.valueOf(id)});
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			v = cursor.getInt(0);
		}else{
			v = 0;
		}
		db.close();
		return v;
	} 
	
	/**
	 * 获取数据个数
	 * @param tName 表名
	 * @param cName 查询条件列名
	 * @param cVaule 查询列名值
	 * @param o 运算符
	 * @return 返回符合条件的数据总数
	 */
	public int getCount(String tName,String cName,String cVaule,String o){
		// A null value returns 0 without querying. Otherwise o goes between column and
		// placeholder: ("user","user_id","42","=") runs Select * from user Where user_id= ? with
		// "42" bound, and the result is the number of rows in the cursor.
		if (cVaule == null){
			return 0;
		}
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from "
			+tName+" Where "+cName+o+" ? ", new String[]{cVaule});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Unlike the String overload, the int is written into the SQL text, so ("msgs","msgid",7,"=")
	 * becomes ... Where msgid=7 and no bind arguments are passed. Every upsert in this class
	 * except insertUserInfo uses this form to choose between insert and update.
	 */
	public int getCount(String tName,String cName,int cVaule,String o){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from "
				+tName+" Where "+cName+o+cVaule, null);
		
		int count = cursor.getCount();
		
		cursor.close();
		return count;
	}
	/**
	 * cName, cVaule and o are parallel arrays of equal length with at least one element, joined
	 * with And. For example {"blog_id","status"}, {"8","1"}, {"=","="} gives blog_id= ?  And
	 * status= ? with 8 and 1 bound.
	 */
	public int getCount(String tName,String[] cName,String[] cVaule,String[] o){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = cName[0]+o[0]+" ? ";
		for(int i=1;i<cName.length;i++){
			where = where+" And "+cName[i]+o[i]+" ? ";
		}
		Cursor cursor = db.rawQuery("Select * from "
				+tName+" Where "+where,cVaule);
		
		int count = cursor.getCount();

		cursor.close();
		return count;
	}
	/**
	 * 获取列值等于取值数组之一且小于lastmsgid的数据个数
	 * @param tName 表名
	 * @param column 列名
	 * @param lastmsgid 列值上限（不含）
	 * @param value 列名取值数组
	 * @return 返回符合条件的数据总数
	 */
	public int getCount(String tName,String column,int lastmsgid,String[] value){
		// The same column is tested against every value and against the bound. For example column
		// "user_id", value {"11","12"} and lastmsgid 100 give (user_id = ? or user_id = ?) and
		// user_id < 100. value needs at least one element; the values are bound while the bound is
		// written into the SQL text.
		SQLiteDatabase db = this.getReadableDatabase();
		String where = column+" = ?";
		for(int i=1;i<value.length;i++){
			where = where+" or "+column+" = ?";
		}
		
		Cursor cursor = db.rawQuery("Select * from "
			+tName+" where ("+where+") and "+column+
			" < "+lastmsgid, value);
		
		int count = cursor.getCount();
		
		cursor.close();
		db.close();
		return count;
	}

    /**
     * Fills ContentValues only when user_id is non-empty, then upserts on user_id using the String
     * form of getCount. user_position, vip_level and vip_empiricvalue are not among the values, so
     * an update leaves them as they were.
     */
    public void insertUserInfo(String user_id, String user_name,
    		String user_tel, String user_password,int user_gender,
    		String user_openid, String user_token,String user_head,
    		String cookies, int active,int blogid,int deposit,
    		int oil,String lastlogintime,int level,
    		String real_name,String reg_time,int marry,int status,String email) {
        ContentValues cvs = new ContentValues();
        if (user_id!=null&&!user_id.equals("")){
        	cvs.put("user_id", user_id);
            cvs.put("user_tel", user_tel);
            cvs.put("user_password", user_password);
            cvs.put("user_name", user_name);
            cvs.put("user_openid", user_openid);
            cvs.put("user_token", user_token);
            cvs.put("user_gender", user_gender);
            cvs.put("user_head", user_head);
            cvs.put("user_cookies", cookies);
            cvs.put("user_active", active);
            cvs.put("user_oil", oil);
            cvs.put("user_deposit", deposit);
         	cvs.put("blog_id", blogid);
         	cvs.put("user_level", level);
         	cvs.put("user_lastlogintime", lastlogintime);
         	cvs.put("real_name", real_name);
         	cvs.put("reg_time", reg_time);
         	cvs.put("user_marry", marry);
         	cvs.put("status", status);
         	cvs.put("user_email", email);
        }
        int c = getCount("user", "user_id",user_id,"=");
		// Clears the flag on every currently active row before this user's row is written. After
		// the write, this row is the only one with user_active 1; running the write first would
		// make the clear wipe this row's own flag.
		if (active==1){
    		ContentValues cv = new ContentValues();
			cv.put("user_active",0);
			updateInt(cv,"user","user_active",1);
    	}
		if (c==0){
			insert(cvs,"user");
		}else{
			updateString(cvs,"user","user_id",user_id);
		}
    }
     
    /**
     * Positional upsert keyed on msgid that replaces every column of an existing row.
     * prepareMsgInfo calls it after adjusting s and photoid for the message type.
     */
    public void insertMsgInfo(int msgid,String user_id,String user_name,int user_gender,
			String content,int s,int photoid,int createtime,int type,int status,int blogid,
			int sendstatus){
		ContentValues cvs = new ContentValues();
		cvs.put("msgid",msgid);
		cvs.put("user_id",user_id);
		cvs.put("user_gender",user_gender);
		cvs.put("user_name",user_name);
		cvs.put("content",content);
		cvs.put("S",s);
		cvs.put("photoid", photoid);
		cvs.put("create_time", createtime);
		cvs.put("type",type);
		cvs.put("status",status);
		cvs.put("blog_id", blogid);
		cvs.put("send_status", sendstatus);
		int c = getCount("msgs", "msgid",msgid, "=");
		if (c==0){
			insert(cvs,"msgs");
		}else{
			update(cvs,"msgs","msgid",msgid);
		}
	}
    
    /**
     * Writes only when getDate() is positive, instead of checking the msgid as
     * insertMsgInfo(MsgItem) does. Rows are keyed by oldMsgTime.
     */
    public void overrideMsg(MsgItem msgitem,int oldMsgTime){
    	ContentValues cvs = new ContentValues();
    	int msgTime = msgitem.getDate();
    	if (msgTime>0){
    		int type = msgitem.getType();
	   		 cvs.put("msgid",msgitem.getMsgId());
	   		 cvs.put("user_id",msgitem.getUserId());
	   		 cvs.put("user_gender",msgitem.getGender());
	   		 cvs.put("user_name",msgitem.getUserName());
	   		 cvs.put("content",msgitem.getContent());
	   		 cvs.put("create_time", msgTime);
	   		 cvs.put("type",type);
	   		 cvs.put("status",msgitem.getStatus());
	   		 cvs.put("blog_id", msgitem.getBlogId());
	   		 cvs.put("send_status", msgitem.getsStatus());
	   		 // Text, image and type 4 messages store S as 0, and voice keeps its duration. Only
	   		 // images keep their photoid. Types outside 1 to 4, including 5, match no case, so
	   		 // photoid and S are left out of the values: NULL on insert, unchanged on update.
	   		 switch(type){
			   		// 文本消息
			   		 case 1:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 break;
			   		 case 2://图片消息
			   	   		 cvs.put("photoid", msgitem.getPhotoId());
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 // Also adds a photos row for the image, but saveToPhotosDB writes only
			   	   		 // when the message's send_status is 2.
			   	   		 saveToPhotosDB( msgitem);
			   	   		 break;
			   		// 语音消息
			   		 case 3:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", msgitem.getS()); //语音时长
			   	   		 break;
			   		 case 4:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 break;
			   		 default:break;
	   		 }	   		
    	// The existing row is found by its old create_time, not by msgid. It is then overwritten
    	// with every field, including the new create_time from the item. An item with no time
    	// writes nothing.
    	int c = getCount("msgs", "create_time",oldMsgTime, "=");
    	if (c==0){
			insert(cvs,"msgs");
		}else{
			// Every row that has oldMsgTime as its create_time receives the same values.
			update(cvs,"msgs","create_time",oldMsgTime);
		}
    	}
    }
    
	 /**
	  * Logs the message fields, then upserts keyed on msgid. Values are filled only for a positive
	  * msgid. Type 5 is stored like text, with photoid and S both 0, while types outside 1 to 5
	  * leave those two columns unset.
	  */
	 public void insertMsgInfo(MsgItem msgitem){
		 Log.i(TAG, "加入数据库-"+msgitem.getMsgId()+"-"+msgitem.getType()+"-"+msgitem.getUserId()+"-"+
		 msgitem.getGender()+"-"+msgitem.getUserName()+"-"+msgitem.getContent()+"-"+msgitem.getDate()+"-"+
		 msgitem.getStatus()+"-"+msgitem.getBlogId()+"-"+msgitem.getsStatus());
		 ContentValues cvs = new ContentValues();
		 int msgid = msgitem.getMsgId();
    	if (msgid>0){
    		int type = msgitem.getType();
	   		 cvs.put("msgid",msgid);
	   		 cvs.put("user_id",msgitem.getUserId());
	   		 cvs.put("user_gender",msgitem.getGender());
	   		 cvs.put("user_name",msgitem.getUserName());
	   		 cvs.put("content",msgitem.getContent());
	   		 cvs.put("create_time", msgitem.getDate());
	   		 cvs.put("type",type);
	   		 cvs.put("status",msgitem.getStatus());
	   		 cvs.put("blog_id", msgitem.getBlogId());
	   		 cvs.put("send_status", msgitem.getsStatus());
	   		 switch(type){
			   		// 文本消息
			   		 case 1:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 break;
			   		 case 2://图片消息
			   	   		 cvs.put("photoid", msgitem.getPhotoId());
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 // Same photos mirroring as in overrideMsg, so an image message stored
			   	   		 // here also appears in photos when send_status is 2.
			   	   		 saveToPhotosDB( msgitem);
			   	   		 break;
			   		// 语音消息
			   		 case 3:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", msgitem.getS()); //语音时长
			   	   		 break;
			   		 case 4:
			   	   		 cvs.put("photoid", 0);
			   	   		 cvs.put("S", 0); //语音时长
			   	   		 break;
			   		case 5:  // 浏览商品推送
			   			 cvs.put("photoid", 0);
		   	   		     cvs.put("S", 0); //语音时长
		   	   		     break;
			   		 default:break;
    		 }	   		
    	}
    	int c = getCount("msgs", "msgid",msgid, "=");
    	if (c==0){
			insert(cvs,"msgs");
		}else{
			update(cvs,"msgs","msgid",msgid);
		}
	 }
	 
	/**
	 * Writes a batch through the positional insertMsgInfo. Text zeroes s and photoid. Images zero
	 * s, keep photoid and add a photos row. Voice zeroes photoid but keeps the duration s. Any
	 * other type keeps both as the item carries them. Returns true once every item has been
	 * written.
	 */
	public boolean prepareMsgInfo(List<MsgItem> list){
	   	 for (int i=0;i<list.size();i++){
	   		 int type = list.get(i).getType();
			 int msgid = list.get(i).getMsgId();
			 String user_id = list.get(i).getUserId();
			 int user_gender = list.get(i).getGender();
			 String user_name = list.get(i).getUserName();
			 String content = list.get(i).getContent();
			 int s = list.get(i).getS();
			 int photoid = list.get(i).getPhotoId();
			 int createtime = list.get(i).getDate();
			 int status = list.get(i).getStatus();
			 int blogid = list.get(i).getBlogId();
			 int sstatus = list.get(i).getsStatus();

			 switch(type){
				 case 1://文本
					 s = 0;
					 photoid = 0;
					 break;
				 case 2://图片
					 s = 0;
					 saveToPhotosDB(list.get(i));
					 break;
				 // 语音消息
				 case 3:
					 photoid = 0;
					 break;
			 }
		
			 insertMsgInfo(msgid, user_id, user_name, user_gender, 
					 content, s, photoid, createtime, type, status, blogid,sstatus);
	   	 }	   	    
    	 return true;
   }
	 
	/**
	 * Insert-only: a row is written only when no diary has this diary_id, and an existing diary is
	 * left unchanged, unlike insertDiaryInfo(DiaryItem). Values are filled only for a positive
	 * UserId. With MinId 0, photos, min and min_id get empty strings; otherwise they are set only
	 * when Photos is non-empty, so a nonzero MinId with empty Photos leaves them NULL on insert.
	 */
	public void insertDiaryInfo(int diaryid,int UserId ,String UserName,int Gender,String Title,String Content,
			String ShortContent,String Date,int Type,int Status,int From,String Photos,int BlogId,
			int Weather,int Important,int OpenView,int OpenComment,int CommentCnt,String Min,int MinId,
			String Tags ) {
		 ContentValues cvs = new ContentValues();
		
		 if (UserId>0){
			 cvs.put("type",Type);
			 cvs.put("diary_id", diaryid);
			 cvs.put("user_id", UserId);
			 cvs.put("user_gender",Gender);
			 cvs.put("user_name", UserName);
			 cvs.put("content", Content);
			 cvs.put("create_time", Date);
			 cvs.put("status", Status);
			 cvs.put("short_content", ShortContent);
			 cvs.put("from_where", From);
			 cvs.put("blog_id", BlogId);
			 cvs.put("weather", Weather);
			 cvs.put("open_view",OpenView);
			 cvs.put("open_comment", OpenComment);
			 cvs.put("comment_cnt", CommentCnt);
			 cvs.put("important", Important);
			 cvs.put("tags", Tags);
			 cvs.put("title", Title);
			 if (MinId==0){
				 cvs.put("photos","");
		   		 cvs.put("min","");
		   		 cvs.put("min_id","");
			 }else{
				 if (Photos.length()>0){
					 cvs.put("photos", Photos);
			   		 cvs.put("min", Min);
			   		 cvs.put("min_id", MinId);
				 }
			 }
		 }
		int c = getCount("diaries", "diary_id",diaryid, "=");
		if (c==0){
			insert(cvs,"diaries");
		}
    }
    /**
     * Upserts by diary_id, filling values only for a positive id. When getMinId() is 0, photos and
     * min are stored as empty strings and min_id as 0, whatever the item holds in those fields.
     */
    public void insertDiaryInfo(DiaryItem diaryitem){
    	ContentValues cvs = new ContentValues();
    	int diaryid = diaryitem.getDiaryId();
    	if (diaryid>0){
    		cvs.put("type",diaryitem.getType());
			cvs.put("diary_id", diaryid);
			cvs.put("user_id", diaryitem.getUserId());
			cvs.put("user_gender",diaryitem.getGender());
			cvs.put("user_name", diaryitem.getUserName());
			cvs.put("content", diaryitem.getContent());
			cvs.put("create_time", diaryitem.getDate());
			cvs.put("status", diaryitem.getStatus());
			cvs.put("short_content", diaryitem.getShortContent());
			cvs.put("from_where", diaryitem.getFrom());
			cvs.put("blog_id", diaryitem.getBlogid());
			cvs.put("weather", diaryitem.getWeather());
			cvs.put("open_view",diaryitem.getOpenView());
			cvs.put("open_comment", diaryitem.getOpenComment());
			cvs.put("comment_cnt", diaryitem.getCommentCnt());
			cvs.put("important", diaryitem.getImportant());
			cvs.put("tags", diaryitem.getTags());
			cvs.put("title", diaryitem.getTitle());
			if (diaryitem.getMinId()==0){
				 cvs.put("photos","");
		   		 cvs.put("min","");
		   		 cvs.put("min_id",0);
			 }else{
				 cvs.put("photos", diaryitem.getPhotos());
		   		 cvs.put("min", diaryitem.getMin());
		   		 cvs.put("min_id", diaryitem.getMinId());
			 }
    	}
    	int c = getCount("diaries", "diary_id",diaryid, "=");
		if (c==0){
			insert(cvs,"diaries");
		}else{
			update(cvs,"diaries","diary_id",diaryid);
		}
    }
    /**
     * Passes each item's fields to the positional insertDiaryInfo, so a diary already stored under
     * its diary_id is skipped rather than updated. min and photos are blanked here when the min id
     * is 0, and that method blanks them again. Returns true after the loop.
     */
    public boolean prepareDiaryInfo(List<DiaryItem> list){
	   	 for (int i=0;i<list.size();i++){
	   		 int type = list.get(i).getType();
			 int diaryid = list.get(i).getDiaryId();
			 int user_id = list.get(i).getUserId();
			 int user_gender = list.get(i).getGender();
			 String user_name = list.get(i).getUserName();
			 String title = list.get(i).getTitle();
			 String content = list.get(i).getContent();
			 String shortcontent = list.get(i).getShortContent();
			 int from = list.get(i).getFrom();
			 String data= list.get(i).getDate();
			 int status = list.get(i).getStatus();
			 int blogid = list.get(i).getBlogid();
			 int weather = list.get(i).getWeather();
			 int openView = list.get(i).getOpenView();
			 int openComment = list.get(i).getOpenComment();
			 int commentCnt = list.get(i).getCommentCnt();
			 int important = list.get(i).getImportant();
			 String tags = list.get(i).getTags();
			 String min ;
			 String photos ;
			 int minid =list.get(i).getMinId();
				if (list.get(i).getMinId()==0){
					
						min= "";
						photos =  "";
				 }else{
						min= list.get(i).getMin();
						photos =  list.get(i).getPhotos();
				 } 
			 insertDiaryInfo(diaryid, user_id, user_name, user_gender, title, content, shortcontent, data, type, status, 
					 from, photos, blogid, weather, important, openView, 
					 openComment, commentCnt, min, minid, tags);
	   	 }	   	    
    	 return true;
   }
	 
   /**
    * Compares each columnName[i] with column[i] using operate[i], joins them with And and wraps
    * them in parentheses. For example {"blog_id","msgid"}, {"=","<"}, {"3","500"} gives (blog_id =
    * ? And msgid < ?). Rows come back oldest create_time first, capped by limit (null means no
    * cap), and become MsgItems by type; types other than 1 to 6 produce no item.
    */
   public List<MsgItem> selectMsgInfo(String tabName,String[] columnName,String[] column, String limit,String[] operate){
	   	List<MsgItem> list = new ArrayList<MsgItem>();
	   	String where = columnName[0]+" "+ operate[0] +" ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" "+operate[i]+" ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "create_time ASC", limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
	   		 int msgid = cursor.getInt(1);
			 String userid = cursor.getString(2);
			 int gender = cursor.getInt(3);
			 String username = cursor.getString(4);
			 String content = cursor.getString(5);
			 int type = cursor.getInt(6);
			 int s = cursor.getInt(7);
			 int photoid = cursor.getInt(8);
			 int createtime = cursor.getInt(9);
			 int status = cursor.getInt(10);
			 int blogid = cursor.getInt(11);
			 int sStatus = cursor.getInt(12);
			 MsgItem item; 
			 switch(type){
				 case 1://文本
					 s = 0;
					 item = new MsgItem(username, userid,
								 content, msgid, s, 1,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 2://图片
					 item = new MsgItem(username, userid,
							 	content, createtime, msgid, gender, photoid, 2,status,blogid,sStatus);
					 // Image content depends on send_status. With 2 it is JSON holding rUrl and
					 // mUrl. With 119 it is two URLs joined by "||", so "t.jpg||f.jpg" gives thumb
					 // t.jpg and file f.jpg. If the JSON fails to parse, the item is kept without
					 // those URLs, and any other send_status keeps only the raw content.
					 if (sStatus==2){
						 try {
							 JSONObject jurl = new JSONObject(item.getContent());
							 String rUrl = jurl.getString("rUrl");
							 String mUrl = jurl.getString("mUrl");
							 item.setrUrl(rUrl);
							 item.setmUrl(mUrl);
						 }catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }else if (sStatus== 119){
						 String[] uarray = content.split("\\|\\|");
						 String thumbUrl = uarray[0];
						 String fileUrl = uarray[1];
						 item.setThumbUrl(thumbUrl);
						 item.setFileUrl(fileUrl);
					 }
					 list.add(item);
					 break;
				// 语音消息
				 case 3:
					 item = new MsgItem(username, userid,
							 	content, msgid, s, 3,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 4:
					 item = new MsgItem(username, userid,
							 	content, msgid, 0, 4,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 5:  // 浏览商品推送
					 	// Content is JSON for a browsed-goods push. Every key read must be
					 	// present, and price and gid must be numeric. Otherwise the exception sets
					 	// item to null and the message is left out of the list. The image link is
					 	// built from img and the detail link from gid, with an extra parameter
					 	// when t is "net"; any other t leaves goodUrl empty.
					 	try {
					    	JSONObject ja = new JSONObject(content);
					    	ja.getString("brief");
							double price = ja.getDouble("price");
							String img = ja.getString("img");
							String name =  ja.getString("name");
							String arrivetime = ja.getString("sendtime");
							int gid = ja.getInt("gid");
							String imgUrl = "http://www.shop.example/public/"+img;
							String goodType = ja.getString("t");
							String goodUrl="";
							if (goodType.equals("own")){
								goodUrl = "http://m.shop.example/detail.php?id="+gid;
					    	}else if(goodType.equals("net")){
					    		goodUrl = "http://m.shop.example/detail.php?id="+gid+"&c=net";
					    	}
							String goodId = String.valueOf(gid);
							item = new MsgItem("",msgid, userid, name, price,
									arrivetime, goodUrl, goodId,imgUrl,1,5,blogid,createtime,goodType);
						} catch (Exception e) {
							e.printStackTrace();
							item = null;
						}
						if (item!=null){
							item.setsStatus(sStatus);
				   	   	 	list.add(item);
						}						
					break;
                case 6:
                        item = new MsgItem(username, userid,
                                content, msgid, 0,6,createtime,status,blogid);
                        item.setsStatus(sStatus);
                        list.add(item);
			     }
				 cursor.moveToNext();
			 }
	   	cursor.close();
		return list;
	   }	 
   /**
    * Matches rows whose columnName equals any entry of column, joined with or. The query keeps the
    * newest rows by msgid, up to limit, and the loop walks the cursor from last to first, so the
    * list comes out in ascending msgid order. With msgids 1 to 30 and limit "10", the cursor holds
    * 30 down to 21 and the list gets 21 up to 30. Type 5 keeps its raw content here, and types
    * above 5 are skipped.
    */
   public List<MsgItem> selectMsgInfo(String tabName,String columnName,String[] column, String limit){
	   	List<MsgItem> list = new ArrayList<MsgItem>();
	   	String where = columnName + " = ?" ;
	   	for (int i=1;i<column.length;i++){
	   		where = where + " or "+ columnName + " = ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "msgid DESC", limit);
	   	cursor.moveToLast();
	   	for(int i=cursor.getCount();i>0;i--){
	   		 int msgid = cursor.getInt(1);
			 String userid = cursor.getString(2);

			 int gender = cursor.getInt(3);
			 String username = cursor.getString(4);
			 String content = cursor.getString(5);
			 int type = cursor.getInt(6);
			 int s = cursor.getInt(7);
			 int photoid = cursor.getInt(8);
			 int createtime = cursor.getInt(9);
			 int status = cursor.getInt(10);
			 int blogid = cursor.getInt(11);
			 int sStatus = cursor.getInt(12);
			 MsgItem item;
			 switch(type){
				 case 1://文本
					 item = new MsgItem(username, userid,
							 	content, msgid, 0,1,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 2://图片
					 item = new MsgItem(username, userid, 
							 	content, createtime, msgid, gender, photoid, 2,status,blogid,sStatus);
					 item.setsStatus(sStatus);
					 if (sStatus==2){
						 try {
							 JSONObject jurl = new JSONObject(item.getContent());
							 item.setrUrl(jurl.getString("rUrl"));
							 item.setmUrl(jurl.getString("mUrl"));
						 }catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }else if (sStatus==119){
						 String[] uarray = content.split("\\|\\|");
						 item.setThumbUrl(uarray[0]);
						 item.setFileUrl(uarray[1]);
					 }
					 list.add(item);
					 break;
				// 语音消息
				 case 3:
					 item = new MsgItem(username, userid,
							 	content, msgid, s, 3,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 4:
					 item = new MsgItem(username, userid, 
							 content, msgid, 0, 4,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
				 case 5:
					 item = new MsgItem(username, userid, 
							 content, msgid, 0, 5,createtime,status,blogid);
					 item.setsStatus(sStatus);
					 list.add(item);
					 break;
			 }
			 cursor.moveToPrevious();
		 }
	   	cursor.close();
		return list;
	   }	 
   /**
    * Builds a login snapshot from the first row with user_active 1. success is false when there is
    * no such row or its user_id is not positive. Otherwise the bundle gets the user's fields, the
    * logo of the blog with that blog_id (null when that blog row is missing) and partner fields.
    * Callers must use the key names exactly as put here, including "Cookies" and "user_depsit".
    */
   public Bundle selectActivedUsers(){
	   Bundle info = new Bundle();
	   SQLiteDatabase db= this.getReadableDatabase();
	   String[] active = new String[]{"1"};
	   String[] blogv;
	   Cursor cursorTa = null;
	   Cursor cursorBlog = null;
	   Cursor cursor = db.rawQuery("Select * From user where user_active =? ", active);
	   String blog_logo = null;
	   if (cursor.getCount()>0){
		   cursor.moveToFirst();
		   int userId = cursor.getInt(1);
		   int gender = cursor.getInt(7);
		   String head = cursor.getString(8);
		   int blogId = cursor.getInt(12);
		   String cookies = cursor.getString(9);
		   String userName = cursor.getString(4);
		   int deposit = cursor.getInt(13);
		   int oil = cursor.getInt(14);
		   int level = cursor.getInt(15);
		   String lastLoginTime = cursor.getString(16);
		   String realName = cursor.getString(17);
		   String regTime = cursor.getString(18);
		   int marry = cursor.getInt(19);
		   int userStatus = cursor.getInt(22);
		   String email = cursor.getString(23);
		   if (userId>0){
			   info.putBoolean("success", true);
			   info.putInt("user_id", userId);
			   info.putInt("user_gender", gender);
			   info.putString("user_head", head);
			   info.putInt("blog_id", blogId);
			   info.putString("Cookies", cookies);
			   info.putString("self_name", userName);
			   info.putInt("user_depsit", deposit);
			   info.putInt("user_oil", oil);
			   info.putInt("user_level", level);
			   info.putString("user_lastlogintime", lastLoginTime);
			   info.putString("real_name", realName);
			   info.putString("reg_time", regTime);
			   info.putInt("user_marry", marry);
			   info.putInt("user_status", userStatus);
			   info.putString("user_email", email);
			   blogv = new String[]{String.valueOf(blogId)};
			   cursorBlog = db.rawQuery("Select * From blogs Where blog_id = ? ",blogv);
			   if (cursorBlog.getCount()>=1){
			      cursorBlog.moveToFirst();
			      blog_logo  = cursorBlog.getString(7);
			   }
			   info.putString("blog_logo", blog_logo);
			   // The partner is another user of the same blog with status 1, and one is chosen
			   // only when more than one such row exists. It is the first row unless that is the
			   // current user, in which case the second. For example, blog 8 holding users 11
			   // (current) and 12, in that order, yields ta_id 12.
			   String[] ids = new String[]{String.valueOf(blogId),String.valueOf(1)};
			   cursorTa = db.rawQuery("Select * From user Where blog_id =? And status=? ",ids);
			   if (cursorTa.getCount()>1){
				   cursorTa.moveToFirst();
				   int ta_id;
				   String ta_head;
				   String ta_name;
				   String ta_tel;
				   if (userId!=cursorTa.getInt(1)){
					   ta_id = cursorTa.getInt(1);
					   ta_head = cursorTa.getString(8);
					   ta_name  = cursorTa.getString(4);
					   ta_tel = cursorTa.getString(2);
				   }else{
					   cursorTa.moveToNext();
					   ta_id = cursorTa.getInt(1);
					   ta_head = cursorTa.getString(8);
					   ta_name  = cursorTa.getString(4);
					   ta_tel = cursorTa.getString(2);
				   }
				   
				   info.putInt("ta_id", ta_id);
				   info.putString("ta_head", ta_head);
				   info.putString("ta_name", ta_name);
				   info.putString("ta_tel", ta_tel);
			   }else{
				   // With at most one status-1 user in the blog, the partner fields are blanked
				   // and ta_status is -99. ta_tel comes from a user of the same blog with status
				   // -99 when one exists; otherwise no ta_tel key is put.
				   info.putInt("ta_id", 0);
				   info.putString("ta_head", "");
				   info.putString("ta_name", "");
				   info.putInt("ta_status", -99);
				   String ta_tel;
				   String[] ta_ids = new String[]{String.valueOf(blogId),String.valueOf(-99)};
				   Cursor cursorTatel = db.rawQuery("Select * From user Where blog_id =? And status=? ",ta_ids);
				   if (cursorTatel.getCount()>0){
					   cursorTatel.moveToFirst();
					   ta_tel = cursorTatel.getString(2);
					   info.putString("ta_tel", ta_tel);
				   }
				   cursorTatel.close();
			   }
		   }else{
			   info.putBoolean("success", false);
		   }
	   }else{
		   info.putBoolean("success", false);
	   }
	   
	   if (cursor!=null){
		   cursor.close();
	   }
	   if (cursorTa!=null){
		   cursorTa.close();
	   }
	   if (cursorBlog!=null){
		   cursorBlog.close();
	   }
	   db.close();
	   return info;
		   
   }
   /**
    * Builds its WHERE the same way as selectMsgInfo and returns the newest diary_id first. Every
    * matching row maps to a DiaryItem, with no filtering by type.
    */
   public List<DiaryItem> selectDiaryInfo(String tabName,String[] columnName,String[] column, String limit,String[] operate){
	   List<DiaryItem> list = new ArrayList<DiaryItem>();
	   String where = columnName[0]+" "+ operate[0] +" ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" "+operate[i]+" ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "diary_id DESC", limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
		   int diary_id= cursor.getInt(1);
		   int user_id= cursor.getInt(2);
		   int user_gender= cursor.getInt(3);
		   String user_name= cursor.getString(4);
		   String title= cursor.getString(5);
		   String content= cursor.getString(6);
		   String short_content= cursor.getString(7);
		   int type= cursor.getInt(8);
		   String create_time= cursor.getString(9);
		   int weather= cursor.getInt(10);
		   int status= cursor.getInt(11);
		   String tags= cursor.getString(12);
		   int from_where= cursor.getInt(13);
		   int open_view= cursor.getInt(14);
		   int open_comment= cursor.getInt(15);
		   int comment_cnt= cursor.getInt(16);
		   int important= cursor.getInt(17);
		   int blog_id = cursor.getInt(18);
		   String min = cursor.getString(19);
		   int minid = cursor.getInt(20);
		   String photos = cursor.getString(21);
		   DiaryItem item = new DiaryItem(diary_id, user_name, user_id, 
				   title, content, short_content, create_time, comment_cnt, user_gender, 
				   type, status, open_comment, open_view, from_where, tags, weather, 
				   photos, min, minid, blog_id, important);
		   list.add(item);
		   cursor.moveToNext();
		 }
	   	cursor.close();
		return list;
   }
   
   /**
    * Upserts a comment by comment_id, filling values only for a positive id. Inserting a new row
    * also refreshes comment_cnt on the diary (type 1) or photo (type 2) whose id is post_id.
    */
   public void insertCommentInfo(CommentItem commentitem,ModeType.DB_INSERT_TYPE itype){
	   ContentValues cvs = new ContentValues();
	   int commentid = commentitem.getCommentId();
	   int post_id = commentitem.getPostId();
	   int type = commentitem.getType();
	   if (commentid>0){
		   cvs.put("type", type);
		   cvs.put("comment_id",commentid);
		   cvs.put("user_id", commentitem.getUserId());
		   cvs.put("post_id", commentitem.getPostId());
		   cvs.put("user_name", commentitem.getUserName());
		   cvs.put("content", commentitem.getContent());
		   cvs.put("create_time", commentitem.getDate());
		   cvs.put("status", commentitem.getStatus());
		   cvs.put("head", commentitem.getHead());
		   cvs.put("from_where", commentitem.getFrom());
		   cvs.put("blog_id", commentitem.getBlogid());
		   cvs.put("parent_id", commentitem.getParentId());
	   }
	   // c counts rows with this comment_id: 0 inserts, exactly 1 updates, and more than one
	   // writes nothing.
	   int c = getCount("comments", "comment_id", commentid, "=");
	   if (c==0){
		  insert(cvs,"comments");
		  int storedCnt = 0;
		  switch(type){
		   	case 1:
		   		storedCnt = getValue("diaries", "comment_cnt", "diary_id", post_id);
		   		break;
		   	case 2:
		   		storedCnt = getValue("photos", "comment_cnt", "photo_id", post_id);
		   		break;
		  }
		  ContentValues cv = new ContentValues();
		  // Counts every local comment row with this post_id, whatever its type, and writes it
		  // only if it beats the stored count. A stored 5 with 6 local rows becomes 6, while 3
		  // local rows leave it at 5. Types other than 1 and 2 match no case below, so nothing is
		  // updated.
		  int cAll = getCount("comments", "post_id", commentitem.getPostId(), "=");
		  if (cAll>storedCnt){
			  cv.put("comment_cnt", cAll);
		  }else{
			  cv = null;
		  }
		  if (cv!=null){
			  switch(type){
			   	case 1:
			   		update(cv,"diaries","diary_id",commentitem.getPostId());
			   		break;
			   	case 2:
			   		update(cv,"photos","photo_id",commentitem.getPostId());
			   		break;
			  }
		  }	  		  
	   }else if (c==1){
		   update(cvs, "comments", "comment_id", commentid);
	   }
   }
   /**
    * Writes each comment through insertCommentInfo with EXSIT as the insert type and returns true
    * after the loop.
    */
   public boolean prepareCommentInfo(List<CommentItem> list){
	   	 for (int i=0;i<list.size();i++){
		   insertCommentInfo(list.get(i),ModeType.DB_INSERT_TYPE.EXSIT);
	   	 }	   	    
    	 return true;
   }
   /**
    * Builds its WHERE like the other selectors and returns the newest comment_id first. Positions
    * 1 to 12 map in table order to the CommentItem constructor.
    */
   public List<CommentItem> selectCommentInfo(String tabName,String[] columnName,String[] column, String limit,String[] oprates){
	   List<CommentItem> list = new ArrayList<CommentItem>();
	   String where = columnName[0]+" "+ oprates[0] +" ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" "+oprates[i]+" ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "comment_id DESC", limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
		   int comment_id = cursor.getInt(1);
		   String content = cursor.getString(2);
		   int post_id = cursor.getInt(3);
		   int user_id = cursor.getInt(4);
		   int parent_id = cursor.getInt(5);
		   int status = cursor.getInt(6);
		   String create_time = cursor.getString(7);
		   String head = cursor.getString(8);
		   int blogid = cursor.getInt(9);
		   String user_name = cursor.getString(10);
		   int type = cursor.getInt(11);
		   int from_where = cursor.getInt(12);
		   CommentItem item = new CommentItem(comment_id, content, post_id, user_id, parent_id, status, 
				   create_time, head, blogid,user_name,type,from_where);
		   list.add(item);
		   cursor.moveToNext();
		 }
	   	cursor.close();
		return list;
   }
   
   /**
    * Works only for a positive photo_id and upserts by that id. When more than one row already has
    * the id, neither insert nor update runs.
    */
   public void insertPhotoInfo(PhotoItem photoitem){
	   int album_id = photoitem.getAlbumId();
	   ContentValues cvs = new ContentValues();
	   int photoid = photoitem.getPhotoId();
	   if (photoid>0){
		   cvs.put("type",photoitem.getType());
		   cvs.put("comment_cnt", photoitem.getCommentCnt());
		   cvs.put("photo_id", photoid);
		   cvs.put("user_id", photoitem.getUserId() );
		   cvs.put("murl", photoitem.getmUrl());
		   cvs.put("rurl", photoitem.getrUrl());
		   cvs.put("create_time", photoitem.getDate());
		   cvs.put("status", photoitem.getStatus());
		   cvs.put("blog_id", photoitem.getBlogId());
		   cvs.put("from_where", photoitem.getFrom());
		   cvs.put("content", photoitem.getContent());
		   cvs.put("album_id", photoitem.getAlbumId());
		   cvs.put("open_comment", photoitem.getOpenComment());
		   cvs.put("open_view", photoitem.getOpenView());
		   int c = getCount("photos", "photo_id",photoid, "=");
		   if (c==0){
			   insert(cvs,"photos");
		   }else if(c==1){
			   update(cvs,"photos","photo_id",photoid);
		   }
		   
		   // After the write, if the album holds exactly one photo row, its cover_url becomes this
		   // photo's murl. So the first photo stored in an album becomes its cover, and later
		   // photos leave the cover alone.
		   int albumPhotoCount = getCount("photos", "album_id",album_id, "=");
		   if (albumPhotoCount==1){
			   ContentValues cva = new ContentValues();
			   cva.put("cover_url", photoitem.getmUrl());
			   update(cva,"albums","album_id",album_id);
		   }
	   }
   }
   /**
    * Writes each photo through insertPhotoInfo, so album covers are updated one photo at a time;
    * returns true after the loop.
    */
   public boolean preparePhotoInfo(List<PhotoItem> list){
   	 for (int i=0;i<list.size();i++){
	   insertPhotoInfo(list.get(i));
   	 }	   	    
	 return true;
   }
   
   /**
    * Builds its WHERE like the other selectors and returns the newest photo_id first. user_id and
    * create_time are read as strings to fit the PhotoItem constructor.
    */
   public List<PhotoItem> selectPhotoInfo(String tabName,String[] columnName,String[] column, String limit,String[] oprates){
	   List<PhotoItem> list = new ArrayList<PhotoItem>();
	   String where = columnName[0]+" "+ oprates[0] +" ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" "+oprates[i]+" ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "photo_id DESC", limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
		   int photo_id = cursor.getInt(1);
		   String content = cursor.getString(2);
		   String user_id = cursor.getString(3);
		   int album_id = cursor.getInt(4);
		   int status = cursor.getInt(5);
		   String create_time = cursor.getString(6);
		   String murl = cursor.getString(7);
		   String rurl = cursor.getString(8);
		   int blog_id = cursor.getInt(9);
		   int commentCnt = cursor.getInt(10);
		   int type = cursor.getInt(11);
		   int from_where = cursor.getInt(12);
		   int open_comment = cursor.getInt(13);
		   int open_view = cursor.getInt(14);
		   PhotoItem item = new PhotoItem(photo_id, content, user_id, album_id, status, 
				   create_time, murl, rurl, blog_id, commentCnt,type,from_where,open_comment,open_view);
		   list.add(item);
		   cursor.moveToNext();
		 }
	   	cursor.close();
		return list;
   }
   
   /**
    * Unlike the other selectors, every condition here is an equality; albums come newest album_id
    * first, capped by limit.
    */
   public List<AlbumItem> selectAlbumInfo(String tabName,String[] columnName,String[] column, String limit){
	   List<AlbumItem> list = new ArrayList<AlbumItem>();
	   String where = columnName[0]+" = ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" = ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "album_id DESC", limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
		   int album_id = cursor.getInt(1);
		   int user_id = cursor.getInt(2);
		   String album_name = cursor.getString(3);
		   String album_description = cursor.getString(4);
		   String cover_url = cursor.getString(5);
		   String create_time = cursor.getString(6);
		   int blog_id = cursor.getInt(7);
		   int status = cursor.getInt(8);
		   int count = cursor.getInt(9);
		   int type = cursor.getInt(10);
		   String tags = cursor.getString(11);
		   AlbumItem item = new AlbumItem(album_id, user_id, album_name, 
				   album_description, cover_url, create_time, blog_id, status, count,type,tags);
		   list.add(item);
		   cursor.moveToNext();
		 }
	   	cursor.close();
		return list;
   }
   
   /**
    * Returns the album with the highest album_id among the matches. At least one row must match:
    * on an empty cursor moveToFirst fails and the next getInt throws.
    */
   public AlbumItem selectAlbumInfo(String tabName,String[] columnName,String[] column){
	   String where = columnName[0]+" = ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" = ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query(tabName,new String[]{"*"},where, column, null, null, "album_id DESC", null);
	   	cursor.moveToFirst();
	   	int album_id = cursor.getInt(1);
	   	int user_id = cursor.getInt(2);
		String album_name = cursor.getString(3);
		String album_description = cursor.getString(4);
		String cover_url = cursor.getString(5);
		String create_time = cursor.getString(6);
		int blog_id = cursor.getInt(7);
		int status = cursor.getInt(8);
		int count = cursor.getInt(9);
		int type = cursor.getInt(10);
		String tags = cursor.getString(11);
		AlbumItem item = new AlbumItem(album_id, user_id, album_name, 
				   album_description, cover_url, create_time, blog_id, status, count,type,tags);
	   	cursor.close();
		return item;
   }
   /**
    * Writes each album through insertAlbumInfo and returns true after the loop.
    */
   public boolean prepareAlbumsInfo(List<AlbumItem> list){
	   	 for (int i=0;i<list.size();i++){
	   		insertAlbumInfo(list.get(i));
	   	 }	   	    
	   	 return true;
	   }
   
   /**
    * Upserts by album_id, filling values only when user_id is positive. cover_url comes from the
    * item, so an update can replace a cover that insertPhotoInfo set earlier.
    */
   public  void insertAlbumInfo(AlbumItem albumitem){
	   ContentValues cvs = new ContentValues();
	   int user_id = albumitem.getUserId();
	   int album_id = albumitem.getAlbumId();
	   if (user_id>0){
		   cvs.put("type", albumitem.getType());
		   cvs.put("count", albumitem.getCount());
		   cvs.put("album_id",album_id);
		   cvs.put("user_id", user_id);
		   cvs.put("album_name", albumitem.getAlbumName());
		   cvs.put("album_description", albumitem.getAlbumDescription());
		   cvs.put("create_time", albumitem.getDate());
		   cvs.put("status", albumitem.getStatus());
		   cvs.put("blog_id", albumitem.getBlogid());
		   cvs.put("tags", albumitem.getTags());
		   cvs.put("cover_url", albumitem.getCoverUrl());
	   }
	   int c = getCount("albums", "album_id", albumitem.getAlbumId(), "=");
	   if (c==0){
		  insert(cvs,"albums");
	   }else{
		   update(cvs, "albums", "album_id", album_id);
	   }
   }
   
   /**
    * Copies an image message into photos, but only when send_status is 2 and the content is
    * treated as JSON. If parsing fails, the URLs not read stay null and the row is still written.
    */
   public void saveToPhotosDB(MsgItem mitem){
		String mUrl =null, rUrl = null;
		if ( mitem.getsStatus()==2){
			try {
			    	JSONObject jurl = new JSONObject(mitem.getContent());
			    	rUrl = jurl.getString("rUrl");
			    	mUrl = jurl.getString("mUrl");
			} catch (JSONException e) {
			    	e.printStackTrace();
			}
			// The photo gets fixed values: album 1, type 4, from_where 4, comment_cnt -1, both
			// open flags 1, empty content, and the message's int time as create_time text. Since
			// album 1 is shared, insertPhotoInfo sets its cover only while it holds a single photo
			// row.
			int commentCnt = -1;
			int type =4;  // 私信图片类别
			int from_where = 4;   // 私信图片来源编号
			int openComment = 1;
			int openView = 1;
			int albumId = 1;
			String content = "";
			PhotoItem pitem = new PhotoItem(mitem.getPhotoId(), content, mitem.getUserId(), albumId,
					mitem.getStatus(), String.valueOf(mitem.getDate()), mUrl, rUrl,
					mitem.getBlogId(), commentCnt, type,from_where,openComment,openView);
			insertPhotoInfo(pitem);
		}
	}
   /**
    * Upserts by blog_id, filling values only for a positive id; an update replaces every column
    * listed.
    */
   public void insertBlogInfo(BlogItem blogitem){
	   ContentValues cvs = new ContentValues();
	   int blog_id = blogitem.getBlogId();
	   if (blog_id>0){
		   	cvs.put("blog_id", blog_id);
		   	cvs.put("boy_id", blogitem.getBoyId());
		   	cvs.put("girl_id", blogitem.getGirlId());
		   	cvs.put("blog_domain", blogitem.getBlogDomain());
		   	cvs.put("blog_name", blogitem.getBlogName());
		   	cvs.put("love_words", blogitem.getLoveWords());
		   	cvs.put("blog_logo", blogitem.getBlogLogo());
		   	cvs.put("create_time", blogitem.getCreateTime());
		   	cvs.put("blog_theme", blogitem.getBlogTheme());
		   	cvs.put("blog_type", blogitem.getType());
		   	cvs.put("status", blogitem.getStatus());
		   	cvs.put("blog_visitcount", blogitem.getBlogVisitcount());
		   	cvs.put("marry", blogitem.getMarry());
		   	cvs.put("blog_vip", blogitem.getBlogVip());
		   	cvs.put("open_comment", blogitem.getOpenComment());
		   	cvs.put("open_view", blogitem.getOpenView());
		   	cvs.put("open_album", blogitem.getOpenAlbum());
		   	cvs.put("open_beneighbor", blogitem.getOpenBeNeighbor());
		   	cvs.put("show_logo", blogitem.getOpenAlbum());
		   	cvs.put("show_albumentry", blogitem.getOpenAlbum());
		   	cvs.put("show_guestbookentry", blogitem.getOpenAlbum());
		   	cvs.put("show_achieve", blogitem.getShowAchieve());
		   	cvs.put("page_size", blogitem.getPageSize());
		   	cvs.put("guestbook_description", blogitem.getGuestbookDescription());
	   }
	   if (getCount("blogs","blog_id",blogitem.getBlogId(),"=")==0){
		   insert(cvs, "blogs");
	   }else{
		   update(cvs, "blogs", "blog_id",blog_id);
	   }
   }
   
   /**
    * Prefixes a condition with " and " so it can be appended to existing WHERE text; "status=1"
    * becomes " and status=1".
    */
   public String addWhere(String where){
	   return " and "+where;
   }
   
   
   /**
    * Upserts by note_id, filling values only for a positive id.
    */
   public void insertNoteInfo(NoteItem nitem){
	   
	   ContentValues cvs = new ContentValues();
	   int note_id = nitem.getNoteId();
	   if (note_id>0){
		   int type = nitem.getType();
           cvs.put("note_id", note_id);
           cvs.put("user_id", nitem.getUserId());
           cvs.put("prompt_time", nitem.getPromptTime());
           cvs.put("create_time", nitem.getCreateTime());
           cvs.put("note_content", nitem.getContent());
           cvs.put("note_description", nitem.getDescription());
           cvs.put("prompt_period", nitem.getPromptPeriod());
           cvs.put("prompt_type", nitem.getPromptType());
           cvs.put("type", type);
           cvs.put("status", nitem.getStatus());
           cvs.put("blog_id", nitem.getBlogId());
           // A prompt_time longer than five characters is split by DateFormat into year, month,
           // day and time-of-day strings for the remind columns. Shorter values leave those
           // columns unset: NULL on insert, unchanged on update.
           if (nitem.getPromptTime().length()>5){
        	   DateFormat df = new DateFormat(nitem.getPromptTime());
               String remind_hms = df.GetTimehms();
               String remind_month = df.GetMonth();
               String remind_day = df.GetDay();
               String remind_year = df.GetYear();
               cvs.put("remind_hms", remind_hms);
               cvs.put("remind_month", remind_month);
               cvs.put("remind_day", remind_day);
               cvs.put("remind_year", remind_year);
           }
       }
	   int c = getCount("notes", "note_id", note_id, "=");
       if (c==0){
    	   insert(cvs,"notes");
       } else {
    	   update(cvs, "notes", "note_id", note_id);
       }
   }
   
   /**
    * Always queries notes, with And-joined conditions like the other selectors but no ORDER BY, so
    * row order is whatever SQLite returns. Columns 1 to 15 are mapped, and the last two
    * constructor arguments are fixed at 0L.
    */
   public List<NoteItem> selectNoteInfo(String[] columnName,String[] column, String limit,String[] operate){
	   List<NoteItem> list = new ArrayList<NoteItem>();
	   String where = columnName[0]+" "+ operate[0] +" ?";
	   	for (int i=1;i<columnName.length;i++){
	   		where = where + " And "+columnName[i]+" "+operate[i]+" ?";
	   	}
	   	where = "(" + where + ") ";
	   	SQLiteDatabase db = this.getReadableDatabase();
	   	Cursor cursor = db.query("notes",new String[]{"*"},where, column, null, null, null, limit);
	   	cursor.moveToFirst();
	   	for(int i=0;i<cursor.getCount();i++){
		   int NoteId= cursor.getInt(1);
		   int UserId= cursor.getInt(2);
		   String Description= cursor.getString(4);
		   String Content= cursor.getString(3);
		   String CreateTime= cursor.getString(5);
		   String PromptTime= cursor.getString(6);
		   String PromptPeriod= cursor.getString(7);
		   String PromptType= cursor.getString(8);
		   int Type= cursor.getInt(9);
		   int Status= cursor.getInt(10);
		   int BlogId= cursor.getInt(11);
		   int RemindYear = cursor.getInt(12);
		   int RemindMonth = cursor.getInt(13);
		   int RemindDay = cursor.getInt(14);
		   String RemindHms = cursor.getString(15);
		   NoteItem item = new NoteItem(NoteId, UserId, Content, Description, CreateTime, 
				   PromptTime, PromptPeriod, PromptType, Type, Status, BlogId, RemindYear, 
				   RemindMonth, RemindDay, RemindHms,0L,0L);
		   list.add(item);
		   cursor.moveToNext();
		 }
	   	cursor.close();
		return list;
   }
   
   /**
    * Returns sColumnName from the first row whose ColumnName equals value. A matching row must
    * exist, because on an empty cursor getString throws.
    */
   public String selectInfo(String tableName,String sColumnName,String ColumnName,int value){
	   String s;
	   SQLiteDatabase db= this.getReadableDatabase();
	   Cursor cursor = db.rawQuery("Select "+sColumnName+" From "+tableName+" where "+ColumnName+" =? ", new String[]{String.valueOf(value)});
	   cursor.moveToFirst();
	   s = cursor.getString(0);
	   db.close();
	   return s;
   }
   
   /**
    * Clears user_active on every row where it is 1. After that, selectActivedUsers finds no active
    * user and returns success false.
    */
   public void exitSystem(){
	   SQLiteDatabase db= this.getWritableDatabase();
	   ContentValues cv = new ContentValues();
	   cv.put("user_active",0);
	   updateInt(cv,"user","user_active",1);
	   db.close();
   }
   
}
