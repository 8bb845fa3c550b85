/*
 * Holds one user card: a uid, nickname, avatar, gender and age, each with a getter and setter.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Discover implements Serializable {
    /**
     * uid is a String here and in User, while Love and GetGift hold it as an int, so passing ids
     * between these types needs a conversion.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private int gender;
    private int age;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
