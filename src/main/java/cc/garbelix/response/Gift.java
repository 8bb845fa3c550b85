package cc.garbelix.response;

import java.io.Serializable;

public class Gift implements Serializable {
    private int id;
    private String name;
    private String image;
    private int costs;
    private int charmpoints;
    private boolean vip;
    private int gcount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getGcount() {
        return gcount;
    }

    public void setGcount(int gcount) {
        this.gcount = gcount;
    }
}
