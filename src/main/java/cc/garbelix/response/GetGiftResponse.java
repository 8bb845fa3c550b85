package cc.garbelix.response;

import java.util.List;

public class GetGiftResponse extends CommonResponse {
    private List<GetGift> giftList;
    private String account;
    private String name;

    public List<GetGift> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GetGift> giftList) {
        this.giftList = giftList;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
