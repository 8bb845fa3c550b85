/*
 * Holds one entry with an id, aid, summary, image URL, opt and addtime; only id has a setter.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class UserDeclare implements Serializable {
    /**
     * A boxed Integer, so it can be null when no value was given, unlike the int aid, which
     * defaults to 0.
     */
    private Integer id;
    private int aid;
    private String summary;
    private String imageUrl;
    private int opt;
    private String addtime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getAid() {
        return aid;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getOpt() {
        return opt;
    }

    public String getAddtime() {
        return addtime;
    }
}
