/*
 * Reports two key counts, keys and keysLeft, as a CommonResponse with plain accessors; this class
 * does no arithmetic between them.
 */
package cc.garbelix.response;

public class KeySum extends CommonResponse {
    private int keys;
    private int keysLeft;

    public int getKeysLeft() {
        return keysLeft;
    }

    public void setKeysLeft(int keysLeft) {
        this.keysLeft = keysLeft;
    }

    public int getKeys() {
        return keys;
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }
}
