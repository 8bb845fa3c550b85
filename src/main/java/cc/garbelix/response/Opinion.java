/*
 * Holds a read-only summary string and a read-only int filled.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class Opinion implements Serializable {
    private String summary;
    private int filled;

    public String getSummary() {
        return summary;
    }

    public int getFilled() {
        return filled;
    }
}
