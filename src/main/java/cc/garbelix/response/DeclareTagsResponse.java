/*
 * Extends the envelope with a read-only list of strings and a read-only int topMatch.
 */
package cc.garbelix.response;

import java.util.List;

public class DeclareTagsResponse extends CommonResponse {
    private List<String> list;
    private int topMatch;

    public List<String> getList() {
        return list;
    }

    public int getTopMatch() {
        return topMatch;
    }
}
