/*
 * Adds nothing to RecyclerView but the context-and-attributes constructor that layout inflation
 * calls.
 */
package com.zenmeno.finance.m2007.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The RecyclerView that list layouts name (the announcements list). */
public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
