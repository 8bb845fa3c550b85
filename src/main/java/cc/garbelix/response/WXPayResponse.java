/*
 * Extends the envelope with five read-only strings for a payment order: prepayId, packageValue,
 * nonceStr, timestamp and appSign. With no setters, only code that writes the private fields
 * directly can fill them.
 */
package cc.garbelix.response;

public class WXPayResponse extends CommonResponse {
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timestamp;
    private String appSign;

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAppSign() {
        return appSign;
    }
}
