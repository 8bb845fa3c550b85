package cc.garbelix.response;

import java.util.List;

public class DeclareTagsResponse extends CommonResponse {
    private List<String> list;
    private int topMatch;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public int getTopMatch() {
        return topMatch;
    }

    public void setTopMatch(int topMatch) {
        this.topMatch = topMatch;
    }
}
