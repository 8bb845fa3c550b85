/*
 * Extends the envelope with a read-only list of UserDeclare entries, an int topMatch and an int
 * totalCount.
 */
package cc.garbelix.response;

import java.util.List;

public class UserDeclareResponse extends CommonResponse {
    private List<UserDeclare> list;
    private int topMatch;
    private int totalCount;

    public List<UserDeclare> getList() {
        return list;
    }

    public int getTopMatch() {
        return topMatch;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
