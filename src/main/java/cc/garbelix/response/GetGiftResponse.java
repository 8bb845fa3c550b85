/*
 * Extends the envelope with a read-only list of GetGift records and two strings, account and name;
 * only name has a setter.
 */
package cc.garbelix.response;

import java.util.List;

public class GetGiftResponse extends CommonResponse {
    private List<GetGift> giftList;
    private String account;
    private String name;

    public List<GetGift> getGiftList() {
        return giftList;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
