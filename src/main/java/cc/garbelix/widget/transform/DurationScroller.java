/*
 * A Scroller that runs every scroll for one configurable duration, whatever duration the caller
 * asks for. The duration is 1500 milliseconds unless setDuration changes it.
 */
package cc.garbelix.widget.transform;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private int duration = 1500;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored in favour of the configured one
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use the Scroller's default duration,
        // so it is routed to the configured duration too.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * Affects only scrolls started after this call, since each startScroll passes the value it
     * reads at that moment.
     */
    public void setDuration(int time) {
        duration = time;
    }

    public int getScrollDuration() {
        return duration;
    }
}
