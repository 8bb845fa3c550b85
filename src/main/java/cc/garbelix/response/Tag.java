package cc.garbelix.response;

import java.io.Serializable;
import java.util.List;

public class Tag implements Serializable {
    private List<Todo> list;
    private int locked;
    private int filled;

    public List<Todo> getList() {
        return list;
    }

    public void setList(List<Todo> list) {
        this.list = list;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getFilled() {
        return filled;
    }

    public void setFilled(int filled) {
        this.filled = filled;
    }
}
