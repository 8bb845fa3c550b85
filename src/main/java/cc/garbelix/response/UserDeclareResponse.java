package cc.garbelix.response;

import java.util.List;

public class UserDeclareResponse extends CommonResponse {
    private List<UserDeclare> list;
    private int topMatch;
    private int totalCount;

    public List<UserDeclare> getList() {
        return list;
    }

    public void setList(List<UserDeclare> list) {
        this.list = list;
    }

    public int getTopMatch() {
        return topMatch;
    }

    public void setTopMatch(int topMatch) {
        this.topMatch = topMatch;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
