/*
 * Keeps one flag's custom list in a single SQLite table that all flags share, with rows told apart
 * by the flag column. The constructor opens the database and loads that flag's rows, ordered by
 * position, into an in-memory list. addItem and edits through getItems change only that list until
 * save replaces the flag's rows in one transaction. getSelection and getUdpSelection build request
 * strings from the current list.
 */
package com.zenmeno.finance.a1004.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmeno.finance.a1004.bean.ZixuanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom list ("自选") of one list flag ("hq" or "flag_yb"), kept in SQLite in display
 * order. The list is read when the loader is made; addItem changes it in memory and save()
 * writes it back. close() releases the database.
 */
public class CustomSelectionLoader {

    private static final String DB_NAME = "custom_selection.db";
    private static final String TABLE = "selection";

    private final SQLiteDatabase db;
    private final String flag;
    private final List<ZixuanItem> items = new ArrayList<ZixuanItem>();

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table has no primary key or unique constraint; save keeps old rows from piling
            // up by deleting the flag's rows before inserting.
            db.execSQL("CREATE TABLE " + TABLE + " (flag TEXT NOT NULL, position INTEGER NOT NULL,"
                    + " excode TEXT NOT NULL, code TEXT NOT NULL, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }

    public CustomSelectionLoader(Context context, String flag) {
        this.flag = flag;
        // Uses the application context, so the open database keeps no activity alive; on first run
        // getWritableDatabase creates the table via onCreate.
        this.db = new Helper(context.getApplicationContext()).getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"excode", "code", "name", "position"},
                "flag = ?", new String[]{flag}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                ZixuanItem item = new ZixuanItem();
                item.setCateName(cursor.getString(0));
                item.setId(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setPosition(cursor.getInt(3));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    public int getCount() {
        return items.size();
    }

    /** Inserts the item at its position (past the end: appended). */
    public void addItem(ZixuanItem item) {
        // The position is clamped into [0, size]: with 3 items, position 7 appends at 3 and -2
        // inserts at 0. Duplicates are not checked, so the same code can be added twice.
        int position = Math.max(0, Math.min(item.getPosition(), items.size()));
        items.add(position, item);
    }

    /** Writes the list, in its current order, over the stored one. */
    public void save() {
        db.beginTransaction();
        try {
            // Delete and reinsert share one transaction: if an insert throws, endTransaction
            // without setTransactionSuccessful rolls back, and the old list stays stored.
            db.delete(TABLE, "flag = ?", new String[]{flag});
            for (int i = 0; i < items.size(); i++) {
                ZixuanItem item = items.get(i);
                // Positions are renumbered 0 to n-1 from the list order, so any gaps or clashes
                // left by addItem vanish on save.
                item.setPosition(i);
                ContentValues values = new ContentValues();
                values.put("flag", flag);
                values.put("position", i);
                values.put("excode", item.getCateName());
                values.put("code", item.getId());
                values.put("name", item.getName());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** "EXCODE|CODE" per item, joined by "," in display order; "" when the list is empty. */
    public String getSelection() {
        StringBuilder selection = new StringBuilder();
        for (ZixuanItem item : items) {
            if (selection.length() > 0) {
                selection.append(',');
            }
            // Example: items with excode A, code 1 and excode B, code 2 give "A|1,B|2".
            selection.append(item.getCateName()).append('|').append(item.getId());
        }
        return selection.toString();
    }

    /** The codes to subscribe to on the UDP push channel: "CODE|CODE|...", in display order. */
    public String getUdpSelection() {
        StringBuilder selection = new StringBuilder();
        for (ZixuanItem item : items) {
            if (selection.length() > 0) {
                selection.append('|');
            }
            // Example: codes 1 and 2 give "1|2"; the exchange codes are left out.
            selection.append(item.getId());
        }
        return selection.toString();
    }

    public void close() {
        db.close();
    }

    /** The list itself, in display order, for an editor to reorder or shorten before save(). */
    public List<ZixuanItem> getItems() {
        // This is the live list: removals or moves made here change what save writes and what the
        // selection strings return.
        return items;
    }
}
