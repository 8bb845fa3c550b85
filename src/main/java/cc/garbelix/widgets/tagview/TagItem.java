package cc.garbelix.widgets.tagview;

import java.io.Serializable;

/**
 * One tag of a TagListView: its id, its label and whether it is checked.
 */
public class TagItem implements Serializable {
    private int id;
    private String title;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
