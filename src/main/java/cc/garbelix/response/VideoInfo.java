/*
 * Wraps one video's details for VideoInfoResponse: author fields, media fields (cover, ratio,
 * url), counters (playTimes, thumbsCount, giversCount, sharedCount), the myThumb and unlocked
 * ints, and the gifts list. uid, fid, nickname, avatar, age, gender, cover, ratio, url,
 * thumbsCount, myThumb and unlocked have setters; identified, pubTime, playTimes, giversCount,
 * sharedCount and gifts can only be read.
 */
package cc.garbelix.response;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one video: the VideoList fields, but uid is a String, plus age, pubTime, url
 * (null while locked) and the gifts its owner received.
 */
public class VideoInfo implements Serializable {
    private String uid;
    private int fid;
    private String nickname;
    private String avatar;
    private int age;
    private int gender;
    private int identified;
    private String cover;
    private String ratio;
    /**
     * Because url may be null, any code that plays the video must check it for null; setUrl lets a
     * caller fill it in on an existing object.
     */
    private String url;
    private String pubTime;
    private int playTimes;
    /**
     * thumbsCount and myThumb both have setters, so a caller that changes one should change the
     * other too, or the two fall out of step, e.g. myThumb set to 1 while the count stays
     * unchanged.
     */
    private int thumbsCount;
    private int myThumb;
    private int unlocked;
    private int giversCount;
    private int sharedCount;
    /**
     * No setter, and the getter returns the stored list itself, so changes made to that list show
     * up in this object.
     */
    private List<Gift> gifts;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIdentified() {
        return identified;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPubTime() {
        return pubTime;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public int getThumbsCount() {
        return thumbsCount;
    }

    public void setThumbsCount(int thumbsCount) {
        this.thumbsCount = thumbsCount;
    }

    public int getMyThumb() {
        return myThumb;
    }

    public void setMyThumb(int myThumb) {
        this.myThumb = myThumb;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public int getGiversCount() {
        return giversCount;
    }

    public int getSharedCount() {
        return sharedCount;
    }

    public List<Gift> getGifts() {
        return gifts;
    }
}
