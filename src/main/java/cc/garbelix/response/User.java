/*
 * Holds one user entry: uid, nickname, avatar and avatarThumb, age, country, province and city, a
 * distance, identified and match ints, and a levelicon. avatarThumb, identified, match and
 * levelicon have no setters; every other field can be read and set.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * A String, as in Discover and RegResponse, while Love and GetGift keep uid as an int.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private String avatarThumb;
    private int age;
    private String country;
    private String province;
    private String city;
    /**
     * A double, the same type as Love.distance.
     */
    private double distance;
    private int identified;
    /**
     * match has no setter here, as in Love, so it keeps the value the object was built with.
     */
    private int match;
    private String levelicon;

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

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getIdentified() {
        return identified;
    }

    public int getMatch() {
        return match;
    }

    public String getLevelicon() {
        return levelicon;
    }
}
