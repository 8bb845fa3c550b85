/*
 * Returns VIP package options as a goods list together with account details; it nests a full
 * AccountResponse, itself a CommonResponse, inside this one.
 */
package cc.garbelix.response;

import java.util.List;

/**
 * 简单描述：普通会员 会员 会员月套餐、季套餐、半年套餐、年套餐
 */

public class UserVipSpecResponse extends CommonResponse{
    private List<UserVipSpec> goods;
    private AccountResponse accountInfo;

    public List<UserVipSpec> getGoods() {
        return goods;
    }

    public void setGoods(List<UserVipSpec> goods) {
        this.goods = goods;
    }

    public AccountResponse getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountResponse accountInfo) {
        this.accountInfo = accountInfo;
    }
}
