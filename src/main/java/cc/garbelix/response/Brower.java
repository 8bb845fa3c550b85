/*
 * Holds one visitor entry as a plain bean with no base class: user id, picture path, nickname,
 * region, update time, signature, gender and age. Each value is set and read through its own
 * accessor pair, and BrowerResponse carries a list of these entries.
 */
package cc.garbelix.response;

public class Brower {
    private int uid;
    private String realpath;
    private String nickname;
    /**
     * The underscore is kept in getRegion_name and setRegion_name, so the bean property name
     * derived from those accessors is region_name, which matches the field.
     */
    private String region_name;
    private String updatetime;
    private String sign;
    private int gender;
    private int age;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setRealpath(String realpath) {
        this.realpath = realpath;
    }

    public String getRealpath() {
        return realpath;
    }
}
