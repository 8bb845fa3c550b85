// Stand-in for the Easemob demo's applib (not published as a library): its contact table, kept in memory for the
// process.
package com.easemob.applib.db;

import android.content.Context;

import com.easemob.applib.domain.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDao {
    private static final Map<String, User> CONTACTS = new LinkedHashMap<>();

    public UserDao(Context context) {
    }

    /** Saves (or replaces, by user name) each contact. */
    public void saveContactList(List<User> users) {
        synchronized (CONTACTS) {
            for (User user : users) {
                CONTACTS.put(user.getUsername(), user);
            }
        }
    }
}
