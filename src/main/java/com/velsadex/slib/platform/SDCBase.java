package com.velsadex.slib.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.db.SDbQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.velsadex.slib.db.SDbQuery.quote;

/**
 * The base of an app's data controller: it opens the app's database and runs its jobs one at a
 * time on one background thread, posting each result back to the main thread.
 */
public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /** Query result codes: 0 is success. */
    private static final int CODE_OK = 0;
    private static final int CODE_NO_DB = 1;
    private static final int CODE_FAILED = 2;

    public static class DbInfo {
        final String dbName;
        final int version;
        final TableEntry[] tables;
        final IndexEntry[] indexes;
        final TableEntry[][] upgradeTables;
        final IndexEntry[][] upgradeIndexes;

        /**
         * Upgrade group i takes the database from version i + 1 to i + 2: its table entries are
         * columns added to existing tables, its index entries new indexes.
         */
        public DbInfo(String dbName, int version, TableEntry[] tables, IndexEntry[] indexes,
                      TableEntry[][] upgradeTables, IndexEntry[][] upgradeIndexes) {
            this.dbName = dbName;
            this.version = version;
            this.tables = tables;
            this.indexes = indexes;
            this.upgradeTables = upgradeTables;
            this.upgradeIndexes = upgradeIndexes;
        }
    }

    /** A table and its column definitions (or, in an upgrade group, one column to add). */
    public static class TableEntry {
        final String table;
        final String columnsSql;

        public TableEntry(String table, String columnsSql) {
            this.table = table;
            this.columnsSql = columnsSql;
        }
    }

    public static class IndexEntry {
        final String name;
        final String table;
        final String column;

        public IndexEntry(String name, String table, String column) {
            this.name = name;
            this.table = table;
            this.column = column;
        }
    }

    public interface ActionCallback {
        void onDone();
    }

    public interface GetWithYouDaysCallback {
        void onDone(int days);
    }

    /** A job on the open database; its result goes to the QueryCallback. */
    public interface QueryJob {
        Object run(SDbQuery db);
    }

    /** On the main thread: code 0 and the job's result, or a non-zero code and the error. */
    public interface QueryCallback {
        void onDone(int code, Object result);
    }

    public interface PrepareDataCallback {
        /** result is a query code, 0 on success; error says what went wrong, or is null. */
        void onDone(int result, String error);
    }

    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final SHandler mHandler = new SHandler();
    /** Set and read on the queue's thread only. */
    private SDbQuery mDb;

    protected abstract DbInfo getDbInfo();

    protected abstract String[] TABLE_NAMES();

    protected abstract int DB_VER_NUM();

    /** Brings old rows to the current form; runs in the queue when getPrepareDataCount > 0. */
    protected abstract void doPrepareData(SDbQuery db);

    protected abstract int getPrepareDataCount(SDbQuery db);

    protected abstract String colNameOfTimestamps(String table);

    protected abstract String getTblJson(String table, HashMap<String, String> row, Gson gson);

    protected abstract HashMap<String, String> getTblItem(String table, String json, Gson gson);

    /** Opens (creating or upgrading) the database in the queue, ahead of every later job. */
    protected void initDb(Context context) {
        final DbInfo info = getDbInfo();
        final SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(),
                info.dbName, null, info.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (TableEntry t : info.tables) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(t.table) + " (" + t.columnsSql + ")");
                }
                createIndexes(db, info.indexes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (int g = oldVersion - 1; g < newVersion - 1; g++) {
                    if (g < info.upgradeTables.length) {
                        for (TableEntry t : info.upgradeTables[g]) {
                            try {
                                db.execSQL("ALTER TABLE " + quote(t.table) + " ADD COLUMN " + t.columnsSql);
                            } catch (SQLException e) {
                                if (!String.valueOf(e.getMessage()).contains("duplicate column")) throw e;
                            }
                        }
                    }
                    if (g < info.upgradeIndexes.length) createIndexes(db, info.upgradeIndexes[g]);
                }
            }
        };
        mQueue.execute(() -> {
            try {
                mDb = new SDbQuery(helper.getWritableDatabase());
            } catch (Exception e) {
                Log.e(TAG, "initDb " + info.dbName, e);
            }
        });
    }

    private static void createIndexes(SQLiteDatabase db, IndexEntry[] indexes) {
        for (IndexEntry i : indexes) {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + quote(i.name) + " ON " + quote(i.table)
                    + " (" + quote(i.column) + ")");
        }
    }

    /** Runs the job in the queue and posts (code, result) to the main thread. */
    protected void query(QueryJob job, QueryCallback done) {
        mQueue.execute(() -> {
            int code = CODE_OK;
            Object result = null;
            if (mDb == null) {
                code = CODE_NO_DB;
            } else {
                try {
                    result = job.run(mDb);
                } catch (Exception e) {
                    Log.e(TAG, "query", e);
                    code = CODE_FAILED;
                    result = e;
                }
            }
            final int c = code;
            final Object r = result;
            if (done != null) mHandler.post(() -> done.onDone(c, r));
        });
    }

    /** Prepares old data when there is any, then calls back on the main thread. */
    public void prepareData(Context context, PrepareDataCallback callback) {
        query(db -> {
            if (getPrepareDataCount(db) > 0) doPrepareData(db);
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone(code, code == CODE_OK ? null : code == CODE_NO_DB ? "no database" : "" + result);
            }
        });
    }

    /** Fills each NULL toCols[i] from fromCols[i]. */
    protected void fixEpochData(SDbQuery db, String table, List<String> fromCols, List<String> toCols) {
        for (int i = 0; i < toCols.size() && i < fromCols.size(); i++) {
            String to = quote(toCols.get(i));
            db.getDatabase().execSQL("UPDATE " + quote(table) + " SET " + to + " = "
                    + quote(fromCols.get(i)) + " WHERE " + to + " IS NULL");
        }
    }

    /** Rows where any of the columns is NULL. */
    protected int getFixEpochDataCount(SDbQuery db, String table, List<String> cols) {
        StringBuilder sel = new StringBuilder();
        for (String c : cols) {
            if (sel.length() > 0) sel.append(" OR ");
            sel.append(quote(c)).append(" IS NULL");
        }
        return (int) DatabaseUtils.queryNumEntries(db.getDatabase(), quote(table), sel.toString());
    }

    /** Turns each images column that is no JSON array of strings into one. */
    protected void fixImagesData(SDbQuery db, String table, String col) {
        SQLiteDatabase database = db.getDatabase();
        List<String[]> fixes = new ArrayList<>();
        try (Cursor c = database.rawQuery("SELECT rowid, " + quote(col) + " FROM " + quote(table), null)) {
            while (c.moveToNext()) {
                String fixed = fixedImages(c.getString(1));
                if (fixed != null) fixes.add(new String[]{fixed, c.getString(0)});
            }
        }
        for (String[] f : fixes) {
            database.execSQL("UPDATE " + quote(table) + " SET " + quote(col) + " = ? WHERE rowid = ?", f);
        }
    }

    protected int getFixImagesDataCount(SDbQuery db, String table, String col) {
        int n = 0;
        try (Cursor c = db.getDatabase().rawQuery("SELECT " + quote(col) + " FROM " + quote(table), null)) {
            while (c.moveToNext()) {
                if (fixedImages(c.getString(0)) != null) n++;
            }
        }
        return n;
    }

    /**
     * Null when the text is a JSON array of strings already; otherwise that array: a JSON array's
     * values as text, or else the comma-separated paths.
     */
    private static String fixedImages(String text) {
        List<String> paths = new ArrayList<>();
        String t = text == null ? "" : text.trim();
        JsonArray array = null;
        if (t.startsWith("[")) {
            try {
                array = JsonParser.parseString(t).getAsJsonArray();
            } catch (Exception e) {
                log("fixedImages " + e);
            }
        }
        if (array != null) {
            boolean allText = true;
            for (JsonElement e : array) {
                boolean isText = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
                allText &= isText;
                if (e.isJsonPrimitive()) paths.add(e.getAsString());
            }
            if (allText && text.equals(t)) return null;
        } else {
            for (String p : t.split(",")) {
                if (!p.trim().isEmpty()) paths.add(p.trim());
            }
        }
        return new Gson().toJson(paths);
    }

    protected String mapGet(HashMap<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }

    protected int mapGetInt(HashMap<String, String> map, String key) {
        return mapGetInt(map, key, 0);
    }

    protected int mapGetInt(HashMap<String, String> map, String key, int def) {
        try {
            return Integer.parseInt(mapGet(map, key));
        } catch (Exception e) {
            return def;
        }
    }

    /** The epoch in the column, or STimestamp.NULL() when missing or not a number. */
    protected long mapGetTime(HashMap<String, String> map, String key) {
        try {
            return Long.parseLong(mapGet(map, key));
        } catch (Exception e) {
            return STimestamp.NULL();
        }
    }

    /**
     * Days since the oldest diary (by its "time", deleted ones left out): a first diary written
     * today gives 0, as do no diaries.
     */
    protected void getWithYouDays(String table, GetWithYouDaysCallback callback) {
        query(db -> {
            String first = db.table(table)
                    .where("time", ">=", "0")
                    .parenthesisOpen()
                    .where("flag", "!=", "-")
                    .where("flag", "!=", "!")
                    .orWhere("flag", "IS", null)
                    .parenthesisClose()
                    .orderBy("time", "asc")
                    .value("time");
            if (first == null) return 0;
            return STimestamp.getDepoch() - STimestamp.getDepoch(Long.parseLong(first));
        }, (code, result) -> {
            if (callback != null) callback.onDone(code == CODE_OK ? (Integer) result : 0);
        });
    }
}
