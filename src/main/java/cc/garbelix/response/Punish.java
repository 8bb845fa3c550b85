/*
 * Only id and content have setters; days and addtime can only be read once the object is built.
 */
package cc.garbelix.response;

import java.io.Serializable;

/**
 * One penalty against the user (/getPunishList): reason, length in days, date.
 */
public class Punish implements Serializable {
    private int id;
    private String content;
    private int days;
    /**
     * Kept as a String; no date parsing happens in this class.
     */
    private String addtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDays() {
        return days;
    }

    public String getAddtime() {
        return addtime;
    }
}
