// Stand-in for the SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

/** One entry of a row menu, shown by its title. */
public class SwipeMenuItem {

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
