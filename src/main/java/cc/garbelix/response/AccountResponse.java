/*
 * Carries a user's account balances and VIP state on top of CommonResponse: coin and key counts,
 * the daily key allowance, a VIP flag with its expiry text, level name and icon, and a star count.
 * Each field is read and written through a plain getter and setter pair, with no validation.
 */
package cc.garbelix.response;

public class AccountResponse extends CommonResponse {
    private int coins;//币
    private int keys;//钥匙
    private int keysPerday;//每天送的钥匙
    /**
     * Kept as an int here, while ProfileResponse stores vip as a boolean, so code copying between
     * the two classes has to convert the value explicitly.
     */
    private int vip;//是否为VIP
    /**
     * Stored as text, so this class does no date parsing or format check on the expiry.
     */
    private String expiredTime;//VIP过期日期
    private String levelname;//VIP等级名
    private String levelicon;//VIP等级图标
    private int starsTimes;//星星

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getKeys() {
        return keys;
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }

    public int getKeysPerday() {
        return keysPerday;
    }

    public void setKeysPerday(int keysPerday) {
        this.keysPerday = keysPerday;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getLevelicon() {
        return levelicon;
    }

    public void setLevelicon(String levelicon) {
        this.levelicon = levelicon;
    }

    public int getStarsTimes() {
        return starsTimes;
    }

    public void setStarsTimes(int starsTimes) {
        this.starsTimes = starsTimes;
    }
}
