/*
 * Serializable car type record: id, type name and icon, car name and car image. Only id has a
 * setter; the other fields have only getters, so code outside these methods must fill them.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class CarType implements Serializable {
    private int id;
    private String typename;
    private String imageicon;
    private String carname;
    private String imagecar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public String getImageicon() {
        return imageicon;
    }

    public String getCarname() {
        return carname;
    }

    public String getImagecar() {
        return imagecar;
    }
}
