/*
 * Contract for tracking the SwipeLayout views of a list and which positions are open, with a Mode
 * setting and calls to open or close items by position.
 */
package com.daimajia.swipe.manager;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes.Mode;

import java.util.List;

public interface SwipeItemManager {


    void addLayout(SwipeLayout layout);


    void removeLayout(SwipeLayout layout);

    void closeAllItems();

    void openItem(int position);

    void closeItem(int position);

    void setMode(Mode mode);

    Mode getMode();

    boolean isOpen(int position);

    List<SwipeLayout> getSwipeLayouts();

    List<Integer>  getOpenPositions();



}
