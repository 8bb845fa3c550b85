/*
 * Hosts a single child view and lets the user drag it down past a trigger distance to request a
 * refresh, or up to request a load, drawing a RefreshHeader in the gap the drag opens.
 * onInterceptTouchEvent decides from the child's scrollability, the drag angle and the touch slop
 * whether to take over a gesture. onTouchEvent then moves the child at half the finger's speed
 * and, on release, either starts a refresh or load or animates back. setRefreshing and setLoading
 * drive offsetAnimation toward targetOffset, which ensureTarget derives from the requested state.
 * resetAnimationListener settles currentOffset, which onLayout reuses so the child keeps its
 * position across layouts.
 */
package cc.garbelix.widgets.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import cc.garbelix.widgets.R;
import cc.garbelix.widgets.refresh.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullRefreshLayout extends ViewGroup {
    /**
     * Scaled by the display density in the constructor when no text size attribute is given.
     */
    private static final float DEFAULT_LABEL_TEXT_SIZE = 12.0F;
    private static final int DEFAULT_LABEL_TEXT_COLOR = 0xff999999;

    private static final String DEFAULT_PULL_DOWN_LABEL = "下拉刷新";
    private static final String DEFAULT_REFRESHING_LABEL = "刷新中...";
    private static final String DEFAULT_RELEASE_DOWN_LABEL = "释放立即刷新";
    private static final String DEFAULT_PULL_UP_LABEL = "正在载入...";
    private static final String DEFAULT_LOADING_LABEL = "正在载入...";
    private static final String DEFAULT_RELEASE_UP_LABEL = "正在载入...";

    /**
     * Used for a DecelerateInterpolator, so offset animations start fast and slow toward their
     * end.
     */
    private static final float INTERPOLATOR_FACTOR = 2f;
    /**
     * Together with MAX_DRAG_DP, caps refreshTriggerDistance at the smaller of 60% of the parent's
     * height and 75 dp in pixels.
     */
    private static final float MAX_DRAG_RATIO = 0.6f;
    private static final int MAX_DRAG_DP = 75;
    private static final int INVALID_POINTER_ID = -1;
    private static final int DEFAULT_ANIMATION_STYLE = 1;


    /**
     * Values stored in direction; they choose where the header is placed and which label and time
     * text it shows.
     */
    private static final int MODE_PULL_DOWN = 0;
    private static final int MODE_PULL_UP = 1;

    private static final String TAG = PullRefreshLayout.class.getSimpleName();


    /**
     * refreshRequested drives the target position and is cleared first when a refresh ends;
     * refreshing stays true until the return animation finishes and blocks new drags until then.
     */
    boolean refreshing = false;
    boolean refreshRequested = false;

    /**
     * Same pairing as refreshing and refreshRequested, for loading from the bottom; ensureTarget
     * checks loading rather than loadRequested.
     */
    boolean loading = false;
    boolean loadRequested = false;

    /**
     * Resolved lazily by ensureTarget as child 0; most methods assume it is non-null, so
     * ensureTarget must run first.
     */
    View target;
    private boolean isBeingDragged;
    private float initialDownY;
    private float initialDownX;
    /**
     * -1 until ensureTarget sees a parent with a positive height; while it is still -1, any
     * positive drag distance exceeds it.
     */
    private float refreshTriggerDistance = -1;
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * The arctangent of screen width over height; a drag is treated as vertical only when its own
     * angle from the vertical is below this.
     */
    private double screenAngle;

    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * The child's top as last set by a drag or animation; onLayout places the child at this value
     * plus top padding.
     */
    int currentOffset;

    /**
     * Set while an offset animation runs so touch handling ignores gestures; a new ACTION_DOWN
     * clears it.
     */
    private boolean isAnimating;

    private int touchSlop;
    private int animationDuration;
    private final DecelerateInterpolator interpolator;

    private int rotateImageRes;
    private int flipImageRes;
    private int finishedImageRes;

    private boolean pullDownEnabled;
    private boolean pullUpEnabled;

    private String pullDownLabel;
    private String refreshingLabel;
    private String releaseDownLabel;

    private String pullUpLabel;
    private String loadingLabel;
    private String releaseUpLabel;

    private float labelTextSize;
    private int labelTextColor;
    private int animationStyle;

    private Context context;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    /**
     * Start value of offsetAnimation, set by animateOffsetTo.
     */
    int startOffset;

    /**
     * End value of offsetAnimation; ensureTarget sets it from the requested state, and ending a
     * refresh or load resets it to originalOffset.
     */
    int targetOffset;
    /**
     * The child's top plus top padding when ensureTarget first resolved it.
     */
    private int originalOffset;
    private int containerWidth;

    private int direction;
    /**
     * Passed to the header: 0 while the drag is short of refreshTriggerDistance, 1 once it is past
     * it.
     */
    private int labelState;
    /**
     * Last clamped pull-up offset, so updateDragOffset can move the child by the difference; reset
     * to 0 when an offset animation ends.
     */
    int lastOffset;

    /**
     * -1 until ensureTarget sets it from DensityUtil.dpToPx with 50; the distance the child rests
     * at while refreshing or loading.
     */
    int headerOffset = -1;
    private String currentLabel = DEFAULT_PULL_DOWN_LABEL;

    RefreshHeader header;

    private String refreshTimeText = "";
    private String loadTimeText = "";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM 月 dd 日 HH:mm", Locale.CHINA);

    /**
     * True until the first move in onTouchEvent where the child is at a scroll edge; that move
     * rebases initialDownY.
     */
    private boolean dragStartPending = true;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Reads the styleable attributes, replacing missing or empty labels with the built-in
     * defaults, and builds the header from the resolved values.
     */
    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        // Both time texts start at construction time, so the header has a time to show before any
        // refresh or load completes.
        refreshTimeText = dateFormat.format(new Date());
        loadTimeText = dateFormat.format(new Date());

        animationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Without this, a ViewGroup with no background can skip its own draw pass, and the header
        // painted in draw() would never appear.
        setWillNotDraw(false);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        interpolator = new DecelerateInterpolator(INTERPOLATOR_FACTOR);

        // Example: a 1080 by 1920 screen gives atan(0.5625), about 0.51 radians, so a drag must be
        // steeper than about 29 degrees from the vertical.
        screenAngle = Math.atan((double) metrics.widthPixels / metrics.heightPixels);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swiperefresh);

        setEnabled(true);

        rotateImageRes = a.getResourceId(R.styleable.swiperefresh_roateImage, R.drawable.default_ptr_rotate);
        flipImageRes = a.getResourceId(R.styleable.swiperefresh_flipImage, R.drawable.default_ptr_flip);
        finishedImageRes = a.getResourceId(R.styleable.swiperefresh_finishedImage, R.drawable.ic_done);

        pullDownEnabled = a.getBoolean(R.styleable.swiperefresh_ptr, true);
        pullUpEnabled = a.getBoolean(R.styleable.swiperefresh_ptl, true);

        labelTextSize = a.getDimension(R.styleable.swiperefresh_srlTextSize, DEFAULT_LABEL_TEXT_SIZE * metrics.density);
        labelTextColor = a.getColor(R.styleable.swiperefresh_srlTextColor, DEFAULT_LABEL_TEXT_COLOR);

        animationStyle = a.getInt(R.styleable.swiperefresh_srlAnimationStyle, DEFAULT_ANIMATION_STYLE);

        pullDownLabel = a.getString(R.styleable.swiperefresh_pullDownLabel);
        refreshingLabel = a.getString(R.styleable.swiperefresh_refreshingLabel);
        releaseDownLabel = a.getString(R.styleable.swiperefresh_releaseDownLabel);

        pullUpLabel = a.getString(R.styleable.swiperefresh_pullUpLabel);
        loadingLabel = a.getString(R.styleable.swiperefresh_loadingLabel);
        releaseUpLabel = a.getString(R.styleable.swiperefresh_releaseUpLabel);

        // A label attribute that is absent or set to an empty string falls back to its default.
        if (pullDownLabel == null || pullDownLabel.equals("")) {
            pullDownLabel = DEFAULT_PULL_DOWN_LABEL;
        }
        if (refreshingLabel == null || refreshingLabel.equals("")) {
            refreshingLabel = DEFAULT_REFRESHING_LABEL;
        }
        if (releaseDownLabel == null || releaseDownLabel.equals("")) {
            releaseDownLabel = DEFAULT_RELEASE_DOWN_LABEL;
        }

        if (pullUpLabel == null || pullUpLabel.equals("")) {
            pullUpLabel = DEFAULT_PULL_UP_LABEL;
        }
        if (loadingLabel == null || loadingLabel.equals("")) {
            loadingLabel = DEFAULT_LOADING_LABEL;
        }
        if (releaseUpLabel == null || releaseUpLabel.equals("")) {
            releaseUpLabel = DEFAULT_RELEASE_UP_LABEL;
        }

        // Built before a.recycle(); every value it receives has already been copied out of the
        // TypedArray.
        header = new RefreshHeader(this, labelTextSize, labelTextColor, rotateImageRes, flipImageRes,
                finishedImageRes, animationStyle, context);

        a.recycle();
    }

    /**
     * Clears any runnables still queued from an earlier attachment, so a stale return or refresh
     * animation does not start on reattach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(refreshRunnable);
        removeCallbacks(returnToStartRunnable);
    }

    /**
     * Removes pending animation runnables and frees the header's bitmaps; the header must not be
     * drawn after this without reloading them.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(returnToStartRunnable);
        removeCallbacks(refreshRunnable);
        header.recycleBitmaps();
    }

    /**
     * Starts offsetAnimation on the child from offset toward the current targetOffset; the
     * listener runs at its end, which is where resetAnimationListener settles the state.
     */
    private void animateOffsetTo(int offset, Animation.AnimationListener listener) {
        startOffset = offset;
        offsetAnimation.reset();
        offsetAnimation.setDuration(animationDuration);
        offsetAnimation.setAnimationListener(listener);
        offsetAnimation.setInterpolator(interpolator);
        target.startAnimation(offsetAnimation);
    }

    /**
     * Each frame computes the absolute top for the current interpolated time and moves the child
     * by the difference from its actual top. Example: startOffset 0, targetOffset 150 and
     * interpolatedTime 0.5 give 75; a child at top 40 is moved by 35.
     */
    private final Animation offsetAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop;
            // When start and target are equal, the desired top is 0 rather than the shared value.
            final int start = (startOffset != targetOffset) ? startOffset
                    + (int) ((targetOffset - startOffset) * interpolatedTime)
                    : 0;
            // offsetTopAndBottom shifts relative to the current position, so the absolute goal is
            // converted into a delta first.
            final int offset = start - target.getTop();

            setTargetOffsetTopAndBottom(offset);

            targetTop = target.getTop();
            // Keeps the header's bounds tied to the child's new top on every frame.
            setProgressBarProperty(targetTop);
        }
    };

    /**
     * Started on the layout itself; each frame only resizes the header from the child's current
     * top, with no movement of its own.
     */
    private Animation progressAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            final int targetTop = target.getTop();
            setProgressBarProperty(targetTop);
        }

    };

    private final Animation.AnimationListener resetAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // currentOffset follows the requested state, so a later onLayout keeps the child at the
            // header offset while a refresh or load is requested, and at 0 once it has ended.
            if (refreshRequested) {
                currentOffset = headerOffset;
            } else if (loadRequested) {
                currentOffset = -headerOffset;
            } else {
                currentOffset = 0;
            }
            // Lets the next pull-up drag start from a fresh relative offset in updateDragOffset.
            lastOffset = 0;
            // Clearing refreshing here, not in setRefreshing(false), keeps touches blocked until
            // the child is back; zero bounds hide the header.
            if (!refreshRequested) {
                refreshing = false;
                header.setBounds(0, 0, 0, 0);
            } else {
                header.startRefresh();
            }
            if (!loadRequested) {
                loading = false;
            } else {
                header.startRefresh();
            }
        }
    };

    /**
     * Gives progressAnimation a listener with no end action.
     */
    private final Animation.AnimationListener emptyAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    /**
     * Animates from the current offset to whatever ensureTarget or the finishing code last put in
     * targetOffset; resetAnimationListener then fixes currentOffset to match the requested state.
     */
    private final Runnable returnToStartRunnable = new Runnable() {
        @Override
        public void run() {
            isAnimating = true;
            animateOffsetTo(currentOffset + getPaddingTop(), resetAnimationListener);
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isAnimating = true;
            if (header != null) {

                progressAnimation.setDuration(animationDuration);
                progressAnimation.setAnimationListener(emptyAnimationListener);
                progressAnimation.reset();
                progressAnimation.setInterpolator(interpolator);
                startAnimation(progressAnimation);

            }
            animateOffsetTo(currentOffset + getPaddingTop(), resetAnimationListener);
        }
    };


    /**
     * The listener is called from triggerRefresh after a released pull-down passes the trigger
     * distance.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Without a load listener, triggerLoad just animates the child back.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }


    /**
     * Pull-down: the header spans from 0 to the child's top, so a top of 120 gives bounds (0, 0,
     * width, 120). Pull-up: it starts below the child's bottom plus bottom padding and is as tall
     * as the absolute top.
     */
    final void setProgressBarProperty(float targetTop) {
        if (direction == MODE_PULL_UP) {
            header.setBounds(0, target.getBottom() + target.getPaddingBottom(), containerWidth, target.getBottom() + target.getPaddingBottom() + Math.abs((int) targetTop));
            header.update(currentLabel, loadTimeText, direction, labelState);
        } else {
            header.setBounds(0, 0, containerWidth, (int) targetTop);
            header.update(currentLabel, refreshTimeText, direction, labelState);
        }
        header.setWidth(containerWidth);

    }

    /**
     * Starting sets refreshRequested so ensureTarget puts targetOffset at the header offset, then
     * animates there. Stopping waits one second, clears refreshRequested, shows the finished
     * state, and animates back 500 ms later, or 10 ms later when updateTime is false.
     */
    public void setRefreshing(final boolean refreshing, final boolean updateTime) {
        if (refreshing) {
            direction = MODE_PULL_DOWN;
            currentLabel = pullDownLabel;
            if (this.refreshing != refreshing) {
                refreshRequested = refreshing;
                if (refreshing)
                    this.refreshing = refreshing;

                ensureTarget();
                // Posted rather than run directly, so ensureTarget's new targetOffset is in place
                // and the animation starts on the next loop pass.
                post(returnToStartRunnable);
                header.setReadyText(refreshingLabel);
            }
        } else {
            if (this.refreshing != refreshing) {
                // Stopping is only scheduled when refreshing is still true; a second false call
                // before the animation ends schedules it again.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshRequested = refreshing;
                        ensureTarget();
                        // Set after ensureTarget, which may have chosen a load offset while
                        // loading is still true.
                        targetOffset = originalOffset;
                        header.finishRefresh();
                        if (updateTime) {
                            refreshTimeText = dateFormat.format(new Date());
                            // The longer pause leaves the finished state and new time visible
                            // before the child returns.
                            postDelayed(returnToStartRunnable, 500L);
                        } else {
                            postDelayed(returnToStartRunnable, 10L);
                        }

                    }
                }, 1000L);
            }
        }
    }

    /**
     * Mirrors setRefreshing for loading at the bottom, but starts the animation synchronously
     * instead of posting it.
     */
    public void setLoading(final boolean load, final boolean updateTime) {
        if (load) {
            direction = MODE_PULL_UP;
            currentLabel = pullUpLabel;
            if (loading != load) {
                loadRequested = load;
                if (load)
                    loading = load;
                ensureTarget();
                // Runs after ensureTarget, which already sees loading as true and so picks the
                // negative header offset.
                returnToStartRunnable.run();
                header.setReadyText(loadingLabel);
            }
        } else {
            if (loading != load) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRequested = load;

                        ensureTarget();
                        targetOffset = originalOffset;
                        header.finishRefresh();
                        if (updateTime) {
                            loadTimeText = dateFormat.format(new Date());
                            postDelayed(returnToStartRunnable, 500L);
                        } else {
                            postDelayed(returnToStartRunnable, 10L);
                        }

                    }
                }, 1000L);
            }
        }
    }

    public void setPull2refresh(boolean pull2refresh) {
        pullDownEnabled = pull2refresh;
    }

    public void setPull2load(boolean pull2load) {
        pullUpEnabled = pull2load;
    }

    /**
     * Stays true through the return animation, until resetAnimationListener clears it.
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Resolves the child once, then recomputes targetOffset from the current state on every call.
     * Throws IllegalStateException when more than one child is present outside edit mode.
     */
    private void ensureTarget() {
        if (target == null) {
            if (getChildCount() > 1 && !isInEditMode()) {
                throw new IllegalStateException(
                        "SwipeRefreshLayout can host only one direct child");
            }
            target = getChildAt(0);
            // Recorded once, at the first call, so later resets return to this position even if
            // padding changes afterwards.
            originalOffset = targetOffset = target.getTop() + getPaddingTop();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (headerOffset == -1) {
            headerOffset = DensityUtil.dpToPx(context, 50.0F);
        }

        // A requested refresh rests the child headerOffset below the top padding; an active load
        // rests it headerOffset above; otherwise it returns to originalOffset.
        if (refreshRequested) {
            targetOffset = headerOffset + getPaddingTop();
        } else if (loading) {
            targetOffset = -headerOffset + getPaddingTop();
        } else {
            targetOffset = originalOffset;
        }

        // Example: a parent 1000 px tall at density 3 gives min(600, 225), so the trigger distance
        // is 225 px; it is computed only once.
        if (refreshTriggerDistance == -1
                && getParent() != null && ((View) getParent()).getHeight() > 0) {
            refreshTriggerDistance = (int) Math.min(
                    ((View) getParent()).getHeight() * MAX_DRAG_RATIO,
                    MAX_DRAG_DP * metrics.density);
        }
    }

    /**
     * The header is painted after super.draw, so it appears over the child.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        header.drawFrame(canvas);
    }

    /**
     * Only the first child is laid out; using currentOffset keeps a dragged or refreshing child in
     * place when a layout pass happens mid-gesture or during a refresh.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        containerWidth = width;
        if (getChildCount() == 0) {
            return;
        }
        final View child = getChildAt(0);
        final int childLeft = getPaddingLeft();
        final int childTop = currentOffset + getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop
                + childHeight);
    }

    /**
     * The child is measured exactly to this layout's size minus padding, so it always fills the
     * padded area.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 1 && !isInEditMode()) {
            throw new IllegalStateException(
                    "SwipeRefreshLayout can host only one direct child");
        }

        if (getChildCount() > 0) {
            final View child = getChildAt(0);

            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * Before API 14, a list counts as scrollable upward when its first visible item is not the
     * first one or its first child sits above the top padding; other views check scrollY. Later
     * versions ask ViewCompat.
     */
    public boolean canChildScrollUp() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView
                        .getPaddingTop());
            } else {
                return target.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(target, -1);
        }
    }

    /**
     * Before API 14, a list counts as scrollable downward when its last visible item is not the
     * last one or its last child's bottom is above the bottom padding; other views use height
     * minus scrollY.
     */
    public boolean canChildScrollDown() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                View v = absListView.getChildAt(absListView.getChildCount() - 1);
                return v != null
                        && (absListView.getLastVisiblePosition() != absListView
                        .getCount() - 1 || v.getBottom() < absListView
                        .getPaddingBottom());
            } else {
                return target.getHeight() - target.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(target, 1);
        }
    }

    /**
     * Takes over a gesture only once it is steep enough, past touch slop, and heading away from an
     * edge the child can no longer scroll past. Returns isBeingDragged, so interception starts on
     * the first qualifying move.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            ensureTarget();

            final int action = MotionEventCompat.getActionMasked(ev);

            // A new touch always clears the animation flag, so a gesture is not blocked by an
            // animation whose end was missed.
            if (isAnimating && action == MotionEvent.ACTION_DOWN) {
                isAnimating = false;
            }

            // No drag can start while a refresh or load is active or an offset animation is
            // running.
            if (!isEnabled() || isAnimating || isRefreshing() || loading) {
                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    initialDownY = ev.getY();
                    initialDownX = ev.getX();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    isBeingDragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    canScrollUp = canChildScrollUp();
                    canScrollDown = canChildScrollDown();
                    if (activePointerId == INVALID_POINTER_ID) {
                        Log.e(TAG,
                                "Got ACTION_MOVE event but don't have an active pointer id.");
                        return false;
                    }

                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                    if (pointerIndex < 0) {
                        Log.e(TAG,
                                "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }

                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = y - initialDownY;
                    final float xDiff = Math.abs(x - initialDownX);
                    final float dy = Math.abs(y - initialDownY);
                    double angle;
                    // Scrollable both ways: the child keeps the gesture. Scrollable up only: an
                    // upward drag may load. Not scrollable up: an upward drag may load only if the
                    // child cannot scroll down either, otherwise a downward drag may refresh.
                    if (canScrollUp) {
                        if (canScrollDown) {
                            return false;
                        } else {
                            if (pullUpEnabled) {
                                // Example: xDiff 10 and dy 40 give atan(0.25), about 0.24 radians,
                                // below a 0.51 screenAngle. With dy 0 the float division gives
                                // infinity, whose arctangent is above any screenAngle, so the drag
                                // is not taken.
                                angle = Math.atan(xDiff / dy);
                                if (-yDiff > touchSlop && angle < screenAngle) {
                                    direction = MODE_PULL_UP;
                                    isBeingDragged = true;
                                }
                            }
                        }
                    } else {
                        if (pullUpEnabled) {
                            if (!canScrollDown) {
                                angle = Math.atan(xDiff / dy);
                                if (yDiff < 0f && Math.abs(yDiff) > touchSlop && angle < screenAngle) {
                                    direction = MODE_PULL_UP;
                                    isBeingDragged = true;
                                }
                            }
                        }
                        if (!isBeingDragged && pullDownEnabled) {
                            angle = Math.atan(xDiff / dy);
                            if (yDiff > touchSlop && angle < screenAngle) {
                                direction = MODE_PULL_DOWN;
                                isBeingDragged = true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isBeingDragged = false;
                    activePointerId = INVALID_POINTER_ID;
                    break;
            }
            return isBeingDragged;
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException in the handling is logged and the event is not
            // intercepted.
            Log.e("error", e.getMessage());
        }
        return false;
    }

    /**
     * super is not called either, so the request is also not passed on to ancestors.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Ignored so that this layout keeps intercepting touches.
    }

    /**
     * Moves the child while a drag is active, updates the header's label and bounds, and on
     * release either triggers a refresh or load or animates the child back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            final int action = MotionEventCompat.getActionMasked(ev);

            if (isAnimating && action == MotionEvent.ACTION_DOWN) {
                isAnimating = false;
            }

            if (!isEnabled() || isAnimating || isRefreshing() || loading) {
                return false;
            }

            int pointerIndex;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    initialDownY = ev.getY();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    isBeingDragged = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                    if (pointerIndex < 0) {
                        Log.e(TAG,
                                "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }

                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    canScrollUp = canChildScrollUp();
                    canScrollDown = canChildScrollDown();
                    // The first move seen with the child at an edge rebases the start point, so
                    // the drag distance counts from where scrolling stopped rather than from the
                    // original touch.
                    if (dragStartPending && (!canScrollUp || !canScrollDown)) {
                        initialDownY = MotionEventCompat.getY(ev, pointerIndex);
                        dragStartPending = false;
                    }
                    final float yDiff = y - initialDownY;
                    // Same edge rules as onInterceptTouchEvent, without the angle test.
                    if (canScrollUp) {
                        if (canScrollDown) {
                            return false;
                        } else if (-yDiff > touchSlop) {
                            direction = MODE_PULL_UP;
                            isBeingDragged = true;
                        }
                    } else {
                        if (pullUpEnabled && !canScrollDown &&
                                (yDiff < 0f && Math.abs(yDiff) > touchSlop)) {
                            direction = MODE_PULL_UP;
                            isBeingDragged = true;
                        }

                        if (!isBeingDragged && pullDownEnabled && (yDiff > touchSlop)) {
                            direction = MODE_PULL_DOWN;
                            isBeingDragged = true;
                        }
                    }

                    if (isBeingDragged) {
                        // The label switches on the full finger distance while the child moves
                        // half of it. Example: with a 225 px trigger, the release label appears
                        // once the finger is past 225 px, with the child moved about 112 px.
                        if (direction == MODE_PULL_DOWN) {

                            if (yDiff > refreshTriggerDistance) {
                                labelState = 1;
                                currentLabel = releaseDownLabel;
                            } else {
                                labelState = 0;
                                currentLabel = pullDownLabel;
                            }

                            if (refreshTimeText.equals("")) {
                                refreshTimeText = dateFormat.format(new Date());
                            }

                            // The header is sized from the child's top before this move, so it
                            // trails the child by one event.
                            setProgressBarProperty(target.getTop());
                            // The cast applies before the shift, so this halves the truncated
                            // distance: 301.7 becomes 301, then 150.
                            moveToOffset((int) yDiff >> 1);
                        } else {
                            if (-yDiff > refreshTriggerDistance) {
                                labelState = 1;
                                currentLabel = releaseUpLabel;
                            } else {
                                labelState = 0;
                                currentLabel = pullUpLabel;
                            }

                            if (loadTimeText.equals("")) {
                                loadTimeText = dateFormat.format(new Date());
                            }

                            setProgressBarProperty(target.getTop());

                            // Pull-up passes a negative half distance; updateDragOffset applies it
                            // relative to the previous move.
                            updateDragOffset((int) yDiff >> 1);
                        }
                    }
                    break;
                }

                // The new pointer becomes the one tracked, while initialDownY keeps the earlier
                // start point.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    pointerIndex = MotionEventCompat.getActionIndex(ev);
                    activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP: {
                    pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex < 0) {
                        Log.e(TAG,
                                "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }

                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = y - initialDownY;
                    // With pull-down enabled, a release past touch slop counts as a drag even if no
                    // move event started one.
                    if (!isBeingDragged && pullDownEnabled && yDiff > touchSlop) {
                        isBeingDragged = true;
                    }

                    // A release past the trigger distance starts a refresh or load; a shorter one
                    // posts the return animation.
                    if (direction == MODE_PULL_DOWN) {
                        if (isBeingDragged) {
                            if (yDiff > refreshTriggerDistance) {
                                Log.d("drayge", "User movement passed distance; trigger a refresh");
                                triggerRefresh();
                            } else {
                                Log.d("drayge", "User movement passed distance; trigger a refresh2");
                                post(returnToStartRunnable);
                            }
                        }
                    } else {
                        if (isBeingDragged) {
                            if (-yDiff > refreshTriggerDistance) {
                                triggerLoad();
                            } else {
                                Log.d("drayge", "User movement passed distance; trigger a refresh3");
                                post(returnToStartRunnable);
                            }
                        }
                    }
                    // Falls through into ACTION_CANCEL, so a release also clears the drag state
                    // and returns false.
                    dragStartPending = true;
                }
                case MotionEvent.ACTION_CANCEL:
                    isBeingDragged = false;
                    activePointerId = INVALID_POINTER_ID;
                    dragStartPending = true;
                    return false;

            }
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("error", e.getMessage());
        }
        return false;
    }

    /**
     * setRefreshing runs first, so refreshing is already true when the listener is notified.
     */
    private void triggerRefresh() {
        setRefreshing(true,
                true);
        refreshListener.onRefresh();
    }

    /**
     * Without a listener the child just animates back; with one, loading starts before onLoad is
     * called.
     */
    private void triggerLoad() {
        if (loadListener == null) {
            post(returnToStartRunnable);
            return;
        }
        setLoading(true,
                true);
        loadListener.onLoad();
    }

    /**
     * Clamps the offset to zero or below and moves by the change since the last call. Example:
     * offsets -10 then -25 move the child by -10, then -15.
     */
    private void updateDragOffset(int offset) {

        if (offset > 0) offset = 0;

        int movement = lastOffset == 0 ? offset : offset - lastOffset;
        lastOffset = offset;
        setTargetOffsetTopAndBottom(movement);
    }


    /**
     * Positions the child absolutely: the top becomes offset, clamped to at least 0, however far
     * it was before.
     */
    private void moveToOffset(int offset) {
        if (offset < 0) offset = 0;
        int movement = offset - target.getTop();
        setTargetOffsetTopAndBottom(movement);
    }

    /**
     * Every move goes through here so currentOffset always equals the child's actual top.
     */
    final void setTargetOffsetTopAndBottom(int offset) {
        target.offsetTopAndBottom(offset);

        currentOffset = target.getTop();
    }

    /**
     * When the tracked pointer lifts, tracking moves to the other of the first two pointers, index
     * 1 if the lifted one was 0, otherwise 0.
     */
    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }


    /**
     * Empty implementation, so listeners override only the callbacks they need.
     */
    class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Called once per triggered refresh; end the refresh with setRefreshing(false, ...).
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called once per triggered load; end it with setLoading(false, ...).
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
