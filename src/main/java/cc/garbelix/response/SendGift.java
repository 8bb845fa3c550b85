package cc.garbelix.response;

import java.io.Serializable;

/**
 * One gift I sent (/getUserSendGift): the receiver and the gift, shaped like GetGift.
 */
public class SendGift implements Serializable {
    private int id;
    private int uid;
    private String nickname;
    private String realpath;
    private int age;
    private String image;
    private int costs;
    private int charmpoints;
    private String addtime;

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

    public void setImage(String image) {
        this.image = image;
    }

    public int getCosts() {
        return costs;
    }

    public void setCosts(int costs) {
        this.costs = costs;
    }

    public int getCharmpoints() {
        return charmpoints;
    }

    public void setCharmpoints(int charmpoints) {
        this.charmpoints = charmpoints;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
