/*
 * Holds one blog (space) record from the blogs table. The constructor copies each argument into
 * its field unchanged, and each getter returns that field. No setters exist, so a BlogItem never
 * changes after it is built.
 */
package com.torvero.android.data;

/**
 * 博客(空间)数据，对应blogs表
 */
public class BlogItem {
	private int BlogId, BoyId, GirlId;
	private String BlogDomain, BlogName, LoveWords, BlogLogo, CreateTime, BlogTheme, GuestbookDescription;
	private int Type, Status, BlogVisitcount, Marry, BlogVip, OpenComment, OpenView, OpenAlbum, OpenBeNeighbor, ShowAchieve, PageSize;

	/**
	 * The argument order differs from the field declarations: the ints from type to pageSize come
	 * before guestbookDescription, which is last. Callers must follow this order, since several
	 * neighbouring arguments share a type and a swap still compiles.
	 */
	public BlogItem(int blogId, int boyId, int girlId, String blogDomain, String blogName,
			String loveWords, String blogLogo, String createTime, String blogTheme, int type,
			int status, int blogVisitcount, int marry, int blogVip, int openComment, int openView,
			int openAlbum, int openBeNeighbor, int showAchieve, int pageSize, String guestbookDescription) {
		BlogId = blogId;
		BoyId = boyId;
		GirlId = girlId;
		BlogDomain = blogDomain;
		BlogName = blogName;
		LoveWords = loveWords;
		BlogLogo = blogLogo;
		// Kept as the raw string; no date parsing happens here.
		CreateTime = createTime;
		BlogTheme = blogTheme;
		Type = type;
		// The int settings from Type to PageSize are stored as given, without any range check.
		Status = status;
		BlogVisitcount = blogVisitcount;
		Marry = marry;
		BlogVip = blogVip;
		OpenComment = openComment;
		OpenView = openView;
		OpenAlbum = openAlbum;
		OpenBeNeighbor = openBeNeighbor;
		ShowAchieve = showAchieve;
		PageSize = pageSize;
		GuestbookDescription = guestbookDescription;
	}

	/**
	 * Each getter returns its field exactly as passed in, with no defaults or null handling.
	 */
	public int getBlogId() { return BlogId; }
	public int getBoyId() { return BoyId; }
	public int getGirlId() { return GirlId; }
	public String getBlogDomain() { return BlogDomain; }
	public String getBlogName() { return BlogName; }
	public String getLoveWords() { return LoveWords; }
	public String getBlogLogo() { return BlogLogo; }
	public String getCreateTime() { return CreateTime; }
	public String getBlogTheme() { return BlogTheme; }
	public String getGuestbookDescription() { return GuestbookDescription; }
	public int getType() { return Type; }
	public int getStatus() { return Status; }
	public int getBlogVisitcount() { return BlogVisitcount; }
	public int getMarry() { return Marry; }
	public int getBlogVip() { return BlogVip; }
	public int getOpenComment() { return OpenComment; }
	public int getOpenView() { return OpenView; }
	public int getOpenAlbum() { return OpenAlbum; }
	public int getOpenBeNeighbor() { return OpenBeNeighbor; }
	public int getShowAchieve() { return ShowAchieve; }
	public int getPageSize() { return PageSize; }
}
