/*
 * Wraps a list of Brower visitor entries as the visitLog of a CommonResponse; the setter stores
 * the list reference and the getter returns that same reference.
 */
package cc.garbelix.response;

import java.util.List;

public class BrowerResponse extends CommonResponse {
    private List<Brower> visitLog;

    public void setVisitLog(List<Brower> visitLog) {
        this.visitLog = visitLog;
    }

    public List<Brower> getVisitLog() {
        return visitLog;
    }
}
