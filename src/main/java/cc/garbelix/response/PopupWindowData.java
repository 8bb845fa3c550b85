/*
 * Holds two strings, datas and unit, each with a getter and setter; both stay text, so numeric use
 * needs parsing first.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class PopupWindowData implements Serializable {
    private String datas;
    private String unit;

    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
