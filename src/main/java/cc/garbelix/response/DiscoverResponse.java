package cc.garbelix.response;

import java.util.List;

public class DiscoverResponse extends CommonResponse {
    private List<Discover> discovers;
    private int limit;

    public List<Discover> getDiscovers() {
        return discovers;
    }

    public void setDiscovers(List<Discover> discovers) {
        this.discovers = discovers;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
