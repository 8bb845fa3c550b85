package cc.garbelix.response;

/**
 * One user who likes me (or a mutual like), shown like Love; islocked 0 = locked, 1 = unlocked.
 */
public class LoveMe extends Love {
    private int islocked;

    public int getIslocked() {
        return islocked;
    }

    public void setIslocked(int islocked) {
        this.islocked = islocked;
    }
}
