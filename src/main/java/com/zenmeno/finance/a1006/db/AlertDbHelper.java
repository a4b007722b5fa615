/*
 * A SQLiteOpenHelper that creates one table on first use and keeps the open database in a field,
 * so every query method depends on open() having run. Rows go in and out through two private
 * mappers, values and read, which keep the column names and the 1/0 encoding of the three on/off
 * states in one place. code is the primary key, so a code that already has a row must be rewritten
 * through updateAlert; hasAlert tells the two cases apart. AlertPriceS reads all rows through
 * getAlerts.
 */
package com.zenmeno.finance.a1006.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmeno.finance.a1006.data.AlertPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * The price alerts set on this device, one row per instrument code, with the fields of AlertPrice (key is the
 * exchange code). Call open() before the other methods and close() after them; close() may also run when the
 * store is not open.
 */
public class AlertDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "alert_price";
    /**
     * Set only by open(); it is null before that, so any query method called first throws
     * NullPointerException.
     */
    private SQLiteDatabase db;

    public AlertDbHelper(Context context) {
        super(context, "alertprice.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Thresholds stay TEXT, as AlertPrice holds them; each _state column stores 1 for on and 0
        // for off.
        db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, key TEXT, name TEXT, df TEXT, lastclose TEXT, "
                + "alertabove TEXT, alertabove_state INTEGER, alertbelow TEXT, alertbelow_state INTEGER, "
                + "alertchange100 TEXT, alertchange100_state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public boolean hasAlert(String code) {
        Cursor c = db.query(TABLE, new String[]{"code"}, "code = ?", new String[]{code}, null, null, null);
        try {
            // moveToFirst is true exactly when a row matched; since code is the primary key, that
            // is zero or one row.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void insertAlert(AlertPrice price) {
        // SQLiteDatabase.insert reports a primary-key conflict by returning -1 instead of
        // throwing, and that result is dropped, so inserting a code that already exists changes
        // nothing.
        db.insert(TABLE, null, values(price));
    }

    public void updateAlert(String code, AlertPrice price) {
        // Matches on the code argument, not on price's code, while values rewrites every column
        // including code; passing a price with a different code therefore moves the row to that
        // code.
        db.update(TABLE, values(price), "code = ?", new String[]{code});
    }

    public void deleteAlert(String key, String code) {
        // Both key and code must match; a pair that matches no row deletes nothing.
        db.delete(TABLE, "key = ? AND code = ?", new String[]{key, code});
    }

    public void clear() {
        // A null where clause deletes every row.
        db.delete(TABLE, null, null);
    }

    /** The alert of one code; an AlertPrice whose code is null when there is none. */
    public AlertPrice getAlert(String code) {
        Cursor c = db.query(TABLE, null, "code = ?", new String[]{code}, null, null, null);
        try {
            // The cursor is closed in finally, even when read throws on a missing column.
            return c.moveToFirst() ? read(c) : new AlertPrice();
        } finally {
            c.close();
        }
    }

    /** Every stored alert. */
    public List<AlertPrice> getAlerts() {
        List<AlertPrice> list = new ArrayList<AlertPrice>();
        Cursor c = db.query(TABLE, null, null, null, null, null, null);
        try {
            // moveToNext starts before the first row, so the loop visits every row; an empty table
            // gives an empty list, never null.
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues values(AlertPrice p) {
        ContentValues v = new ContentValues();
        v.put("code", p.getCode());
        v.put("key", p.getKey());
        v.put("name", p.getName());
        v.put("df", p.getDf());
        v.put("lastclose", p.getLastclose());
        v.put("alertabove", p.getAlertabove());
        // Booleans are stored as 1 or 0 because SQLite has no boolean column type.
        v.put("alertabove_state", p.isAlertabove_state() ? 1 : 0);
        v.put("alertbelow", p.getAlertbelow());
        v.put("alertbelow_state", p.isAlertbelow_state() ? 1 : 0);
        v.put("alertchange100", p.getAlertchange100());
        v.put("alertchange100_state", p.isAlertchange100_state() ? 1 : 0);
        return v;
    }

    private static AlertPrice read(Cursor c) {
        AlertPrice p = new AlertPrice();
        p.setCode(c.getString(c.getColumnIndexOrThrow("code")));
        p.setKey(c.getString(c.getColumnIndexOrThrow("key")));
        p.setName(c.getString(c.getColumnIndexOrThrow("name")));
        p.setDf(c.getString(c.getColumnIndexOrThrow("df")));
        p.setLastclose(c.getString(c.getColumnIndexOrThrow("lastclose")));
        p.setAlertabove(c.getString(c.getColumnIndexOrThrow("alertabove")));
        // Only exactly 1 reads as on; any other stored integer reads as off.
        p.setAlertabove_state(c.getInt(c.getColumnIndexOrThrow("alertabove_state")) == 1);
        p.setAlertbelow(c.getString(c.getColumnIndexOrThrow("alertbelow")));
        p.setAlertbelow_state(c.getInt(c.getColumnIndexOrThrow("alertbelow_state")) == 1);
        p.setAlertchange100(c.getString(c.getColumnIndexOrThrow("alertchange100")));
        p.setAlertchange100_state(c.getInt(c.getColumnIndexOrThrow("alertchange100_state")) == 1);
        return p;
    }
}
