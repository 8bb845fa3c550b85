package cc.garbelix.response;

/**
 * One blacklist entry: a Brower row plus itid, the blocked user's uid.
 */
public class Black extends Brower {
    private int itid;

    public int getItid() {
        return itid;
    }
}
