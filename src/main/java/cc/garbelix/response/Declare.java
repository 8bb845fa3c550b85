/*
 * Holds one entry keyed by aid: a summary, an image URL, a publish time, three int counters named
 * agreement, neutralization and opposition, and an opt value. No field has a setter, so values
 * stay as the object was built.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Declare implements Serializable {
    private int aid;
    private String summary;
    private String imageUrl;
    private String publishTime;
    private int agreement;
    private int neutralization;
    private int opposition;
    /**
     * This class defines no named values for opt, so its meaning rests entirely on the code that
     * reads it.
     */
    private int opt;

    public int getAid() {
        return aid;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getAgreement() {
        return agreement;
    }

    public int getNeutralization() {
        return neutralization;
    }

    public int getOpposition() {
        return opposition;
    }

    public int getOpt() {
        return opt;
    }
}
