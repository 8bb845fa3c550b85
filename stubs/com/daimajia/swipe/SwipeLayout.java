// Stand-in for AndroidSwipeLayout (daimajia; not served by Maven): a row whose surface (the last child) slides left
// to uncover its bottom view (the first child, kept at the right edge), by a horizontal drag or by open()/close().
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides the last child (the surface) left over the first child, which onLayout pins to the right
 * edge, so the reveal range is that child's width. Drags, open() and close() all go through
 * setOffset, which clamps the surface's translationX to between minus that width and 0. Listeners
 * get start, update and open or close events, the last only when the open state really changes. A
 * drag released past half the range snaps open; otherwise the row snaps closed. This stub handles
 * just this one edge and layout, while the library offers several drag edges and show modes.
 */
public class SwipeLayout extends FrameLayout {
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY, downOffset;
    private boolean dragging;
    private boolean open;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int range() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View bottomView = getChildAt(0);
            int end = getWidth() - getPaddingRight();
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
            surface().setTranslationX(open ? -range() : surface().getTranslationX());
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(-range(), smooth, true);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean callListener) {
        moveTo(0, smooth, callListener);
    }

    private void moveTo(final float target, boolean smooth, final boolean callListener) {
        if (getChildCount() < 2) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean opening = target < 0;
        if (callListener && opening != open) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (opening) {
                    l.onStartOpen(this);
                } else {
                    l.onStartClose(this);
                }
            }
        }
        if (!smooth) {
            setOffset(target, callListener);
            settle(opening, callListener);
            return;
        }
        final boolean finalOpening = opening;
        animator = ValueAnimator.ofFloat(surface().getTranslationX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue(), callListener);
                if (animation.getAnimatedFraction() >= 1f) {
                    settle(finalOpening, callListener);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float x, boolean callListener) {
        x = Math.max(-range(), Math.min(0, x));
        surface().setTranslationX(x);
        if (callListener) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onUpdate(this, (int) x, 0);
            }
        }
    }

    private void settle(boolean opening, boolean callListener) {
        boolean changed = opening != open;
        open = opening;
        if (callListener && changed) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (opening) {
                    l.onOpen(this);
                } else {
                    l.onClose(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = getChildCount() < 2 ? 0 : surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                }
                if (dragging) {
                    setOffset(downOffset + ev.getX() - downX, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        // Both velocities are always 0 in this stub, unlike the library, which
                        // passes the drag's release velocity.
                        l.onHandRelease(this, 0, 0);
                    }
                    moveTo(surface().getTranslationX() < -range() / 2f ? -range() : 0, true, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (open) {
                        close();
                    } else {
                        performClick();
                    }
                }
                dragging = false;
                return true;
        }
        return true;
    }
}
