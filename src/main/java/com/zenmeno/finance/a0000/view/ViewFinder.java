/*
 * Caches child-view lookups per row: a SparseArray kept as a tag on the row maps each id to its
 * view and is filled on first lookup.
 */
package com.zenmeno.finance.a0000.view;

import android.util.SparseArray;
import android.view.View;

import com.zenmeno.finance.R;

/**
 * View-holder lookup for list rows: each child found under a row is kept in the row's tag
 * R.id.view_finder_cache, so a recycled row is searched once per id.
 */
public class ViewFinder {

    /** The child with this id, or null when the row has none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View row, int id) {
        SparseArray<View> cache = (SparseArray<View>) row.getTag(R.id.view_finder_cache);
        if (cache == null) {
            cache = new SparseArray<View>();
            row.setTag(R.id.view_finder_cache, cache);
        }
        View child = cache.get(id);
        // Misses are not cached, so an id the row lacks is searched again on every call.
        if (child == null) {
            child = row.findViewById(id);
            if (child != null) {
                cache.put(id, child);
            }
        }
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException at the
        // caller's assignment.
        return (T) child;
    }
}
