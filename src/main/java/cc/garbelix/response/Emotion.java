/*
 * Describes one emotion entry as a plain bean with no base class: a numeric id, a summary text and
 * a separate English summary text, each with paired accessors.
 */
package cc.garbelix.response;

public class Emotion {
    private int id;
    private String summary;
    private String summaryen;//英文描述

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSummaryen() {
        return summaryen;
    }

    public void setSummaryen(String summaryen) {
        this.summaryen = summaryen;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
