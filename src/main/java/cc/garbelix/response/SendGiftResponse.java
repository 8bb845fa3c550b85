/*
 * Wraps a list of SendGift entries as giftList on a CommonResponse, with plain accessors.
 */
package cc.garbelix.response;

import java.util.List;

public class SendGiftResponse extends CommonResponse {
    private List<SendGift> giftList;

    public List<SendGift> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<SendGift> giftList) {
        this.giftList = giftList;
    }
}
