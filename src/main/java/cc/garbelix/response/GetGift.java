/*
 * Holds one gift record: the record id, a user's uid, nickname, age and realpath, the gift's
 * image, coin cost and charm points, two cash amounts, a checked flag, the time it was added and a
 * countpoint value. Only id, uid, nickname, realpath, age and checked have setters; the rest can
 * only be read.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class GetGift implements Serializable {
    private int id;
    /**
     * An int, unlike the String uid in Discover and User.
     */
    private int uid;
    private String nickname;
    private String realpath;
    private int age;
    private String image;
    private int costs;
    private int charmpoints;
    /**
     * cash and rcash are doubles, unlike the int costs and charmpoints, so fractional amounts such
     * as 1.5 are kept.
     */
    private double cash;
    /**
     * checked is the only one of the gift and amount fields with a setter, so a caller can change
     * it on an existing record.
     */
    private int checked;
    private String addtime;
    private int countpoint;
    private double rcash;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getRealpath() {
        return realpath;
    }

    public void setRealpath(String realpath) {
        this.realpath = realpath;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getImage() {
        return image;
    }

    public int getCosts() {
        return costs;
    }

    public int getCharmpoints() {
        return charmpoints;
    }

    public double getCash() {
        return cash;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getCountpoint() {
        return countpoint;
    }

    public double getRcash() {
        return rcash;
    }
}
