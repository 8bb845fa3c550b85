/*
 * Extends the envelope with a list of User entries and an int keys count, both of which can be
 * read and replaced through setters.
 */
package cc.garbelix.response;

import java.util.List;

public class UserResponse extends CommonResponse {
    private List<User> users;
    private int keys;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public int getKeys() {
        return keys;
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }
}
