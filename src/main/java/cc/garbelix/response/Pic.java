/*
 * Holds one picture: id, realpath, thumbpath, ratio and an unlocked value, each with a getter and
 * setter.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Pic implements Serializable {
    private int id;
    private String realpath;
    private String thumbpath;
    /**
     * ratio is a String, so it must be parsed before any layout arithmetic.
     */
    private String ratio;
    /**
     * An int rather than a boolean, and this class defines no named values for it.
     */
    private int unlocked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRealpath() {
        return realpath;
    }

    public void setRealpath(String realpath) {
        this.realpath = realpath;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }
}
