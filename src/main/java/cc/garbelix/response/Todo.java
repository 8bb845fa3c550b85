/*
 * Holds an id and name pair, both strings with setters, plus a custom string that can only be
 * read.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Todo implements Serializable {
    private String id;
    private String name;
    private String custom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustom() {
        return custom;
    }
}
