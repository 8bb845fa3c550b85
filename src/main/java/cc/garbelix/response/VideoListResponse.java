/*
 * Extends the envelope with one read-only list of VideoList entries.
 */
package cc.garbelix.response;

import java.util.List;

public class VideoListResponse extends CommonResponse {
    private List<VideoList> videoList;

    public List<VideoList> getVideoList() {
        return videoList;
    }
}
