/*
 * Lays out a list of label strings as grid cells from item_todo_grid and marks the selected ones.
 * Selection is held as positions in selectedIds, which callers read or replace through the getter
 * and setter. getView checks it on every bind, so a cell turns orange with white text when its
 * position is listed and white with dark grey text otherwise.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.R;

import java.util.ArrayList;
import java.util.List;

public class TodoGridAdapter extends BaseAdapter {

    private Context context;

    private List<String> labels;

    protected LayoutInflater inflater;

    /**
     * Holds positions, not label values; a duplicate entry changes nothing, since only presence is
     * checked.
     */
    private List<Integer> selectedIds;

    public TodoGridAdapter(Context context, List<String> labels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.labels = labels;
        selectedIds = new ArrayList<Integer>();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodoHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_todo_grid, null);
            holder = new TodoHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_todo);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_todo);
            convertView.setTag(holder);
        } else {
            holder = (TodoHolder) convertView.getTag();
        }

        holder.label.setText(labels.get(position));

        // Both branches set the background and the text color, so a recycled cell never keeps the
        // previous position's look.
        if (selectedIds.contains(new Integer(position))) {
            holder.container.setBackgroundResource(R.drawable.shape_common_bg_orange_round);
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.container.setBackgroundResource(R.drawable.shape_common_bg_white_round);
            holder.label.setTextColor(Color.parseColor("#4d4d4d"));
        }

        return convertView;
    }

    private static class TodoHolder {

        public TextView label;
        public RelativeLayout container;
    }

    /**
     * Returns the live list, so a caller can add or remove positions and have them take effect on
     * the next bind.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the list reference; a null list would make getView throw on contains.
     */
    public void setSelectedIds(List<Integer> selectePositions) {
        this.selectedIds = selectePositions;
    }
}
