/*
 * Wraps the list of Parts entries named satisfiedParts on a CommonResponse; this class does no
 * filtering of its own.
 */
package cc.garbelix.response;

import java.util.List;

public class PartsResponse extends CommonResponse {
    private List<Parts> satisfiedParts;

    public List<Parts> getSatisfiedParts() {
        return satisfiedParts;
    }

    public void setSatisfiedParts(List<Parts> satisfiedParts) {
        this.satisfiedParts = satisfiedParts;
    }
}
