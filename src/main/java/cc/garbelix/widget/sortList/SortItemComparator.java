/*
 * Orders SortItems by catalog: "@" sorts before every other catalog, "#" after every other, and
 * the rest by String.compareTo, so "@" < "A" < "B" < "#".
 */
package cc.garbelix.widget.sortList;

import java.util.Comparator;

/**
 * 此类比较当前Item是否比指定Item在前面
 */
public class SortItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((SortItem) o1, (SortItem) o2);
    }

    public int compareItems(SortItem sortItem1, SortItem sortItem2) {
        // Equal catalogs return 0 before the special checks, so two "@" or two "#" items tie; a
        // null catalog throws.
        if (sortItem1.getCatalog().equals(sortItem2.getCatalog())) {
            return 0;
        } else if (sortItem1.getCatalog().equals("@")
                || sortItem2.getCatalog().equals("#")) {
            return -1;
        } else if (sortItem1.getCatalog().equals("#")
                || sortItem2.getCatalog().equals("@")) {
            return 1;
        } else {
            return sortItem1.getCatalog().compareTo(sortItem2.getCatalog());
        }
    }

}
