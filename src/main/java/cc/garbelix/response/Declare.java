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
    private int opt;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getAgreement() {
        return agreement;
    }

    public void setAgreement(int agreement) {
        this.agreement = agreement;
    }

    public int getNeutralization() {
        return neutralization;
    }

    public void setNeutralization(int neutralization) {
        this.neutralization = neutralization;
    }

    public int getOpposition() {
        return opposition;
    }

    public void setOpposition(int opposition) {
        this.opposition = opposition;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }
}
