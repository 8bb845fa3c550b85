package cc.garbelix.response;

import java.util.List;

/**
 * A page of comments. lastId is the new cursor; 0 means unchanged.
 */
public class CommentListResponse extends CommonResponse {
    private List<CommentList> comments;
    private int lastId;
    private int totalCount;

    public List<CommentList> getComments() {
        return comments;
    }

    public int getLastId() {
        return lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
