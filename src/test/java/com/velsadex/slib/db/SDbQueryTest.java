/*
 * Runs SDbQuery's builder against a new in-memory SQLite table for each test. Every chain starts
 * from table("t"), rows go in as string maps, and rows come back as string maps. One test stores
 * quote characters and SQL text as values and matches them as plain data. The others cover a
 * grouped condition with IS NULL, ordering with offset and limit, and count, sum and value.
 */
package com.velsadex.slib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDbQueryTest {
    private SQLiteDatabase mSql;
    private SDbQuery mDb;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, which is discarded when tearDown closes it.
        mSql = SQLiteDatabase.create(null);
        // like is used as an ordinary column name here, and the test filters on it later.
        mSql.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, content text,"
                + " like int(11) NOT NULL DEFAULT 0, time BIGINT NULL, flag varchar(3) NULL)");
        mDb = new SDbQuery(mSql);
    }

    @After
    public void tearDown() {
        mSql.close();
    }

    private String add(String content, int like, long time, String flag) {
        HashMap<String, String> row = new HashMap<>();
        row.put("content", content);
        // Every value goes in as a string; SQLite converts it by the column's type affinity.
        row.put("like", "" + like);
        row.put("time", "" + time);
        row.put("flag", flag);
        return mDb.table("t").insert(row);
    }

    @Test
    public void valuesAreBoundAndInsertGivesId() {
        String evil = "it's\"; DROP TABLE t; --";
        // AUTOINCREMENT ids start at 1, and insert returns the new id as a string.
        assertEquals("1", add(evil, 1, 100, "+"));
        assertEquals("2", add("%' OR 1=1 --", 2, 200, "+"));
        assertEquals(evil, mDb.table("t").where("id", "=", "1").first().get("content"));
        // The quoted OR text is compared as a literal value, so it matches no row.
        assertEquals(0, mDb.table("t").where("content", "=", "x' OR '1'='1").count("id"));
        assertEquals(1, mDb.table("t").where("content", "like", "%DROP%").count("id"));

        HashMap<String, String> change = new HashMap<>();
        change.put("like", "7");
        change.put("content", "a'b");
        // update returns the number of rows changed.
        assertEquals(1, mDb.table("t").where("id", "=", "2").update(change));
        HashMap<String, String> row = mDb.table("t").where("like", ">=", "7").first();
        assertEquals("2", row.get("id"));
        assertEquals("a'b", row.get("content"));
        assertNull(mDb.table("t").where("id", "=", "9").first());
    }

    @Test
    public void flagGroupWithIsNull() {
        add("a", 0, 1, "+");
        add("b", 0, 2, "-");
        add("c", 0, 3, "!");
        add("d", 0, 4, null);
        add("e", 0, 5, "*");
        // Reads as time >= 2 AND (flag != '-' AND flag != '!' OR flag IS NULL). Tracing the rows:
        // a fails on time, b and c fail on their flags, d passes only through IS NULL (because !=
        // against NULL is never true), and e passes. That leaves d and e.
        List<HashMap<String, String>> rows = mDb.table("t")
                .where("time", ">=", "2")
                .parenthesisOpen()
                .where("flag", "!=", "-")
                .where("flag", "!=", "!")
                .orWhere("flag", "IS", null)
                .parenthesisClose()
                .orderBy("time", "asc")
                .get(Arrays.asList("content", "flag"));
        assertEquals(2, rows.size());
        assertEquals("d", rows.get(0).get("content"));
        assertNull(rows.get(0).get("flag"));
        assertEquals("e", rows.get(1).get("content"));
        // get with a column list returns only those columns, so each row map has 2 entries.
        assertEquals(2, rows.get(0).size());
    }

    @Test
    public void orderOffsetLimitAndAggregates() {
        for (int i = 1; i <= 5; i++) add("r" + i, i, i * 10, "+");

        // Times in descending order are 50, 40, 30, 20, 10. Offset 1 skips r5, and limit 2 keeps
        // r4 and r3.
        List<HashMap<String, String>> page = mDb.table("t").orderBy("time", "desc")
                .offset(1).limit(2).get();
        assertEquals(2, page.size());
        assertEquals("r4", page.get(0).get("content"));
        assertEquals("r3", page.get(1).get("content"));
        // An offset with no limit returns everything after it: 5 rows minus 2 skipped leaves 3.
        assertEquals(3, mDb.table("t").orderBy("time", "desc").offset(2).get().size());
        assertEquals(5, mDb.table("t").offset(0).get().size());

        assertEquals(5, mDb.table("t").count("id"));
        // Likes 1 through 5 sum to 15. Only r4 and r5 have time > 30, giving 4 + 5 = 9. No
        // matching rows gives 0.
        assertEquals(15, mDb.table("t").sum("like"));
        assertEquals(9, mDb.table("t").where("time", ">", "30").sum("like"));
        assertEquals(0, mDb.table("t").where("time", ">", "99").sum("like"));
        // value returns the named column of the first row in the chosen order: 50 for descending,
        // 10 for ascending, and null when no row matches.
        assertEquals("50", mDb.table("t").orderBy("time", "desc").value("time"));
        assertEquals("10", mDb.table("t").orderBy("time", "asc").value("time"));
        assertNull(mDb.table("t").where("time", ">", "99").value("time"));
    }
}
