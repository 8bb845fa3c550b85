/*
 * Wraps a single read-only VideoInfo in the common envelope.
 */
package cc.garbelix.response;

public class VideoInfoResponse extends CommonResponse {
    private VideoInfo videoInfo;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
