package cc.garbelix.widgets.pulltorefresh.pullableview;

/**
 * A scrolling view inside a PullToRefreshLayout says here whether its content is at an edge.
 */
public interface Pullable {
    /** At the top, so a downward drag pulls the refresh header. */
    boolean canPullDown();

    /** At the bottom, so an upward drag pulls the load-more footer. */
    boolean canPullUp();
}
