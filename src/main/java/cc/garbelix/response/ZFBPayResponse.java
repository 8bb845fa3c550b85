package cc.garbelix.response;

public class ZFBPayResponse extends CommonResponse {
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
