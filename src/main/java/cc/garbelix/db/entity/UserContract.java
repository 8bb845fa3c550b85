/*
 * Sets the contract shared by the user content provider and its clients: the authority, URIs, MIME
 * types, matcher codes and column names. Clients build requests from CONTENT_URI or
 * POS_CONTENT_URI, UserProvider routes them by the MATCH_ codes, and rows come back under the
 * UserColumns names. The class also serves as a bean holding one user's profile values through
 * plain getters and setters.
 */
package cc.garbelix.db.entity;

import android.net.Uri;

public class UserContract {

    /**
     * UserProvider.query applies this whenever the caller passes a null or empty sort order, so
     * rows come back in ascending _ID order.
     */
    public static final String DEFAULT_SORT_ORDER = "_ID asc";

    /**
     * Column names of the TB_USERINFO table for selections, projections and ContentValues; USER_ID
     * is the column that item/# URIs are compared against.
     */
    public interface UserColumns {
        String ID = "_ID";

        String USER_ID = "USER_ID";
        String VIP = "VIP";
        String LEVEL = "LEVEL";
        String LEVEL_TITLE = "LEVEL_TITLE";
        String KEYS = "KEYS";
        String COINS = "COINS";
        String AVATAR = "AVATAR";
        String NICKNAME = "NICKNAME";
        String GENDER = "GENDER";
        String UNLOCKED = "UNLOCKED";
        String COUNTRY = "COUNTRY";
        String PROVINCE = "PROVINCE";
        String CITY = "CITY";
        String PHONE_NUM = "PHONE_NUM";
        String TFROM = "TFROM";
        String TTO = "TTO";
        String PRO = "PRO";
    }

    /** 匹配code */
    public static final int MATCH_ITEM = 1;

    /**
     * Code for item/<number>, where the number is compared to USER_ID rather than to the row id.
     */
    public static final int MATCH_ITEM_ID = 2;

    /**
     * Code for pos/<number>, where the number is an offset into the sorted rows, so pos/0 is the
     * first row.
     */
    public static final int MATCH_POS = 3;

    /**
     * Must equal the authority the provider is registered under, since every URI and matcher rule
     * is built from it.
     */
    public static final String AUTHORITY = "cc.garbelix.providers.cyusers";

    /**
     * Method name accepted by UserProvider.call; the count comes back in a Bundle under
     * KEY_ITEM_COUNT_NAME.
     */
    public static final String GET_ITEM_COUNT_METHOD = "METHOD_GET_ITEM_COUNT";

    public static final String KEY_ITEM_COUNT_NAME = "KEY_ITEM_COUNT";

    /** 获取指定的条目 */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + UserContract.AUTHORITY + "/item");

    /** 获取指定位置的条目*/
    public static final Uri POS_CONTENT_URI =
            Uri.parse("content://" + UserContract.AUTHORITY + "/pos");

    /** 多条记录的MIME类型 */
    public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/vnd.cc.garbelix.cyusers";

    /** 单条记录的MIME类型 */
    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd.cc.garbelix.cyuser";

    /**
     * Profile values for one user, held as plain fields with no link to a cursor, so callers copy
     * them to or from the UserColumns columns themselves.
     */
    private String userId;//	userId
    private boolean vip;//	是否VIP
    private int level;//	等级
    private String levelTitle;//	等级称号
    private int keys;//	钥匙
    private int coins;//	金币
    private String avatar;//	头像
    private String nickname;//	昵称
    private int gender;//	性别
    private int unlocked;//	解锁
    private String country;//	country
    private String province;//	province
    private String city;//	city
    private int points;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTto() {
        return tto;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    /**
     * Declared after their accessors but otherwise handled like the fields above.
     */
    private String phoneNum;
    private String tto;
    private String pro;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 本地聊天权限: only a VIP may start a chat. */
    public boolean canChat() {
        return vip;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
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

    public int getKeys() {
        return keys;
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
