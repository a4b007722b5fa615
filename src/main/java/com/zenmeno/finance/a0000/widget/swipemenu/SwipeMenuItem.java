/*
 * Plain holder that a MenuCreator fills; SwipeMenuListView reads the icon, background and width
 * when it builds each button.
 */
package com.zenmeno.finance.a0000.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, icon and width in px.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    /**
     * A drawable resource id; 0 means no icon, and the button is then left without an image.
     */
    private int icon;
    /**
     * Unset means 0, which gives the button no width and adds nothing to the menu's width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
