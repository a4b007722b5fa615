/*
 * Called by SwipeMenuListView on each row bind, to add items to a fresh menu.
 */
package com.zenmeno.finance.a0000.widget.swipemenu;

/**
 * Fills the swipe menu of a list row.
 */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
