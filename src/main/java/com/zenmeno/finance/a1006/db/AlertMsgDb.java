/*
 * Works like AlertDbHelper: open() stores a writable database in a field that insert and
 * getMessages use. Each insert adds a new row with an autoincrement _id and never replaces one.
 * getMessages sorts on that _id, so insertion order, not the time text, decides the listing order.
 */
package com.zenmeno.finance.a1006.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmeno.finance.a1006.data.AlertMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The fired price-alert messages (written by AlertPriceR, listed by MessageBoxA). Call open() before the other
 * methods and close() after them.
 */
public class AlertMsgDb extends SQLiteOpenHelper {
    private static final String TABLE = "alert_msg";
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase db;

    public AlertMsgDb(Context context) {
        super(context, "alertmsg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, msg TEXT, "
                + "time TEXT, alerttype TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void insert(AlertMsg msg) {
        ContentValues values = new ContentValues();
        values.put("title", msg.getTitle());
        values.put("msg", msg.getMsg());
        values.put("time", msg.getTime());
        values.put("alerttype", msg.getAlerttype());
        // _id is left out so SQLite assigns the next one; AUTOINCREMENT never reuses ids of
        // deleted rows, so the descending order stays true to insertion.
        db.insert(TABLE, null, values);
    }

    /** All messages, the newest first. */
    public List<AlertMsg> getMessages() {
        List<AlertMsg> list = new ArrayList<AlertMsg>();
        Cursor c = db.query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                AlertMsg msg = new AlertMsg();
                msg.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                msg.setMsg(c.getString(c.getColumnIndexOrThrow("msg")));
                msg.setTime(c.getString(c.getColumnIndexOrThrow("time")));
                msg.setAlerttype(c.getString(c.getColumnIndexOrThrow("alerttype")));
                list.add(msg);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
