/*
 * Extends the envelope with the account data a login answer carries: uid, nickname, avatar, level
 * and its title, coin and key balances, gender, a vip flag, two tokens and an unsigned gift count.
 * AppUtils.performLogin copies most of these into the local user record, saves uid and both tokens
 * to preferences, logs into chat with uid and tpToken, and forwards the gift count to
 * MainActivity.
 */
package cc.garbelix.response;

public class RegResponse extends CommonResponse {
    /**
     * A String; performLogin uses it as the key of the local user record, the uid preference and
     * the chat user name.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private int level;
    private String levelTitle;
    private int coins;
    private int keys;
    private int gender;
    private boolean vip;
    /**
     * No setter; performLogin stores it in preferences under key_cy_token.
     */
    private String cyToken;
    /**
     * performLogin stores it under key_tp_token and also passes it to EMChatManager.login as the
     * second argument, next to uid.
     */
    private String tpToken;
    /**
     * performLogin reads this through getUnSingedGiftCount before any other step and forwards it
     * to MainActivity under the extra name unSingedGiftCount, with the same spelling.
     */
    private int unSingedGiftCount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getCyToken() {
        return cyToken;
    }

    public String getTpToken() {
        return tpToken;
    }

    public int getUnSingedGiftCount() {
        return unSingedGiftCount;
    }
}
