/*
 * Stores and lists kept articles in one SQLite table, split by a store key so each column keeps
 * its own set. Every query and delete filters on store_key. addKeepedNews deletes any row with the
 * same article id before inserting, so keeping an article again moves it to the top of the
 * rowid-descending lists. getKeepedNewsIds serves membership checks, and getFavoriteNews rebuilds
 * list items from the saved columns.
 */
package com.zenmeno.finance.m1010.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.m1010.data.NewsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The kept (favourite) articles of one store key: an oid ("1", "101", ...) or
 * "news_column_magzine". Rows live in a SQLite table, newest (last inserted) first; an article is kept once.
 */
public class NewsDataSource {

    private static final String TABLE = "kept_news";
    private final DbHelper helper;
    private final String storeKey;

    public NewsDataSource(Context context, String storeKey) {
        // The application context keeps the helper from holding on to an activity that may be
        // destroyed.
        this.helper = new DbHelper(context.getApplicationContext());
        // String.valueOf turns a null key into the text "null", so the selection argument is never
        // null.
        this.storeKey = String.valueOf(storeKey);
    }

    public ArrayList<String> getKeepedNewsIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // Newest first by rowid, e.g. keeping A, then B, then A again yields [A, B].
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"news_id"}, "store_key=?",
                new String[]{storeKey}, null, null, "rowid DESC");
        while (c.moveToNext()) ids.add(c.getString(0));
        // The cursor is closed once read; the database itself stays open in the helper.
        c.close();
        return ids;
    }

    public void addKeepedNews(NewsModel news) {
        // Deleting first keeps one row per article and key, and the fresh insert gets the newest
        // rowid.
        deleteKeepedNews(news.getNews_id());
        ContentValues v = new ContentValues();
        v.put("store_key", storeKey);
        v.put("news_id", news.getNews_id());
        v.put("title", news.getNews_title());
        v.put("time", news.getNews_time());
        v.put("image", news.getNews_image());
        v.put("news_column", news.getNews_column());
        v.put("oid", news.getOid());
        v.put("pid", news.getPid());
        helper.getWritableDatabase().insert(TABLE, null, v);
    }

    public void deleteKeepedNews(String newsId) {
        helper.getWritableDatabase().delete(TABLE, "store_key=? AND news_id=?",
                new String[]{storeKey, String.valueOf(newsId)});
    }

    /** The kept articles in the shape of a news list's items. */
    public List<NewsResponse.News> getFavoriteNews() {
        List<NewsResponse.News> list = new ArrayList<NewsResponse.News>();
        Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[]{"news_id", "title", "time", "image", "news_column", "oid", "pid"},
                "store_key=?", new String[]{storeKey}, null, null, "rowid DESC");
        while (c.moveToNext()) {
            NewsResponse.News n = new NewsResponse.News();
            n.setNewsID(c.getString(0));
            n.setNewsTitle(c.getString(1));
            n.setNewsTime(c.getString(2));
            // The saved image goes into the list item's first-column image slot.
            n.setFirstColImage(c.getString(3));
            n.setNewsColumn(c.getString(4));
            n.setOid(c.getString(5));
            n.setPid(c.getString(6));
            list.add(n);
        }
        c.close();
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not exist yet.
            super(context, "m1010_news.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (store_key TEXT, news_id TEXT, title TEXT, time TEXT,"
                    + " image TEXT, news_column TEXT, oid TEXT, pid TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
