/*
 * Bundles one Declare post with its CommentListResponse comments and an int comment-lock code, to
 * answer a request for a single post on top of CommonResponse.
 */
package cc.garbelix.response;

public class AloneDeclareResponse extends CommonResponse{
	private Declare att;//动态
	private CommentListResponse comment;//评论
	private int commentLocked;//1未锁定 0不允许评论 2不是每日开放的动态

	public Declare getAtt() {
		return att;
	}

	public void setAtt(Declare att) {
		this.att = att;
	}

	public CommentListResponse getComment() {
		return comment;
	}

	public void setComment(CommentListResponse comment) {
		this.comment = comment;
	}

	public int getCommentLocked() {
		return commentLocked;
	}

	public void setCommentLocked(int commentLocked) {
		this.commentLocked = commentLocked;
	}
}
