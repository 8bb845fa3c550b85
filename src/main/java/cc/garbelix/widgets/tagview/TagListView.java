/*
 * Shows a list of TagItems as TagView chips placed left to right, which onMeasure and onLayout
 * wrap into rows by the same rule. setTags rebuilds one view per item in list order, so a tag's
 * index in tags is its child index, which findTagView uses. A click updates both the TagItem and
 * its view, tracks the checked tag in mTag for single mode, and then reports to the listener.
 * canCheck and singleOneChecked are read at click time. The background resource applies both to
 * existing views and to views built later.
 */
package cc.garbelix.widgets.tagview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right, wrapping into rows. When checking is on, a click toggles the tag
 * (in single mode, checking one unchecks the tag set with setmTag or last checked). The listener
 * hears every click, checkable or not, with the tag's new state.
 */
public class TagListView extends ViewGroup {

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(TagView tagView, TagItem tagItem);
    }

    private static final int[] CHECKED = {android.R.attr.state_checked};

    /**
     * Holds the items from setTags in child order; the TagItem objects are shared with the caller
     * and get their checked flag changed on click.
     */
    private final List<TagItem> tags = new ArrayList<TagItem>();
    /**
     * 8dp gap between tags in a row and between rows.
     */
    private final int spacing;
    private boolean canCheck;
    private boolean singleOneChecked;
    private int tagBackgroundRes;
    private TagItem mTag;
    private OnTagCheckedChangedListener listener;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTags(List<TagItem> items) {
        tags.clear();
        tags.addAll(items);
        // Old views are removed and one view per item is built, each starting from its item's
        // checked flag.
        removeAllViews();
        for (TagItem item : tags) {
            addView(createTagView(item));
        }
    }

    /**
     * Records the tag that is checked now, the one single mode unchecks when another is checked.
     */
    public void setmTag(TagItem tag) {
        mTag = tag;
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public void setSingleOneChecked(boolean singleOneChecked) {
        this.singleOneChecked = singleOneChecked;
    }

    public void setTagViewBackgroundRes(int resId) {
        tagBackgroundRes = resId;
        // Applies to views already built; createTagView uses the stored value for later ones, with
        // 0 meaning the built-in rounded background.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(resId);
        }
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        this.listener = listener;
    }

    private TagView createTagView(final TagItem item) {
        final TagView view = new TagView(getContext());
        float density = getResources().getDisplayMetrics().density;
        view.setText(item.getTitle());
        view.setTextSize(14);
        // Checked text is white, all other text grey; the empty state set matches everything, so
        // it has to come last.
        view.setTextColor(new ColorStateList(new int[][]{CHECKED, new int[0]},
                new int[]{0xFFFFFFFF, 0xFF666666}));
        if (tagBackgroundRes != 0) {
            view.setBackgroundResource(tagBackgroundRes);
        } else {
            view.setBackgroundDrawable(defaultBackground(density));
        }
        view.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        view.setChecked(item.isChecked());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canCheck) {
                    // Toggles from the item's flag, not the view's.
                    boolean checked = !item.isChecked();
                    // In single mode, checking a different tag first unchecks the previous one,
                    // both its item and its view.
                    if (checked && singleOneChecked && mTag != null && mTag != item) {
                        mTag.setChecked(false);
                        TagView previous = findTagView(mTag);
                        if (previous != null) {
                            previous.setChecked(false);
                        }
                    }
                    item.setChecked(checked);
                    view.setChecked(checked);
                    // mTag follows the last checked tag and is cleared when that tag is unchecked.
                    // For example, checking A and then B unchecks A and leaves mTag at B;
                    // unchecking B sets mTag to null.
                    if (checked) {
                        mTag = item;
                    } else if (mTag == item) {
                        mTag = null;
                    }
                }
                // Called on every click, even when canCheck is false and nothing changed.
                if (listener != null) {
                    listener.onTagCheckedChanged(view, item);
                }
            }
        });
        return view;
    }

    private TagView findTagView(TagItem item) {
        int index = tags.indexOf(item);
        // Null when the item is not in tags (indexOf compares with equals) or has no view at that
        // index.
        return index >= 0 && index < getChildCount() ? (TagView) getChildAt(index) : null;
    }

    private static StateListDrawable defaultBackground(float density) {
        StateListDrawable drawable = new StateListDrawable();
        // The checked state is tried first, and the empty set catches every other state.
        drawable.addState(CHECKED, rounded(0xFFFF5C8A, density));
        drawable.addState(new int[0], rounded(0xFFEEEEEE, density));
        return drawable;
    }

    private static GradientDrawable rounded(int color, float density) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(14 * density);
        return shape;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // With no width limit, every tag fits on the first row.
        int maxRight = unbounded ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag gets its natural size, so a tag wider than the row is not shrunk.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only if the tag is not first in its row, so an over-wide tag takes a row of
            // its own. For example, with width 300, no padding and spacing 16, tags 120, 120 and
            // 100 end at 120 and 256, and the third would end at 372, so it starts row two.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Taken before the trailing spacing is added, so the width ends at the last tag's
            // edge.
            widest = Math.max(widest, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // When bounded, the full offered width is used rather than the widest row.
        int width = unbounded ? widest + getPaddingRight() : widthSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats onMeasure's wrap rule on the final width, so tags land in the rows that were
        // measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
