/*
 * Replaces one flag's watch list: it clears what the loader read, adds one ZixuanItem per
 * "EXCODE|CODE" entry in the order given, then saves before closing. An entry without "|" fails
 * with ArrayIndexOutOfBoundsException at index 1.
 */
package com.zenmeno.finance.testing;

import com.zenmeno.finance.a1004.bean.ZixuanItem;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;

import org.robolectric.RuntimeEnvironment;

/** Test data for the watch lists (CustomSelectionLoader). */
public final class WatchLists {
    private WatchLists() {
    }

    /** Stores the flag's watch list as exactly these entries ("EXCODE|CODE", each named by its entry), in this order. */
    public static void store(String flag, String... entries) {
        CustomSelectionLoader loader = new CustomSelectionLoader(RuntimeEnvironment.getApplication(), flag);
        loader.getItems().clear();
        for (String entry : entries) {
            ZixuanItem item = new ZixuanItem();
            // The pipe is escaped because split takes a regular expression.
            item.setCateName(entry.split("\\|")[0]);
            item.setId(entry.split("\\|")[1]);
            item.setName(entry);
            item.setPosition(99);
            loader.addItem(item);
        }
        loader.save();
        loader.close();
    }
}
