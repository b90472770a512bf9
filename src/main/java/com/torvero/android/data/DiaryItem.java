/*
 * Holds one diary entry as plain fields plus three derived views: a display date/time pair, an
 * emote-rendered span of the content, and a list of PhotoItem objects parsed from a JSON photo
 * string. Each constructor copies its arguments into fields. The two constructors that take oc and
 * ov also derive the time pair and the span. The two that take photos parse them through
 * setPhotos. The constructors taking vote, rank and head skip the time and span step, so getTime
 * and getsContent return null until setDate or setContent runs; setDate and setContent rebuild
 * their views, other setters only store.
 */
package com.torvero.android.data;

import android.text.SpannableString;

import com.torvero.android.emotion.HtmlEmote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryItem {

	private String UserName = null;
	private String Date = null;
	/**
	 * Rendered form of the content field, not of shortContent, built by makeSpanContent; stays
	 * null until that method runs.
	 */
	private SpannableString sShortContent;
	/**
	 * Pair from GetTime, day text first and HH:mm:ss second; null when Date is null or cannot be
	 * parsed.
	 */
	private String[] Time = null;
	private int type = 0;
	private String content = null;
	/**
	 * Only read by getPhotoMinUrl and only changed by setPhotoMinUrl; keeps this placeholder
	 * otherwise and is unrelated to Photos.
	 */
	private String photoUrl = "no url";
	private int DiaryId;
	private int userId = -1;
	private String shortContent;
	private int gender;
	private int localId;
	private int CommentCnt = 0;
	private int Status = 1;
	private int Weather = 0;
	private int Important = 0;
	private int From = 0;
	/**
	 * These defaults of 1 stay in place for objects built by the vote/rank/head constructors,
	 * which take no oc or ov argument.
	 */
	private int OpenComment = 1;
	private int OpenView = 1;
	private String Tags = null;
	/**
	 * Raw JSON text last given to setPhotos, kept even when it is too short to parse or fails to
	 * parse.
	 */
	private String Photos = null;
	private String Min = "";
	private int Blogid = 0;
	private int MinId = 0;
	private String Title = "";
	/**
	 * Filled only by setPhotos, which appends; nothing clears it, so a second call adds to the
	 * earlier entries.
	 */
	private List<PhotoItem> ListPhotos = new ArrayList<PhotoItem>();
	private int Vote = 0;
	private int Rank = 0;
	private String Head = null;

	
	public DiaryItem(int id, String username, int uid, String title, String content, String shortcontent, String date, int cc, 
			int gender_, int iscm, int vs, int oc, int ov, int from, String tags, int weather, int blogid, int important) {
		this.content = content;
		this.shortContent = shortcontent;
		this.Date = date;
		this.DiaryId = id;
		this.gender = gender_;
		this.userId = uid;
		this.type = iscm;
		this.Blogid = blogid;
		this.Title = title;
		this.OpenComment = oc;
		this.OpenView = ov;
		this.CommentCnt = cc;
		this.Status = vs;
		this.From = from;
		this.Important = important;
		this.UserName = username;
		this.Tags = tags;
		this.Weather = weather;
		// Time and span are derived after every field is set, because makeSpanContent reads the
		// content field rather than its argument.
		makeTime(Date);
		makeSpanContent(shortContent);
	}
	
	
	
	public DiaryItem(int id, String username, int uid, String title, String content, String shortcontent, String date, int cc, 
			int gender_, int iscm, int vs, int oc, int ov, int from, String tags, int weather, String photos, String min, int minid, 
			int blogid, int important) {
		this.Title = title;
		this.content = content;
		this.shortContent = shortcontent;
		this.Date = date;
		this.DiaryId = id;
		this.gender = gender_;
		this.userId = uid;
		this.type = iscm;
		this.Blogid = blogid;
		this.OpenComment = oc;
		this.OpenView = ov;
		this.CommentCnt = cc;
		this.Status = vs;
		this.From = from;
		this.Important = important;
		this.Min = min;
		this.MinId = minid;
		this.UserName = username;
		this.Tags = tags;
		this.Weather = weather;

		// Strings of 20 characters or fewer are stored in Photos but produce no PhotoItem entries.
		setPhotos(photos);
		makeTime(Date);
		makeSpanContent(shortContent);
	}
	/**
	 * Takes no oc or ov and never calls makeTime or makeSpanContent, so Time and sShortContent
	 * remain null after construction.
	 */
	public DiaryItem(int id, String username, int uid, String title, String content, String shortcontent, String date, int cc, 
			int gender_, int iscm, int vs, int from, String tags, int weather, int blogid, int important, int vote, int rank, String head) {
		this.content = content;
		this.shortContent = shortcontent;
		this.Date = date;
		this.DiaryId = id;
		this.gender = gender_;
		this.userId = uid;
		this.type = iscm;
		this.Blogid = blogid;
		this.Title = title;
		this.CommentCnt = cc;
		this.Status = vs;
		this.From = from;
		this.Important = important;
		this.UserName = username;
		this.Tags = tags;
		this.Weather = weather;
		this.Vote = vote;
		this.Rank = rank;
		this.Head = head;
		
	}
	
	
	public DiaryItem(int id, String username, int uid, String title, String content, String shortcontent, String date, int cc, 
			int gender_, int iscm, int vs, int from, String tags, int weather, String photos, String min, int minid, 
			int blogid, int important, int vote, int rank, String head) {
		this.Title = title;
		this.content = content;
		this.shortContent = shortcontent;
		this.Date = date;
		this.DiaryId = id;
		this.gender = gender_;
		this.userId = uid;
		this.type = iscm;
		this.Blogid = blogid;
		this.CommentCnt = cc;
		this.Status = vs;
		this.From = from;
		this.Important = important;
		this.Min = min;
		this.MinId = minid;
		this.UserName = username;
		this.Tags = tags;
		this.Weather = weather;
		this.Vote = vote;
		this.Rank = rank;
		this.Head = head;
		
		// Photos are parsed here, but as in the constructor above no time pair or span is derived.
		setPhotos(photos);
	}


	/**
	 * The argument is not read: the span is always built from the content field, so content must
	 * be assigned first, as setContent does.
	 */
	public void makeSpanContent(String shortcontent) {
		HtmlEmote htmle = new HtmlEmote();
		sShortContent = htmle.ContentsEmote(content, JSession.getInstance());
	}
	
	public void makeTime(String date) {
		Time = GetTime(date);
		
	}
	/**
	 * Parses createtime as yyyy-MM-dd HH:mm:ss and formats it twice: element 0 uses yyyy年M月d日 plus
	 * the full weekday name, element 1 keeps HH:mm:ss. Month and day print unpadded, so an input
	 * month of 03 appears as 3; weekday text follows the default locale.
	 */
	private String[] GetTime(String createtime) {
		if (createtime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月d日 EEEE");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
			// DateFormat.parse reads from the start of the string and ignores trailing text; input
			// that cannot be parsed from its start falls through to null with the exception
			// discarded.
			try {
				Date newTime = sdf.parse(createtime);
				return new String[] {sdf1.format(newTime), sdf2.format(newTime)};
			} catch (ParseException e) {
			}
		}
		return null;
	}

	
	/**
	 * Null for objects built by the vote/rank/head constructors until setContent is called.
	 */
	public SpannableString getsContent() {
		return sShortContent;
	}


	public String getHead() {
		return Head;
	}


	public void setHead(String head) {
		Head = head;
	}


	public int getRank() {
		return Rank;
	}


	public void setRank(int rank) {
		Rank = rank;
	}


	public int getVote() {
		return Vote;
	}


	public void setVote(int vote) {
		Vote = vote;
	}


	public String getUserName() {
		return UserName;
	}


	public void setUserName(String userName) {
		UserName = userName;
	}


	public String getContent() {
		return content;
	}


	/**
	 * Re-renders sShortContent from the new content; shortContent itself keeps its old value.
	 */
	public void setContent(String content) {
		this.content = content;
		makeSpanContent(content);
	}


	public String[] getTime() {
		return Time;
	}


	public String getDate() {
		return Date;
	}


	/**
	 * Recomputes the Time pair; an unparseable or null date sets it to null.
	 */
	public void setDate(String date) {
		Date = date;
		makeTime(Date);
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	
	/**
	 * Writes the same field that getDiaryId reads.
	 */
	public void setPostId(int postId) {
		this.DiaryId = postId;
	}

	public int getDiaryId() {
		return DiaryId;
	}

	public String getPhotoMinUrl() {
		return photoUrl;
	}

	public void setPhotoMinUrl(String urlminpic) {
		this.photoUrl = urlminpic;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public int getLocalId() {
		return localId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getShortContent() {
		return shortContent;
	}

	/**
	 * Does not rebuild sShortContent, which follows content and not this field.
	 */
	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public void setCommentCnt(int commentCnt) {
		this.CommentCnt = commentCnt;
		
	}

	public int getCommentCnt() {
		return CommentCnt;
	}

	public void setStatus(int sta) {
		Status = sta;
	}

	public int getStatus() {
		return Status;
	}

	public void setWeather(int weather) {
		Weather = weather;
	}

	public int getWeather() {
		return Weather;
	}

	public void setImportant(int important) {
		Important = important;
	}

	public int getImportant() {
		return Important;
	}

	public void setFrom(int from) {
		From = from;
	}

	public int getFrom() {
		return From;
	}

	public void setOpenComment(int oc) {
		OpenComment = oc;
	}

	public int getOpenComment() {
		return OpenComment;
	}

	public void setOpenView(int ov) {
		OpenView = ov;
	}

	public int getOpenView() {
		return OpenView;
	}

	public void setTags(String tags) {
		Tags = tags;
	}

	public String getTags() {
		return Tags;
	}

	/**
	 * Stores the raw string first, then appends one PhotoItem per array element; each element
	 * needs string keys min and real and an int PhotoId.
	 */
	public void setPhotos(String jphotos) {
		Photos = jphotos;
		try {
			if (jphotos == null || jphotos.length() <= 20) {
				return;
			}
			JSONArray jpa = new JSONArray(jphotos);
			JSONObject jpo = new JSONObject();
			for (int i = 0; i < jpa.length(); i++) {
				jpo = jpa.getJSONObject(i);
				String mUrl = jpo.getString("min");
				String rUrl = jpo.getString("real");
				int PhotoId = jpo.getInt("PhotoId");
				
				PhotoItem pi = new PhotoItem(PhotoId, rUrl, mUrl);
				ListPhotos.add(pi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the field itself, so changes made through the returned list show up in this item.
	 */
	public List<PhotoItem> getPhotoList() {
		return ListPhotos;
	}
	public String getPhotos() {
		return Photos;
	}

	public void setMin(String min) {
		Min = min;
	}

	public String getMin() {
		return Min;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitle() {
		return Title;
	}

	public void setMinId(int minid) {
		MinId = minid;
	}

	public int getMinId() {
		return MinId;
	}

	public void setBlogid(int blogid) {
		Blogid = blogid;
	}

	public int getBlogid() {
		return Blogid;
	}
}
