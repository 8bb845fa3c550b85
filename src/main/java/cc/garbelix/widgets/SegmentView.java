/*
 * Horizontal row of equally weighted TextView segments inside a rounded white border. addSegment
 * creates each segment, tags it with its index and re-applies the current selection. select
 * compares every segment's tag with the chosen index and recolours it: the selected one gets a
 * white fill and pink text, the rest stay transparent with white text. A click first selects, then
 * calls the listener.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of segment buttons, one selected at a time (the first one at start). A click selects the
 * segment and reports its index to the listener.
 */
public class SegmentView extends LinearLayout {

    public interface SegmentClickListener {
        void onSegmentClick(View view, int index);
    }

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x00000000;
    private static final int TEXT_SELECTED = 0xFFF5709A;
    private static final int TEXT_NORMAL = 0xFFFFFFFF;

    /**
     * Kept in the order of adding; the tag on each segment, not its position in this list, decides
     * which one select matches.
     */
    private final List<TextView> segments = new ArrayList<TextView>();
    private SegmentClickListener listener;
    /**
     * Starts at 0, so the segment added with index 0 is highlighted as soon as it exists; if no
     * segment uses index 0, none is highlighted until a click.
     */
    private int selectedIndex = 0;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        // At least 1px wide, since a density of 0.75 would otherwise truncate to a zero-width
        // border.
        border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), TEXT_NORMAL);
        border.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(border);
    }

    /**
     * Adds a segment labelled text; index is the value reported when it is clicked.
     */
    public void addSegment(String text, final int index) {
        TextView segment = new TextView(getContext());
        segment.setText(text);
        segment.setTextSize(14);
        segment.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        segment.setPadding(padding, 0, padding, 0);
        // Must stay an Integer, because select unboxes it with a cast.
        segment.setTag(index);
        segment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (listener != null) {
                    listener.onSegmentClick(v, index);
                }
            }
        });
        segments.add(segment);
        // Width 0 with weight 1 splits the row equally among the segments, whatever the length of
        // their text.
        addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Colours the new segment by the current selection and re-marks the older ones.
        select(selectedIndex);
    }

    public void setOnSegmentViewClickListener(SegmentClickListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        for (TextView segment : segments) {
            // Two segments added with the same index are highlighted together.
            boolean selected = ((Integer) segment.getTag()) == index;
            segment.setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            segment.setTextColor(selected ? TEXT_SELECTED : TEXT_NORMAL);
        }
    }
}
