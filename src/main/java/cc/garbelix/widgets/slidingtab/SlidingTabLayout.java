/*
 * Builds one equal-width TextView per ViewPager page inside a horizontal strip and draws a sliding
 * underline below the current tab. setViewPager builds the tabs and registers an internal page
 * listener. That listener records the page and scroll fraction that dispatchDraw reads, recolours
 * and centres the tab on selection, and forwards each callback to the outside listener.
 * setViewPager has to run after the pager has its adapter, or no tabs are built.
 */
package cc.garbelix.widgets.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;

/**
 * Tab titles for a ViewPager, one per page (from the adapter's page titles), sharing the width.
 * The current tab is coloured and underlined; tapping a tab opens its page. Page changes are
 * passed on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; a tab's index equals its page index, which dispatchDraw and
     * setTextColors rely on.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final InternalPageListener internalListener = new InternalPageListener();
    /**
     * Page the underline starts from, and the fraction of the way to the next page; both are set
     * by the page listener.
     */
    private int scrollPosition;
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to this view's width when the tabs would fit, so the weight-1 tabs
        // share it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        // The underline uses the same colour as selected text.
        indicatorPaint.setColor(getResources().getColor(R.color.tab_text_sel));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built, but the page listener is still attached.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the tab switches the pager last passed to
                    // setViewPager.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Removing first keeps a repeated call with the same pager from registering the listener
        // twice.
        viewPager.removeOnPageChangeListener(internalListener);
        viewPager.addOnPageChangeListener(internalListener);
        scrollPosition = viewPager.getCurrentItem();
        setTextColors(scrollPosition);
    }

    /**
     * Colours the tab at selectedPos as selected and the others as normal.
     */
    public void setTextColors(int selectedPos) {
        int selected = getResources().getColor(R.color.tab_text_sel);
        int normal = getResources().getColor(R.color.tab_text_nor);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == selectedPos ? selected : normal);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(scrollPosition + 1);
        // Moves both ends toward the next tab by the page offset; e.g. tab 100..200, next tab
        // 200..300, offset 0.25 gives 125..225.
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // Drawn after the children, along the bottom indicatorHeight pixels of this view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stored before forwarding, so the redraw follows the swipe frame by frame.
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            scrollPosition = position;
            scrollOffset = 0;
            setTextColors(position);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls so the tab is centred; e.g. width 400, tab left 600, tab width 100 gives
                // 450, which puts the tab at 150..250 on screen.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
