/*
 * Holds one gift item: id, name, image, coin cost, charm points, a vip flag and a gcount. id, name
 * and vip can be set; image, costs, charmpoints and gcount can only be read.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Gift implements Serializable {
    private int id;
    private String name;
    private String image;
    private int costs;
    private int charmpoints;
    /**
     * A boolean rather than an int flag, so its getter follows the isVip form.
     */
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

    public int getCosts() {
        return costs;
    }

    public int getCharmpoints() {
        return charmpoints;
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
}
