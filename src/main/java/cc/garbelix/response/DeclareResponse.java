/*
 * Returns a list of Declare posts with a single int comment flag that applies to the whole
 * response rather than to each post, on top of CommonResponse.
 */
package cc.garbelix.response;

import java.util.List;

public class DeclareResponse extends CommonResponse{
	private List<Declare> attitudes;//最新动态列表
	private int commentLocked;//是否可以评论

	public int getCommentLocked() {
		return commentLocked;
	}

	public void setCommentLocked(int commentLocked) {
		this.commentLocked = commentLocked;
	}

	public List<Declare> getAttitudes() {
		return attitudes;
	}

	public void setAttitudes(List<Declare> attitudes) {
		this.attitudes = attitudes;
	}
	
}
