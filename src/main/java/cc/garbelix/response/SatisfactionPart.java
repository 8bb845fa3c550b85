/*
 * Describes one match condition as a Serializable bean that ProfileResponse embeds: an image, the
 * condition text, a lock code and an optional id.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class SatisfactionPart implements Serializable{

    private String image;
    private String parts;//条件
    private int locked;//该条件是否满足 0满足 1不满足
    /**
     * A boxed Integer, so partsId may be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer partsId;

    public Integer getPartsId() {
        return partsId;
    }

    public void setPartsId(Integer partsId) {
        this.partsId = partsId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
