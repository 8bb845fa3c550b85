/*
 * Lists Recharge items under the name goods on a CommonResponse, with plain accessors.
 */
package cc.garbelix.response;

import java.util.List;

public class RechargeResponse extends CommonResponse {

    private List<Recharge> goods;

    public List<Recharge> getGoods() {
        return goods;
    }

    public void setGoods(List<Recharge> goods) {
        this.goods = goods;
    }
}
