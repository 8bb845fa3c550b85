/*
 * Wraps a list of LoveMe entries as followList on a CommonResponse; the setter stores the list
 * reference and the getter returns it unchanged.
 */
package cc.garbelix.response;

import java.util.List;

public class LoveMeResponse extends CommonResponse {
    private List<LoveMe> followList;

    public List<LoveMe> getFollowList() {
        return followList;
    }

    public void setFollowList(List<LoveMe> followList) {
        this.followList = followList;
    }
}
