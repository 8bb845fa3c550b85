package cc.garbelix.response;

import java.io.Serializable;

/**
 * Envelope of every server answer: result 1 is success, message the server's text.
 */
public class CommonResponse implements Serializable {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
