/*
 * Plain holder for a user's account on a third-party platform, with token, ids, display profile
 * and expiry all kept as strings. Values are set and read through getters and setters with no
 * checks, and a nested interface supplies string keys for each platform and two id fields.
 */
package cc.garbelix.db.entity;

/**
 * 第三方平台账号信息
 */
public class SocialAccount {

    /**
     * These keys are matched as exact strings, so case matters: WX_CIRCLE and QZONE are
     * capitalised differently from the other platform keys.
     */
    public interface PlatformKeys {

        /** 微博 */
        String WEIBO = "weibo";
        /** 微信 */
        String WX = "wx";
        /** 微信朋友圈*/
        String WX_CIRCLE = "WX_CIRCLE";
        /** QQ */
        String QQ = "qq";
        /** QQ空间 */
        String QZONE = "Qzone";

        String ID = "_id";
        String UID = "uId";
    }

    private String accessToken;//	access_token
    private String openId;//	open_id
    private String unionId;
    private String name;//	name	用户昵称
    private String avatar;//	avatar	用户头像
    /**
     * Kept as a string, so any parsing into a time is left to callers.
     */
    private String expiresAt;//	失效时间

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }
}
