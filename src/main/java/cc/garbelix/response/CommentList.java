/*
 * Holds one comment: the author's avatar, nickname, gender and age, plus the comment text and its
 * publish time. Every field has a getter and setter except pubTime, which can only be read.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class CommentList implements Serializable {
    private String avatar;
    private String nickname;
    private int gender;
    private int age;
    private String content;
    /**
     * Kept as a String, so any date parsing or formatting is left to the code that shows it.
     */
    private String pubTime;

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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubTime() {
        return pubTime;
    }
}
