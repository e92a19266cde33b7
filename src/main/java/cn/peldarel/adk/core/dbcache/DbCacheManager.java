/*
 * Keeps string values in a SQLite table keyed by k, each with an absolute expiry time in
 * milliseconds. put replaces any row with the same key. get returns the value only while the
 * stored expiry is still in the future; expired rows stay in the table but are not returned.
 * getInstance is synchronized, so a single Store and database file back all callers.
 */
package cn.peldarel.adk.core.dbcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.peldarel.baobao.config.AppConfig;

/**
 * A key-value store on SQLite whose entries live for a given time.
 */
public class DbCacheManager {
    private static DbCacheManager instance;
    private final Store store = new Store();

    public static synchronized DbCacheManager getInstance() {
        if (instance == null) {
            instance = new DbCacheManager();
        }
        return instance;
    }

    public Store getStore() {
        return store;
    }

    public static class Store extends SQLiteOpenHelper {

        Store() {
            super(AppConfig.getContext(), "dbcache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE cache (k TEXT PRIMARY KEY, v TEXT, expire INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Keeps the value for ttl milliseconds from now. */
        public void put(String key, String value, long ttl) {
            ContentValues values = new ContentValues();
            values.put("k", key);
            values.put("v", value);
            // The expiry is absolute. A ttl of 60000 put at time T gives expire T+60000, and a get
            // at T+60000 or later returns null because the query needs expire > now.
            values.put("expire", System.currentTimeMillis() + ttl);
            getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The value, or null when absent or expired. */
        public Object get(String key) {
            try (Cursor c = getReadableDatabase().query("cache", new String[]{"v"}, "k = ? AND expire > ?",
                    new String[]{key, String.valueOf(System.currentTimeMillis())}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }
}
