// Stand-in for the Easemob demo's applib (not published as a library): a chat contact.
package com.easemob.applib.domain;

public class User {
    private String username;
    private String nick;
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /** The initial the contact list is grouped by. */
    public void setHeader(String header) {
        this.header = header;
    }
}
