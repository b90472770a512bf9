/*
 * Carries one question-board entry (a question, an advertisement or an activity) with its
 * counters, flags, author details and photo list. Each of the four constructors fills the fields
 * for one of those uses and leaves the others at their declared defaults. Two of them turn a time
 * string into the long LastTime through DateFormat. The custom and activity constructors hand the
 * photo JSON string to setPhotos, which turns it into PhotoItem objects. QKeyList's oldest-time
 * lookup reads LastTime from the last entry of its list.
 */
package com.torvero.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问吧问答数据
 */
public class QItem implements Serializable {
    
	private int QuestionId=0;
	private int UserId=0;
	private String Title=null;
	private String Detail=null;
	private int Type=0;
	private int AppointUserId=0;
	private String Tags=null;
	/**
	 * Defaults to 1; only the Question-table constructor, the custom constructor and setStatus
	 * change it.
	 */
	private int Status=1;
	private int Oil=0;
	private int IsHot=0;
	private int IsTop=0;
	private int IsWonderful=0;
	private int IsRecommend=0;
	private int IsClosed=0;
	private int IsShowSetBest=0;
	private int IsExpertAnswer=0;
	private int IsDarrenAnswer=0;
	private String AddTime=null;
	private int Cryptonym=0;
	private int Sex=0;
	private String MoreQuestion=null;
	private int IsPassed=0;
	private int VIP=0;
	private int Count=0;
	private int IsSolve=0;
	private String AnswerUsername=null;
	/**
	 * Holds the value returned by DateFormat's GetTimeInMillis; the advertisement and activity
	 * constructors leave it at 0.
	 */
	private long LastTime=0l;
	private String Username=null;
	private String Head=null;
	private int Deposit=0;
	private int From=0;
    private int IsJoin=0;
    private int Total=0;
    private String URL_h=null;
    private String LINK_h=null;
    private int Agree;//活动中使用
    /**
     * Raw JSON text as passed to setPhotos, kept even when it is too short to parse.
     */
    private String Photos=null;
    /**
     * Filled only by setPhotos, which appends, so it starts empty and grows with each call.
     */
    private List<PhotoItem> ListPhotos=new ArrayList<PhotoItem>();      //问题的图片集合
    private boolean superPhoto=false;  //标记是否为特殊构造的photoitem
	private int Level;      //等级
	private int Pid;
	
	
	/*Question table*/
    public QItem(int questionId,int userId,String title,String detail,int type,int appointUserId,String tags,
    		int status,int oil,int deposit,int isHot,int isTop,int isWonderful,int isRecommend, int isClosed,int isShowSetBest,
    		int isExpertAnswer, int isDarrenAnser,String addTime,int cryptonym,int sex,String moreQuestion, int is_passed, 
    		int vip,int count,String answerUsername,String lastTime,String username,String head,int from){
	
    	// Copies every argument except lastTime straight into its field; lastTime is converted
    	// below.
    	this.QuestionId=questionId;
	    this.UserId=userId;
		this.Title=title;
		this.Detail=detail;
		this.Type=type;
		this.AppointUserId=appointUserId;
		this.Tags=tags;
		this.Status=status;
		this.Oil=oil;
		this.Deposit=deposit;
		this.IsHot=isHot;
		this.IsTop=isTop;
		this.IsWonderful=isWonderful;
		this.IsRecommend=isRecommend;
		this.IsClosed=isClosed;
		this.IsShowSetBest=isShowSetBest;
		this.IsExpertAnswer=isExpertAnswer;
		this.IsDarrenAnswer=isDarrenAnser;
		this.AddTime=addTime;
		this.Cryptonym=cryptonym;
		this.Sex=sex;
		this.MoreQuestion=moreQuestion;
		this.IsPassed=is_passed;
		this.VIP=vip;
		this.Count=count;
		this.AnswerUsername=answerUsername;
		this.Username=username;
		this.Head=head;
		this.From=from;
		
		/*转换成毫秒值*/
		if(lastTime!=null){
		   DateFormat df=new DateFormat(lastTime);
		   this.LastTime=df.GetTimeInMillis();
		}else{
		   // With no lastTime, LastTime is derived from addTime instead, so the entry still gets a
		   // LastTime.
		   DateFormat df=new DateFormat(addTime);
		   this.LastTime=df.GetTimeInMillis();
		}
	}
	
    /*自定义*/
    public QItem(int questionId,int userId,String title,String detail,int type,String tags,
    		int status,int isHot,int isTop,int isWonderful,int isRecommend, int isClosed,String addTime,int cryptonym,int sex, 
    		int vip,int count,String lastTime,String username,String head,String photos,int from){
	
    	// Leaves AppointUserId, Oil, Deposit, the expert and best-answer flags and the answer user
    	// name at their defaults.
    	this.QuestionId=questionId;
	    this.UserId=userId;
		this.Title=title;
		this.Detail=detail;
		this.Type=type;
		this.Tags=tags;
		this.Status=status;
		this.IsHot=isHot;
		this.IsTop=isTop;
		this.IsWonderful=isWonderful;
		this.IsRecommend=isRecommend;
		this.IsClosed=isClosed;
		this.Username=username;
		this.AddTime=addTime;
		this.Cryptonym=cryptonym;
		this.Sex=sex;
		this.VIP=vip;
		this.Count=count;
		this.Head=head;
		this.From=from;
		// Parses photos into ListPhotos at once, so getPhotos is ready when construction ends.
		this.setPhotos(photos);
		
		/*转换成毫秒值*/
		DateFormat df=new DateFormat(lastTime);
		// Unlike the Question-table constructor, lastTime is converted here with no fallback to
		// addTime.
		this.LastTime=df.GetTimeInMillis();
	}
	
    /*广告*/
    public QItem(String title,String detail,String url_h,String link_h,int is_passed, String tag, int count,int type, int is_join){
	    // QuestionId, UserId and LastTime stay 0. The URL and link go to URL_h and LINK_h, which
	    // getURLhuodong and getLINKhuodong read back.
	    this.Title=title;
		this.Detail=detail;
		this.URL_h=url_h;
		this.LINK_h=link_h;
		this.IsPassed=is_passed;
		this.Tags=tag;
		this.Count=count;
		this.Type=type; 
		this.IsJoin=is_join;
	}
	
    /*活动*/
    public QItem(int id, String title,String detail,
    		String tags, int agree, String addtime,int level,int pid,String photos,int pv){
	    // pv is stored as Count and level as Level. LastTime stays 0, so getLastTime returns 0 for
	    // these entries.
	    this.QuestionId=id;
		this.Title=title;
		this.Detail=detail;
		this.Tags=tags;
		this.Agree=agree;
		this.AddTime=addtime;
		this.Level = level;
		this.Photos = photos;
		this.setPhotos(photos);
		this.Count=pv;
	}
    
    public int getIsJoin() {
		return IsJoin;
	}
	
	
	public void setIsJoin(int isjoin) {
		IsJoin = isjoin;
	}
	
	public int getTotal() {
		return Total;
	}
	
	
	public void setTotal(int total) {
		Total = total;
	}
	
	public String getURLhuodong() {
		return URL_h;
	}
	
	
	public void setURLhuodong(String url_h) {
		URL_h = url_h;
	}
	
	public String getLINKhuodong() {
		return LINK_h;
	}
	
	
	public void setLINKhuodong(String link_h) {
		LINK_h = link_h;
	}
	
	public String getUsername() {
		return Username;
	}
	
	public void setUsername(String username) {
		Username = username;
	}
    
    
    public String getDetail() {
		return Detail;
	}
    
    public void setDetail(String detail) {
		Detail = detail;
	}
    
    
    /**获取日期，转String
     * @return 返回String型的日期
     */
    public String getDate()
    {
    	// Returns the stored AddTime string unchanged; no formatting is done.
    	return this.AddTime;
    }
	public void setDate(String addtime) {
		AddTime = addtime;
	}
	
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	
	/*QuestionId table*/
	public void setQId(int qId) {
		QuestionId = qId;
	}
	public int getQId() {
		return QuestionId;
	}
	
	/*Name table*/
	public void setPhotoMinUrl(String answerUsername) {
		AnswerUsername = answerUsername;
	}	
	
	/*sex*/
	public int getGender(){
		return Sex;
	}
	public void setGender(int sex) {
		Sex = sex;
	}
	

	/*IsSolve*/
	public void IsSolve(int issolve) {
		IsSolve = issolve;
	}
		
	
	public int getIsSolve() {
		return IsSolve;
	}
	
	/*IsHot*/
	public void IsHot(int isHot) {
		IsHot = isHot;
	}
		
	
	public int getIsHot() {
		return IsHot;
	}
	
	/*isTop*/
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
		
	
	public int getIsTop() {
		return IsTop;
	}
	
	
	/*isWonderful*/
	public void setIsWonderful(int isWonderful) {
		IsWonderful = isWonderful;
	}
		
	
	public int getIsWonderful() {
		return IsWonderful;
	}
	
	/*IsClosed*/
	public void IsClosed(int isClosed) {
		IsClosed = isClosed;
	}
		
	
	public int getIsClosed() {
		return IsClosed;
	}
	
	/*Isexpertanswer*/
	public void setIsExpertAnswer(int isExpertAnswer) {
		IsExpertAnswer = isExpertAnswer;
	}
		
	
	public int getIsExpertAnswer() {
		return IsExpertAnswer;
	}
	
	/*isdarrenanswer*/
	public void IsDarrenAnswer(int isDarrenAnser) {
		IsDarrenAnswer = isDarrenAnser;
	}
		
	
	public int getIsDarrenAnswer() {
		return IsDarrenAnswer;
	}
	
	/*user_id*/
	public int getUserId(){
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	
	/*username*/
	public String getAnswerUsername() {
		return AnswerUsername;
	}
	public void setAnswerUsername(String answerUsername) {
		AnswerUsername = answerUsername;
	}
	
	
	/*LastTime*/
	public void setLastTime(String lastTime) {
		// A null argument leaves the current LastTime untouched rather than resetting it.
		if(lastTime!=null){
			DateFormat df=new DateFormat(lastTime);
			this.LastTime=df.GetTimeInMillis();
		}
	}
	
	/**
	 * QKeyList.getOldestQ_Time reads this from the last entry of the shared list.
	 */
	public long getLastTime() {
		return LastTime;
	}	
	
	
	/*Cryptonym*/
	public void setCryptonym(int cryptonym) {
		Cryptonym = cryptonym;
	}
	
	public int getCryptonym() {
		return Cryptonym;
	}
	

	/*Status*/
	public void setStatus(int status) {
		Status = status;
	}
	
	
	public int getStatus() {
		return Status;
	}
	
	
	/*Tags*/
	public void setTags(String tags) {
		Tags = tags;
	}
	
	
	public String getTags() {
		return Tags;
	}
	
	
	/*AppointUserId*/
	public void setAppointUserId(int appointUserId) {
		AppointUserId = appointUserId;
	}

	
	/*Photos*/
	public void setPhotos(String jphotos) {
		Photos = jphotos;
		// Strings of 20 characters or fewer are kept in Photos but not parsed, so an empty array
		// such as "[]" (2 characters) adds no photos.
		if(jphotos!=null && jphotos.length()>20){
			JSONArray jpa;
			try {
				// Each element needs min, real and PhotoId. A JSONException is printed and stops
				// parsing, but the photos added before it are kept, and earlier ListPhotos entries
				// are never removed.
				jpa = new JSONArray(jphotos);
				JSONObject jpo = new JSONObject();
				for(int i=0;i<jpa.length();i++){
					jpo = jpa.getJSONObject(i);
					String mUrl=jpo.getString("min"); //min
					String rUrl=jpo.getString("real"); //real
					int PhotoId=jpo.getInt("PhotoId");
					// Only the two URLs and the id are set, so the user id stays "" and the blog
					// id 0, PhotoItem's defaults.
					PhotoItem pi=new PhotoItem(PhotoId,rUrl,mUrl);
					this.ListPhotos.add(pi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Returns the list itself, so a caller's changes to it show in this item.
	 */
	public List<PhotoItem> getPhotos() {
		return ListPhotos;
	}
	
	
	/*MoreQuestion*/
	public void setMoreQuestion(String moreQuestion) {
		MoreQuestion = moreQuestion;
	}
	
	
	public String getMoreQuestion() {
		return MoreQuestion;
	}
	
	
	/*Title*/
	public void setTitle(String title) {
		Title = title;
	}
	
	
	public String getTitle() {
		return Title;
	}
	
	
	/*Head*/
	public void setHead(String head) {
		Head = head;
	}
	
	
	public String getHead() {
		return Head;
	}
	
	
	/*IsPassed*/
	public void setIsPassed(int isPassed) {
		IsPassed = isPassed;
	}
	
	
	public int getIsPassed() {
		return IsPassed;
	}

	/*IsRecommend*/
	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}
	
	
	public int getIsRecommend() {
		return IsRecommend;
	}
	

	/*VIP*/
	public void setVIP(int vip) {
		VIP = vip;
	}
	
	
	public int getVIP() {
		return VIP;
	}
	
	/*Count*/
	public void setCount(int count) {
		Count = count;
	}
	
	
	/**
	 * Holds the count passed to the constructors, which is pv for activity items.
	 */
	public int getCount() {
		return Count;
	}
	

	/*Oil*/
	public void setOil(int oil) {
		Oil = oil;
	}
	
	/*IsShowSetBestAnswer*/
	public void setIsShowSetBest(int showbest) {
		IsShowSetBest = showbest;
	}
	
	
	public int getIsShowSetBest() {
		return IsShowSetBest;
	}
	
	/*Oil*/
	public int getOil() {
		return Oil;
	}

	/*Deposit*/
	public void setDeposit(int deposit) {
		Deposit = deposit;
	}
	
	
	public int getDeposit() {
		return Deposit;
	}
	
	/*From*/
	public void setFrom(int from) {
		From = from;
	}
	
	
	public int getFrom(int from) {
		return From;
	}
	
	/*标记是否是特殊照片*/
	
	public void setSuperPhoto(boolean superphoto) {
		superPhoto = superphoto;
	}
	
	
	public boolean getSuperPhoto() {
		return superPhoto;
	}
	
	
}
