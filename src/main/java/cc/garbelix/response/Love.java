/*
 * Holds one user listing: an int uid, nickname, avatar, age, a double distance, an int match and
 * an image. LoveMe adds a lock flag on top of these fields.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Love implements Serializable {
    private int uid;
    private String nickname;
    private String avatar;
    private int age;
    /**
     * A double, the same type as User.distance; this class states no unit for it.
     */
    private double distance;
    /**
     * match and image have no setters, so they keep whatever value the object was built with.
     */
    private int match;
    private String image;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getMatch() {
        return match;
    }

    public String getImage() {
        return image;
    }
}
