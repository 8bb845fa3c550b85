// Stand-in for AStickyHeader (dev.dworks; not served by Maven): wraps a grid's adapter and puts, at each section's
// first position, a header cell followed by (columns - 1) empty filler cells in the same layout, so each header
// starts a row (with 2 columns and one section at 0, base item i sits at position i + 2). The header does not stick.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Header and filler cells live in a position map that layoutCells rebuilds on every
 * notifyDataSetChanged, which also runs on each change the base adapter reports and once the grid
 * first has a column count. A base position is found by subtracting the number of cells before it.
 * After the base adapter reports a change while it is empty, or is invalidated, the count is zero
 * until it reports a non-empty change.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {
    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final Context context;
    private final BaseAdapter baseAdapter;
    private final int sectionLayoutRes;
    private final int headerTextId;
    private GridView gridView;
    private Section[] sections = new Section[0];
    /** Position in this adapter → the title of the header there, or null for a filler. */
    private final TreeMap<Integer, CharSequence> cells = new TreeMap<>();
    private boolean valid = true;
    private int columns = 1;

    public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionLayoutRes,
            int headerLayoutId, int headerTextId) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.sectionLayoutRes = sectionLayoutRes;
        this.headerTextId = headerTextId;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                valid = !SimpleSectionedGridAdapter.this.baseAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                valid = false;
                notifyDataSetInvalidated();
            }
        });
    }

    public void setGridView(final GridView gridView) {
        this.gridView = gridView;
        if (gridView.getNumColumns() <= 0) {
            // The grid knows its column count only once it has been measured: lay the cells out again then.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (gridView.getNumColumns() > 0) {
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (gridView.getNumColumns() != columns) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    public void setSections(Section... sections) {
        this.sections = sections.clone();
        Arrays.sort(this.sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        layoutCells();
        notifyDataSetChanged();
    }

    /** Before a section: fillers that end the previous row, then its header and the header's fillers. */
    private void layoutCells() {
        cells.clear();
        columns = gridView == null ? 1 : Math.max(1, gridView.getNumColumns());
        int offset = 0;
        for (Section section : sections) {
            int index = section.firstPosition + offset;
            int gap = (columns - index % columns) % columns;
            for (int i = 0; i < gap; i++) {
                cells.put(index++, null);
            }
            cells.put(index++, section.title == null ? "" : section.title);
            for (int i = 1; i < columns; i++) {
                cells.put(index++, null);
            }
            offset += gap + columns;
        }
    }

    private boolean isSectionCell(int position) {
        return cells.containsKey(position);
    }

    private int basePosition(int position) {
        return position - cells.headMap(position).size();
    }

    @Override
    public void notifyDataSetChanged() {
        layoutCells();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return valid ? baseAdapter.getCount() + cells.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return isSectionCell(position) ? cells.get(position) : baseAdapter.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionCell(position) ? Integer.MAX_VALUE - position : baseAdapter.getItemId(basePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionCell(position) ? getViewTypeCount() - 1 : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionCell(position) && baseAdapter.isEnabled(basePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isSectionCell(position)) {
            return baseAdapter.getView(basePosition(position), convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(sectionLayoutRes, parent, false);
        }
        CharSequence title = cells.get(position);
        TextView text = (TextView) convertView.findViewById(headerTextId);
        if (text != null) {
            text.setText(title == null ? "" : title);
        }
        return convertView;
    }
}
