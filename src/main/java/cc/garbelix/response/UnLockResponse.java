/*
 * Reports the keys taken by an unlock and the keys remaining, as two ints on a CommonResponse;
 * nothing here links the two numbers arithmetically.
 */
package cc.garbelix.response;

public class UnLockResponse extends CommonResponse {
    private int keys;//扣除的钥匙 0表示已经解锁
    private int keysLeft;//剩余的

    public int getKeys() {
        return keys;
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }


    public int getKeysLeft() {
        return keysLeft;
    }

    public void setKeysLeft(int keysLeft) {
        this.keysLeft = keysLeft;
    }

}
