/*
 * Serializable bean of user account fields with a getter and setter for each and no logic of its
 * own. Numeric fields are boxed Integer so a field never set stays null rather than 0, letting the
 * caller tell an unset field from a zero value; string fields likewise start null. Being
 * Serializable, an instance can be put into an Intent extra or a Bundle.
 */
package cc.garbelix.model;

import java.io.Serializable;

/**
 * Fields for ApiService.updateUserInfo. The accessor names do not match what they carry
 * (getUsername is loveopinion, setUserId the avatar file, ...): see updateUserInfo. Numbers are
 * Integer so that fields left unset (null) are not sent.
 */
public class UserProfile implements Serializable {
    /**
     * Every field starts null and is changed only by its setter.
     */
    private String username;
    private String password;
    private String mobile;
    private String createTime;
    private String sessionKey;
    /**
     * Boxed: reading it into an int while it is null throws NullPointerException on unboxing.
     */
    private Integer status;
    private Integer rank;
    /**
     * Boxed like the other numbers; null means the caller did not set it.
     */
    private Integer coins;
    private Integer score;
    /**
     * Stored as given; the bean itself never sends or checks it.
     */
    private String token;
    /**
     * Kept as a string; no date parsing happens here.
     */
    private String birthday;
    private String avatarUrl;
    private String signature;
    /**
     * Integer, null when unset; the bean does not constrain its values.
     */
    private Integer gender;
    private String realName;
    private String email;
    /**
     * Stored apart from birthday; nothing here keeps the two consistent.
     */
    private Integer age;
    private Integer level;
    private String title;
    private String userId;
    private String nickname;

    /**
     * Accessors return the stored reference or boxed value as is, with no copying or defaults.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Plain assignment; a null argument clears the field back to unset.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
