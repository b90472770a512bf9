/*
 * Holds one comment record, either a diary comment or a photo comment. The constructor copies each
 * argument into its field, and the getters return them unchanged.
 */
package com.torvero.android.data;

/**
 * 评论数据(type 1日记评论，2照片评论)
 */
public class CommentItem {
	private int CommentId;
	private String Content;
	private int PostId;
	private int UserId;
	private int ParentId;
	private int Status;
	private String Date;
	private String Head;
	private int BlogId;
	private String UserName;
	private int Type;
	private int From;

	public CommentItem(int commentId, String content, int postId, int userId,
			int parentId, int status, String createTime, String head, int blogId,
			String userName, int type, int fromWhere) {
		CommentId = commentId;
		Content = content;
		PostId = postId;
		UserId = userId;
		ParentId = parentId;
		Status = status;
		// The createTime argument is stored in Date and returned by getDate as the same string.
		Date = createTime;
		Head = head;
		BlogId = blogId;
		UserName = userName;
		Type = type;
		// The fromWhere argument is kept as From and returned by getFrom.
		From = fromWhere;
	}

	public int getCommentId() {
		return CommentId;
	}

	public String getContent() {
		return Content;
	}

	public int getPostId() {
		return PostId;
	}

	public int getUserId() {
		return UserId;
	}

	public int getParentId() {
		return ParentId;
	}

	public int getStatus() {
		return Status;
	}

	public String getDate() {
		return Date;
	}

	public String getHead() {
		return Head;
	}

	public int getBlogid() {
		return BlogId;
	}

	public String getUserName() {
		return UserName;
	}

	public int getType() {
		return Type;
	}

	public int getFrom() {
		return From;
	}
}
