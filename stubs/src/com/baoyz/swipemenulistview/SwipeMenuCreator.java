// Stand-in for the SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

/** Fills the menu of one row each time that row's menu opens. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
