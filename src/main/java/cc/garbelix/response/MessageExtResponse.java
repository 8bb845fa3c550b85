/*
 * Carries a single MessageExt object as ext on a CommonResponse.
 */
package cc.garbelix.response;

public class MessageExtResponse extends CommonResponse{
    private MessageExt ext;
    public MessageExt getExt() {
        return ext;
    }

    public void setExt(MessageExt ext) {
        this.ext = ext;
    }
}
