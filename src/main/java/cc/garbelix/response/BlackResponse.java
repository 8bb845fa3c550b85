/*
 * CommonResponse whose blackList holds Black entries; null until filled in.
 */
package cc.garbelix.response;

import java.util.List;

public class BlackResponse extends CommonResponse {
    private List<Black> blackList;

    public List<Black> getBlackList() {
        return blackList;
    }
}
