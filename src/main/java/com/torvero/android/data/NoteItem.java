/*
 * Plain holder for one note record: an id, owner, type, status, linked blog id, text, and prompt
 * and reminder details, each kept in its own field with a matching getter and setter. The fields
 * hold what callers pass; nothing is parsed, validated or derived here.
 */
package com.torvero.android.data;

public class NoteItem {
	/**
	 * Ints and longs start at 0 and strings at null, so a value never supplied reads back as 0 or
	 * null.
	 */
	private int NoteId = 0;
	private int UserId = 0;
	private int Type = 0;

	private String Description = null;

	private int Status = 0;
	private String Content = null;
	private String PromptTime = null;
	private String CreateTime = null;
	private String PromptPeriod = null;
	private int BlogId = 0;
	private String PromptType = null;
	/**
	 * The reminder date parts, LeftDay and UptoNow are set only by the longer constructor or their
	 * setters; the shorter constructor leaves them at 0 or null.
	 */
	private long LeftDay = 0;
	private long UptoNow = 0;
	private int RemindYear;
	private int RemindMonth;
	private int RemindDay;
	private String RemindHms;

	/**
	 * Parameter order differs from field order: content comes before description and createTime
	 * before promptTime, and the ints type, status and blogid come last, so swapping two adjacent
	 * String arguments compiles silently but stores them in the wrong fields.
	 */
	public NoteItem(int noteId, int userId, String content, String description,
			String createTime, String promptTime, String promptPeriod,
			String promptType, int type, int status, int blogid) {
		NoteId = noteId;
		UserId = userId;
		Type = type;
		Status = status;
		Content = content;

		CreateTime = createTime;
		PromptTime = promptTime;
		PromptPeriod = promptPeriod;
		PromptType = promptType;
		Description = description;
		BlogId = blogid;
	}

	/**
	 * Takes the same first eleven parameters as the shorter constructor, followed by the reminder
	 * year, month, day and time string, then leftDay and uptonow.
	 */
	public NoteItem(int noteId, int userId, String content, String description,
			String createTime, String promptTime, String promptPeriod,
			String promptType, int type, int status, int blogid,int remind_year,int remind_month,int remind_day,String remind_hms,long leftDay,long uptonow) {
		NoteId = noteId;
		UserId = userId;
		Type = type;
		Status = status;
		Content = content;

		CreateTime = createTime;
		PromptTime = promptTime;
		PromptPeriod = promptPeriod;
		PromptType = promptType;
		Description = description;
		BlogId = blogid;
		RemindYear=remind_year;
		RemindMonth=remind_month;
		RemindDay=remind_day;
		RemindHms=remind_hms;
		LeftDay=leftDay;
		UptoNow=uptonow;
	}

	/**
	 * Times, period and prompt type are stored as the strings given, so their format is whatever
	 * the caller used.
	 */
	public String getPromptTime() {
		return PromptTime;
	}

	public void setPromptTime(String promptTime) {
		PromptTime = promptTime;

	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setNoteId(int noteId) {
		NoteId = noteId;
	}

	public int getNoteId() {
		return NoteId;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}
	
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}
	

	public int getBlogId() {
		return BlogId;
	}

	public void setBlogId(int blogId) {
		BlogId = blogId;
	}

	public String getPromptType() {
		return PromptType;
	}

	public void setPromptType(String promptType) {
		PromptType = promptType;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
	public void setRemindMonth(int remindMonth) {
		this.RemindMonth = remindMonth;
	}

	public int getRemindMonth() {
		return RemindMonth;
	}

	public void setRemindDay(int remindDay) {
		this.RemindDay = remindDay;
	}

	public int getRemindDay() {
		return RemindDay;
	}
	public void setRemindYear(int remindYear) {
		this.RemindYear = remindYear;
	}

	public int getRemindYear() {
		return RemindYear;
	}
	public void setLeftDay(long leftDay) {
		this.LeftDay = leftDay;
	}

	public long getLeftDay() {
		return LeftDay;
	}
	public void setUptoNow(long uptonow) {
		this.UptoNow = uptonow;
	}

	public long getUptoNow() {
		return UptoNow;
	}
	public void setRemindHms(String remindHms) {
		this.RemindHms = remindHms;
	}

	public String getRemindHms() {
		return RemindHms;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPromptPeriod() {
		return PromptPeriod;
	}

	public void setPromptPeriod(String promptPeriod) {
		this.PromptPeriod = promptPeriod;
	}

	
}
