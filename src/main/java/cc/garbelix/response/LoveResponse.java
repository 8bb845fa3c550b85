/*
 * Same shape as LoveMeResponse, but followList holds Love entries instead of LoveMe entries.
 */
package cc.garbelix.response;

import java.util.List;

public class LoveResponse extends CommonResponse {

    private List<Love> followList;

    public List<Love> getFollowList() {
        return followList;
    }

    public void setFollowList(List<Love> followList) {
        this.followList = followList;
    }
}
