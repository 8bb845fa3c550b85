/*
 * Holds one contact entry for a profile: its text content plus filled and locked int flags. Plain
 * accessors set each field on its own, with no checks linking them; ProfileResponse embeds one of
 * these as its contacts field.
 */
package cc.garbelix.response;

public class Contacts {
    private String content;//联系方式的内容 如微信号
    private int filled;//是否填写
    private int locked;//是否锁定

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFilled() {
        return filled;
    }

    public void setFilled(int filled) {
        this.filled = filled;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
