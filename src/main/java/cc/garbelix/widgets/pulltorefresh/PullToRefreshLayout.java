/*
 * Lets a drag move a header or footer out from the edge of a single wrapped child and turns the
 * release into a refresh or load-more request. dispatchTouchEvent turns finger travel into
 * pullDownY or pullUpY and switches between INIT and the release states at edgeHeight. On release
 * it starts REFRESHING or LOADING and calls the listener. onLayout places header, child and footer
 * from those two offsets, and the settle runnable then animates the offsets frame by frame toward
 * where the state keeps them. refreshFinish or loadMoreFinish sets DONE, and afterResult later
 * returns the layout to INIT and closes the edge.
 */
package cc.garbelix.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.widgets.pulltorefresh.pullableview.Pullable;

/**
 * Wraps one scrolling child (from XML). Dragging down at the child's top shows a refresh header,
 * dragging up at its bottom a load-more footer; both are built here. Released past the header
 * (or footer) height, the layout calls onRefresh (or onLoadMore) and holds the header (footer)
 * open until refreshFinish (loadMoreFinish). A child that is not Pullable can still be pulled down
 * when it is scrolled to its top, but not up.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Called from the touch path at release, after the state is already REFRESHING or LOADING; the
     * edge then stays open until refreshFinish or loadMoreFinish.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Result passed to refreshFinish / loadMoreFinish. */
    public static final int SUCCEED = 0;
    /**
     * Any value other than SUCCEED shows the failure text.
     */
    public static final int FAIL = 1;

    /**
     * Pull states. DONE holds the edge still while the result text shows and keeps a new pull from
     * starting.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** Finger travel per pixel of pull. */
    private static final float RESISTANCE = 2f;
    /**
     * How long the result text stays before afterResult runs, when an edge is still open.
     */
    private static final long RESULT_SHOW_MILLIS = 500;

    private OnRefreshListener listener;
    private int state = INIT;
    /**
     * Header offset in pixels, kept between 0 and the layout's measured height; pullUpY is the
     * footer's offset, kept between minus that height and 0.
     */
    private float pullDownY = 0;
    private float pullUpY = 0;
    /**
     * Finger Y of the previous event, so each move adds only the travel since then.
     */
    private float lastY;
    /**
     * Set between down and up or cancel; settle does nothing while it is set, so the finger alone
     * moves the edges.
     */
    private boolean touching = false;
    /**
     * Set from density in the constructor: edgeHeight is the header and footer height and the pull
     * that arms a release, and step is the pixels settle moves per frame.
     */
    private final int edgeHeight;
    private final int step;

    private View content;
    private LinearLayout header;
    private LinearLayout footer;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private TextView headerText;
    private TextView footerText;

    /** Moves the header or footer a step towards where the state keeps it, until it is there. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (touching || state == DONE) {
                return;
            }
            // The header stays fully open while refreshing and the footer while loading; in every
            // other state both close to 0.
            float downTarget = state == REFRESHING ? edgeHeight : 0;
            float upTarget = state == LOADING ? -edgeHeight : 0;
            pullDownY = approach(pullDownY, downTarget);
            pullUpY = approach(pullUpY, upTarget);
            requestLayout();
            if (pullDownY != downTarget || pullUpY != upTarget) {
                // About one frame later. With density 2 (step 16), a header at 120 closing to 0
                // takes eight runs: 104, 88, 72, 56, 40, 24, 8, 0.
                postDelayed(this, 16);
            }
        }
    };

    /**
     * Ends the DONE pause by restoring the INIT texts, then starts the closing animation, which
     * settle skips while the state is DONE.
     */
    private final Runnable afterResult = new Runnable() {
        @Override
        public void run() {
            setState(INIT);
            settle.run();
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 60dp and 8dp; step is at least 1, so approach always makes progress even at a very low
        // density.
        edgeHeight = (int) (60 * density);
        step = Math.max(1, (int) (8 * density));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Taken before the header and footer are added, so child 0 is the view from XML; the
            // header and footer are appended after it.
            content = getChildAt(0);
        }
        header = buildEdge();
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        footer = buildEdge();
        footerProgress = (ProgressBar) footer.getChildAt(0);
        footerText = (TextView) footer.getChildAt(1);
        addView(header);
        addView(footer);
        // Needs the progress and text fields assigned above, because setState writes to them.
        setState(INIT);
    }

    private LinearLayout buildEdge() {
        Context context = getContext();
        LinearLayout edge = new LinearLayout(context);
        edge.setGravity(Gravity.CENTER);
        edge.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, edgeHeight));
        // The progress bar is a third of the edge height, and the text sits half that distance to
        // its right.
        int size = edgeHeight / 3;
        edge.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(0xFF666666);
        text.setTextSize(14);
        text.setPadding(size / 2, 0, 0, 0);
        edge.addView(text);
        return edge;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh: shows the result a moment, then closes the header. Does nothing unless a
     * refresh is running.
     */
    public void refreshFinish(int refreshResult) {
        if (state != REFRESHING) {
            return;
        }
        // DONE is set without setState, so this result text stays until afterResult calls
        // setState(INIT).
        headerProgress.setVisibility(View.GONE);
        headerText.setText(refreshResult == SUCCEED ? R.string.dlg_succeed : R.string.dlg_failed);
        showResult();
    }

    /**
     * Ends a load-more: shows the result a moment, then closes the footer. Does nothing unless a
     * load is running.
     */
    public void loadMoreFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        footerProgress.setVisibility(View.GONE);
        footerText.setText(loadResult == SUCCEED ? R.string.dlg_succeed : R.string.dlg_failed);
        showResult();
    }

    private void showResult() {
        state = DONE;
        // With both edges already closed there is nothing to show, so INIT is restored at once.
        if (pullDownY == 0 && pullUpY == 0) {
            afterResult.run();
        } else {
            postDelayed(afterResult, RESULT_SHOW_MILLIS);
        }
    }

    private void setState(int newState) {
        state = newState;
        // Each progress bar shows only in its own running state.
        headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(newState == LOADING ? View.VISIBLE : View.GONE);
        switch (newState) {
            case RELEASE_TO_REFRESH:
                headerText.setText(R.string.dlg_release_to_refresh);
                break;
            case REFRESHING:
                headerText.setText(R.string.dlg_refreshing);
                break;
            case RELEASE_TO_LOAD:
                footerText.setText(R.string.dlg_release_to_load);
                break;
            case LOADING:
                footerText.setText(R.string.dlg_load_more);
                break;
            case INIT:
                headerText.setText(R.string.dlg_pull_to_refresh);
                footerText.setText(R.string.dlg_pull_up_to_load);
                break;
            default:
                break;
        }
    }

    /**
     * Moves value by step toward target and snaps once within one step, so it never overshoots;
     * e.g. step 16, value 10, target 0 gives 0.
     */
    private float approach(float value, float target) {
        if (Math.abs(target - value) <= step) {
            return target;
        }
        return value + (target > value ? step : -step);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                touching = true;
                // Stops a running settle so the edge stays where the finger caught it.
                removeCallbacks(settle);
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel: a 40 pixel drag moves the edge 20.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                // Once the header is out, every move goes to it until it is back at 0. A new pull
                // down needs the footer closed, a downward move, no load or result pending and the
                // child at its top. The pull-up branch is reached only with pullDownY at 0, so a
                // drag moves one edge at a time.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && state != DONE && canPullDown())) {
                    pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy));
                    // Crossing edgeHeight either way arms or disarms the release; other states
                    // keep their text while the finger moves.
                    if (state == INIT && pullDownY >= edgeHeight) {
                        setState(RELEASE_TO_REFRESH);
                    } else if (state == RELEASE_TO_REFRESH && pullDownY < edgeHeight) {
                        setState(INIT);
                    }
                    requestLayout();
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && state != DONE && canPullUp())) {
                    pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy));
                    if (state == INIT && -pullUpY >= edgeHeight) {
                        setState(RELEASE_TO_LOAD);
                    } else if (state == RELEASE_TO_LOAD && -pullUpY < edgeHeight) {
                        setState(INIT);
                    }
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // State and callback come before the child sees the release, so a child scroll
                // listener reacting to it finds the load already running.
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    setState(LOADING);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                // Animates toward the new state's targets: from INIT it closes the edge, from
                // REFRESHING or LOADING it brings the edge to edgeHeight.
                settle.run();
                break;
            default:
                break;
        }
        if (pullDownY > 0) {
            // While the header is out, the child must not scroll or take the release as a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown() {
        View target = scrollTarget(content);
        if (target instanceof Pullable) {
            return ((Pullable) target).canPullDown();
        }
        // Without Pullable, the child counts as at its top when it cannot scroll up any further;
        // direction -1 means upward.
        return target == null || !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View target = scrollTarget(content);
        // Only a Pullable child can be pulled up.
        return target instanceof Pullable && ((Pullable) target).canPullUp();
    }

    /** The content itself, or the first Pullable or list found inside it. */
    private View scrollTarget(View view) {
        // Stops at a Pullable, a list or a plain view. A group searches its children depth first
        // and returns itself if none of them is a Pullable or a list.
        if (view instanceof Pullable || view instanceof AbsListView || !(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = scrollTarget(group.getChildAt(i));
            if (found instanceof Pullable || found instanceof AbsListView) {
                return found;
            }
        }
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Header, child and footer move as one column by the sum of the offsets. For example,
        // pullDownY 120 puts the header at 0..120 and the child from 120, and pullUpY -120 shifts
        // the child up 120 with the footer in the gap below it.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = content.getMeasuredHeight();
        header.layout(0, offset - header.getMeasuredHeight(), header.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), offset + contentHeight);
        footer.layout(0, offset + contentHeight, footer.getMeasuredWidth(),
                offset + contentHeight + footer.getMeasuredHeight());
    }
}
