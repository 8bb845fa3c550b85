/*
 * Holds a list of Punish entries as punishList on a CommonResponse; the setter stores the list
 * reference and the getter returns it.
 */
package cc.garbelix.response;

import java.util.List;

/**
 * 简单描述：获取用户惩罚列表结果
 */

public class PunishResponse extends CommonResponse {
    private List<Punish> punishList;
    public List<Punish> getPunishList() {
        return punishList;
    }

    public void setPunishList(List<Punish> punishList) {
        this.punishList = punishList;
    }
}
