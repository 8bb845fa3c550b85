/*
 * Extends the envelope with a read-only list of Discover cards and a read-only int limit.
 */
package cc.garbelix.response;

import java.util.List;

public class DiscoverResponse extends CommonResponse {
    private List<Discover> discovers;
    private int limit;

    public List<Discover> getDiscovers() {
        return discovers;
    }

    public int getLimit() {
        return limit;
    }
}
