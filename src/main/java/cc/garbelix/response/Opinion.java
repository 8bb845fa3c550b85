package cc.garbelix.response;

import java.io.Serializable;

public class Opinion implements Serializable {
    private String summary;
    private int filled;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getFilled() {
        return filled;
    }

    public void setFilled(int filled) {
        this.filled = filled;
    }
}
