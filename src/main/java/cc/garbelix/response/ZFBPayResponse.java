/*
 * Extends the envelope with a single read-only payInfo string.
 */
package cc.garbelix.response;

public class ZFBPayResponse extends CommonResponse {
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }
}
