/*
 * Ordered list of SwipeMenuItem; getWidth sums their widths, which SwipeMenuListView uses as the
 * distance a row slides.
 */
package com.zenmeno.finance.a0000.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when it is swiped to the left, in order from left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /**
     * Returns the live list, not a copy, so changes show in later getWidth calls.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /** Sum of the buttons' widths in px. */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
