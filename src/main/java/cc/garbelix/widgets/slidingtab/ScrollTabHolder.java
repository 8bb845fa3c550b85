package cc.garbelix.widgets.slidingtab;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Links the pages of a tabbed profile with the header above them. The host is told when a page
 * scrolls (the onScroll methods, with the page's position last); each page is told, through
 * adjustScroll, where to scroll so it lines up with the header.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight, int headerHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    void onScroll(ScrollView scrollView, int x, int y, int oldX, int oldY, int pagePosition);

    void onScroll(RecyclerView recyclerView, int dx, int dy);
}
