/*
 * CommonResponse with one extra url string, null until set.
 */
package cc.garbelix.response;

public class AdvertisementResponse extends CommonResponse {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
