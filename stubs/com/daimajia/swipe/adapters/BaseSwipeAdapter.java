// Stand-in for AndroidSwipeLayout (daimajia; not served by Maven): a BaseAdapter whose rows hold a SwipeLayout.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    /** The id of the row's SwipeLayout. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Makes a new row. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Binds a row, new or reused. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = generateView(position, parent);
        } else {
            // A reused row starts closed.
            View swipe = convertView.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) {
                ((SwipeLayout) swipe).close(false, false);
            }
        }
        fillValues(position, convertView);
        return convertView;
    }
}
