package com.velsadex.slib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small query builder on an open SQLite database: identifiers are quoted and every value is
 * bound as a parameter. Values go in and come out as text; SQLite's column affinity turns them
 * into numbers where a column is numeric.
 */
public class SDbQuery {
    private final SQLiteDatabase mDb;

    public SDbQuery(SQLiteDatabase db) {
        mDb = db;
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }

    public Query table(String name) {
        return new Query(name);
    }

    /** Quotes an identifier: {@code like} becomes {@code "like"}. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * One statement on one table. where() joins with AND, orWhere() with OR; a null value gives
     * {@code col op NULL} (so "IS" gives IS NULL), any other value is bound.
     */
    public class Query {
        private final String mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        private final StringBuilder mOrder = new StringBuilder();
        private int mOffset = -1;
        private int mLimit = -1;

        private Query(String table) {
            mTable = table;
        }

        public Query where(String col, String op, String value) {
            return condition(" AND ", col, op, value);
        }

        public Query orWhere(String col, String op, String value) {
            return condition(" OR ", col, op, value);
        }

        public Query parenthesisOpen() {
            join(" AND ");
            mWhere.append('(');
            return this;
        }

        public Query parenthesisClose() {
            mWhere.append(')');
            return this;
        }

        public Query orderBy(String col, String dir) {
            if (mOrder.length() > 0) mOrder.append(", ");
            mOrder.append(quote(col)).append("desc".equalsIgnoreCase(dir) ? " DESC" : " ASC");
            return this;
        }

        public Query offset(int offset) {
            mOffset = offset;
            return this;
        }

        public Query limit(int limit) {
            mLimit = limit;
            return this;
        }

        public List<HashMap<String, String>> get() {
            return get(null);
        }

        public List<HashMap<String, String>> get(List<String> columns) {
            String cols = "*";
            if (columns != null && !columns.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String c : columns) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(quote(c));
                }
                cols = sb.toString();
            }
            List<String> args = new ArrayList<>(mArgs);
            StringBuilder sql = new StringBuilder(select(cols));
            if (mOrder.length() > 0) sql.append(" ORDER BY ").append(mOrder);
            if (mLimit >= 0 || mOffset >= 0) {
                // SQLite takes an OFFSET only after a LIMIT; -1 is no limit.
                sql.append(" LIMIT ?");
                args.add("" + (mLimit >= 0 ? mLimit : -1));
                if (mOffset >= 0) {
                    sql.append(" OFFSET ?");
                    args.add("" + mOffset);
                }
            }
            List<HashMap<String, String>> rows = new ArrayList<>();
            try (Cursor c = mDb.rawQuery(sql.toString(), args.toArray(new String[0]))) {
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }

        /** The first row, or null when there is none. */
        public HashMap<String, String> first() {
            mLimit = 1;
            List<HashMap<String, String>> rows = get();
            return rows.isEmpty() ? null : rows.get(0);
        }

        /** The first row's value of a column, or null when there is no row. */
        public String value(String col) {
            List<String> cols = new ArrayList<>();
            cols.add(col);
            mLimit = 1;
            List<HashMap<String, String>> rows = get(cols);
            return rows.isEmpty() ? null : rows.get(0).get(col);
        }

        /** Inserts a row and gives its id as text. */
        public String insert(HashMap<String, String> values) {
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (cols.length() > 0) {
                    cols.append(", ");
                    marks.append(", ");
                }
                cols.append(quote(e.getKey()));
                marks.append('?');
                args.add(e.getValue());
            }
            String sql = "INSERT INTO " + quote(mTable) + " (" + cols + ") VALUES (" + marks + ")";
            try (SQLiteStatement st = compile(sql, args)) {
                return "" + st.executeInsert();
            }
        }

        /** Updates the matching rows and gives their number. */
        public int update(HashMap<String, String> values) {
            StringBuilder set = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (set.length() > 0) set.append(", ");
                set.append(quote(e.getKey())).append(" = ?");
                args.add(e.getValue());
            }
            args.addAll(mArgs);
            String sql = "UPDATE " + quote(mTable) + " SET " + set + whereClause();
            try (SQLiteStatement st = compile(sql, args)) {
                return st.executeUpdateDelete();
            }
        }

        /** Number of matching rows whose column is not NULL. */
        public int count(String col) {
            return aggregate("COUNT", col);
        }

        /** Sum of the column over the matching rows, 0 when none. */
        public int sum(String col) {
            return aggregate("SUM", col);
        }

        private int aggregate(String fn, String col) {
            try (Cursor c = mDb.rawQuery(select(fn + "(" + quote(col) + ")"),
                    mArgs.toArray(new String[0]))) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        private String select(String cols) {
            return "SELECT " + cols + " FROM " + quote(mTable) + whereClause();
        }

        private String whereClause() {
            return mWhere.length() > 0 ? " WHERE " + mWhere : "";
        }

        private Query condition(String joiner, String col, String op, String value) {
            join(joiner);
            mWhere.append(quote(col)).append(' ').append(op);
            if (value == null) {
                mWhere.append(" NULL");
            } else {
                mWhere.append(" ?");
                mArgs.add(value);
            }
            return this;
        }

        /** No joiner at the start or right after an opening parenthesis. */
        private void join(String joiner) {
            int n = mWhere.length();
            if (n > 0 && mWhere.charAt(n - 1) != '(') mWhere.append(joiner);
        }

        private SQLiteStatement compile(String sql, List<String> args) {
            SQLiteStatement st = mDb.compileStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                if (args.get(i) == null) st.bindNull(i + 1);
                else st.bindString(i + 1, args.get(i));
            }
            return st;
        }
    }
}
