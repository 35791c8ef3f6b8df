/*
 * Keeps diary entries in one SQLite table and serves them through a single lazily created instance
 * that builds on SDCBase. Most reads and all writes go through query(), which runs a lambda
 * against the database and hands its result, or a non-zero code on failure, to a second lambda
 * that calls the caller's callback. Entries are never removed: writes set a one-character flag,
 * and every read filters out rows flagged "-" or "!". After each add, edit or delete, the cached
 * total word count is recomputed and SStatusController is told the entry's day, so per-day lookups
 * stay current.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class DataController extends SDCBase {
    private static final String TAG = "DataController";
    private static final boolean DEBUG = false;

    private static final int NOTIFY_TIME_CLOCK = 1110;
    private static final int NOTIFY_TIME_BEFORE = 1260;

    private static DataController sInstance = null;

    private final SparseIntArray mCalCellRidList = new SparseIntArray();

    private static final String TBL_RECORDS = "records";

    /**
     * Table schema for the database: the records table, an index on flag, and one group of column
     * entries for time, cre_at and upd_at, the columns that doPrepareData fills from the int
     * columns created_at and updated_at. The group of extra index entries is empty.
     */
    private final DbInfo DB_INFO = new DbInfo("slf.qingqing",
            DB_VER_NUM(),
            new TableEntry[] {
                    new TableEntry(TBL_RECORDS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                    " usr_id int(11) NOT NULL DEFAULT 0," +
                                    " content text NOT NULL," +
                                    " length int(11) NOT NULL DEFAULT 0," +
                                    " like int(11) NOT NULL," +
                                    " mood int(8) NOT NULL," +
                                    " weather int(8) NOT NULL," +
                                    " address varchar(40) NOT NULL," +
                                    " images varchar(400) NOT NULL," +
                                    " bg int(8) NOT NULL," +
                                    " time BIGINT NULL," +
                                    " flag varchar(3) NULL DEFAULT ` `," + // +,*,-,!,?
                                    " cre_at BIGINT NULL,"+
                                    "upd_at BIGINT NULL,"+
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NOT NULL"
                    )
            },
            new IndexEntry[]{
                    new IndexEntry("idx_flag", TBL_RECORDS, "flag")
            },
            new TableEntry[][]{
                    {
                            new TableEntry(TBL_RECORDS, "time BIGINT NULL"),
                            new TableEntry(TBL_RECORDS, "cre_at BIGINT NULL"),
                            new TableEntry(TBL_RECORDS, "upd_at BIGINT NULL"),
                    }},
            new IndexEntry[][]{});

    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    @Override
    protected final String[] TABLE_NAMES() { return new String[] {
            TBL_RECORDS,
    };}

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so only
     * the first caller's context is ever used. If that first context is null, the constructor
     * returns early and the cached instance never initializes the database or the status
     * controller.
     */
    static DataController major(Context context) {
        if(sInstance == null) {
            sInstance = new DataController(context);
        }

        return sInstance;
    }

    private DataController(Context context) {
        log("new data controller");

        if(context == null)
            return;

        initDb(context);
        initStatusController();
    }

    @Override
    protected void doPrepareData(SDbQuery query) {
        // Pairs by position with toCols: created_at fills both time and cre_at, and updated_at
        // fills upd_at.
        List<String> fromCols = new ArrayList<>();
        fromCols.add("created_at");
        fromCols.add("created_at");
        fromCols.add("updated_at");
        List<String> toCols = new ArrayList<>();
        toCols.add("time");
        toCols.add("cre_at");
        toCols.add("upd_at");
        fixEpochData(query, TBL_RECORDS, fromCols, toCols);

        fixImagesData(query, TBL_RECORDS, "images");
    }

    /**
     * Adds the count of rows whose time, cre_at or upd_at columns still need filling to the count
     * of rows whose images column needs fixing, using the same target columns as doPrepareData.
     */
    @Override
    protected int getPrepareDataCount(SDbQuery query) {
        List<String> toCols = new ArrayList<>();
        toCols.add("time");
        toCols.add("cre_at");
        toCols.add("upd_at");

        return getFixEpochDataCount(query, TBL_RECORDS, toCols) +
                getFixImagesDataCount(query, TBL_RECORDS, "images");
    }

    interface QueryRecordsCallback {
        void onDone(List<Record> records);
    }

    /**
     * Reads visible entries newest first. A date range wins over searchText, which is used only
     * when start_depoch is null. For example, with end_depoch three days after start_depoch, time
     * must be at least the start day's begin and below the end day's begin, which covers three
     * days. A null end, or an end not after the start, gives a single 86400-second day. The
     * callback always gets a list, which is empty when the query fails.
     */
    void queryRecords(int start_depoch, int end_depoch,
                      String searchText, int offset, int limit,
                      QueryRecordsCallback callback) {
        query(db -> {
            SDbQuery.Query stmt = db.table(TBL_RECORDS);
            if (!STimestamp.isDepNull(start_depoch)) {
                long start_epoch = STimestamp.getDayBeginEpoch(start_depoch);
                long end_epoch;
                if (STimestamp.isDepNull(end_depoch) || end_depoch <= start_depoch)
                    end_epoch = start_epoch + 86400L;
                else
                    end_epoch = STimestamp.getDayBeginEpoch(end_depoch);

                stmt = stmt.where("time", ">=",
                        "" + start_epoch)
                        .where("time", "<",
                                "" + end_epoch);
            }else if (searchText != null && !searchText.isEmpty()) {
                // Substring match on content, which is used only when no start day is given.
                stmt = stmt.where("content", "like",
                        "%" + searchText + "%");
            }
            // Visibility filter shared by every read in this class: the flag must be neither "-"
            // nor "!", and a null flag also counts as visible.
            stmt = stmt.parenthesisOpen()
                    .where("flag", "!=", "-")
                    .where("flag", "!=", "!")
                    .orWhere("flag", "IS", null)
                    .parenthesisClose()
                    .orderBy("time", "desc");

            // A negative offset or a limit of zero or less means no paging on that side.
            if(offset >= 0)
                stmt = stmt.offset(offset);
            if (limit > 0)
                stmt = stmt.limit(limit);
            Log.i(TAG, "[xxqq] queryRecords  -> " + offset + ", " + limit);
            List<HashMap<String, String>> maps = stmt.get();
            List<Record> records = new ArrayList<>();
            if (maps != null) {
                Log.i(TAG, "[xxqq] queryRecords  -> maps "+ maps.size());

                for (HashMap<String, String> item : maps) {
                    if(item == null)
                        continue;

                    Record record = makeRecord(item);
                    if(record != null)
                        records.add(record);
                }
            }
            return records;
        }, (code, result) -> {
            List<Record> records = new ArrayList<>();
            if (code == 0) {
                if (result instanceof List) {
                    //noinspection unchecked
                    records = (List<Record>) result;
                }
            }
            if (callback != null)
                callback.onDone(records);
        });
    }

    /**
     * Maps one row to a Record. The time, cre_at and upd_at columns are read as epoch values, and
     * images goes through setImages so the stored string is parsed there. The returned Record is
     * never null for a non-null map.
     */
    private Record makeRecord(HashMap<String, String> item) {
        if(item == null)
            return null;

        Record record = new Record();
        record.id = mapGetInt(item, "id");
        record.usrId = mapGetInt(item, "usr_id");
        record.content = mapGet(item, "content");
        record.like = mapGetInt(item, "like");
        record.mood = mapGetInt(item, "mood");
        record.weather = mapGetInt(item, "weather");
        record.address = mapGet(item, "address");
        record.setImages(mapGet(item, "images"));
        record.bg = mapGetInt(item, "bg");
        record.time = mapGetTime(item, "time");
        record.flag = mapGet(item, "flag");
        record.createdAt = mapGetTime(item, "cre_at");
        record.updatedAt = mapGetTime(item, "upd_at");
        return record;
    }

    interface QueryRecordCallback {
        void onDone(Record record);
    }
    /**
     * Loads one visible entry by id. The callback gets null when the id is missing or hidden, or
     * when the query fails.
     */
    void queryRecord(int id, QueryRecordCallback callback) {
        query(db -> {
            SDbQuery.Query stmt = db.table(TBL_RECORDS)
                    .where("id", "=",
                            "" + id)
                    .parenthesisOpen()
                    .where("flag", "!=", "-")
                    .where("flag", "!=", "!")
                    .orWhere("flag", "IS", null)
                    .parenthesisClose();

            HashMap<String, String> item = stmt.first();
            return makeRecord(item);
        }, (code, result) -> {
            Record record = null;
            if (code == 0) {
                if (result instanceof Record) {
                    record = (Record) result;
                }
            }
            if (callback != null)
                callback.onDone(record);
        });
    }

    /**
     * Builds the column map written on insert and update. id is never included, so the table
     * assigns it on insert and it never changes on update. content is trimmed, and length is taken
     * from record.getLength().
     */
    private HashMap<String, String> makeRecordItem(Record record) {
        HashMap<String, String> item = new HashMap<>();
        if (record == null)
            return item;

        item.put("usr_id", ""+record.usrId);
        item.put("content", record.content.trim());
        log("addRecord: "+ record.getLength());
        item.put("length", ""+record.getLength());
        item.put("like", ""+record.like);
        item.put("mood", ""+record.mood);
        item.put("weather", ""+record.weather);
        item.put("address", record.address);
        item.put("images", record.getImagesJson());
        item.put("bg", ""+record.bg);
        item.put("time", ""+record.time);
        item.put("flag", record.flag);
        item.put("cre_at", ""+record.createdAt);
        item.put("upd_at", ""+record.updatedAt);
        // unused, kept for table structure
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    /**
     * An id of -1 or lower marks a new entry, which is inserted; any other id updates the existing
     * row. The callback runs whether or not the work succeeded, and a null record leads to no
     * write at all.
     */
    void saveRecord(long nowEpoch, Record record,
                    ActionCallback callback) {
        query(db -> {
            if (record != null) {
                if(record.id <= -1) {
                    addRecord(db, nowEpoch, record);
                } else {
                    editRecord(db, nowEpoch, record);
                }
            }

            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Sets updatedAt and flag "+" on the passed record and inserts it. If the returned id string
     * does not parse as an int, record.id keeps its old value, so a later save would insert the
     * entry again. Nothing is written when nowEpoch is null.
     */
    private void addRecord(SDbQuery db, long nowEpoch, Record record) {
        if (db == null
                || record == null
                || STimestamp.ISNULL(nowEpoch))
            return;

        record.updatedAt = nowEpoch;
        record.flag = "+";

        HashMap<String, String> item = makeRecordItem(record);

        String strId = db.table(TBL_RECORDS)
                .insert(item);
        log("strId " + strId);

        try {
            record.id = Integer.parseInt(strId);
        }catch (Exception e){
            log("Exception:"+e.getMessage());
        }

        updateWordCount(db);
        updateDepochStatus(db, record.time);
    }

    private void editRecord(SDbQuery db, long nowEpoch, Record record) {
        if (db == null
                || record == null)
            return;

        // With no current time, the entry is flagged "?" and updatedAt keeps its old value;
        // otherwise it is flagged "*" and updatedAt is set to nowEpoch.
        if (STimestamp.ISNULL(nowEpoch)) {
            record.flag = "?";
        } else {
            record.updatedAt = nowEpoch;
            record.flag = "*";
        }

        HashMap<String, String> item = makeRecordItem(record);

        db.table(TBL_RECORDS)
                .where("id", "=", ""+record.id)
                .update(item);

        // The word count and the day status are recomputed after the write, so that stats and
        // calendar reads reflect the new content.
        updateWordCount(db);
        updateDepochStatus(db, record.time);
    }


    /**
     * Marks the entry deleted by writing only flag and upd_at, then refreshes the word count and
     * the status of the entry's day. As in editRecord, a null nowEpoch picks a different flag,
     * "!", and keeps the old updatedAt.
     */
    void delRecord(long nowEpoch, Record record, ActionCallback callback) {
        query(db -> {
            if (record != null) {
                // This is a soft delete: the row stays and only the flag and upd_at change.
                // "-" and "!" hide the row from every query in this class.
                if (STimestamp.ISNULL(nowEpoch)) {
                    record.flag = "!";
                } else {
                    record.updatedAt = nowEpoch;
                    record.flag = "-";
                }

                HashMap<String, String> item = new HashMap<>();
                item.put("flag", record.flag);
                item.put("upd_at", ""+record.updatedAt);

                db.table(TBL_RECORDS)
                        .where("id", "=", ""+record.id)
                        .update(item);

                updateWordCount(db);
                updateDepochStatus(db, record.time);
            }

            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Registers two ways for SStatusController to compute day statuses. The first runs
     * doUpdateStatus on the query queue and passes its map, or an empty map on failure, to the
     * controller's callback. The second is doUpdateStatus itself, for callers that already hold a
     * db.
     */
    void initStatusController() {
        SStatusController.major()
                .setUpdateCallback((key, startDepoch, endDepoch, callback) -> query(db -> {
                    return doUpdateStatus(db, key, startDepoch, endDepoch);
                }, (code, result) -> {
                    SparseIntArray ret = new SparseIntArray();
                    if (code == 0) {
                        if (result instanceof SparseIntArray) {
                            ret = (SparseIntArray) result;
                        }
                    }
                    if (callback != null) {
                        callback.onDone(ret);
                    }
                }), this::doUpdateStatus);
    }

    /**
     * Maps each day in [startDepoch, endDepoch) to the id of one visible entry on that day. Rows
     * with an id of 0 or less, or with a null time, are skipped. Because rows arrive in descending
     * time order, the first row seen for a day is its latest one.
     */
    private SparseIntArray doUpdateStatus(SDbQuery db, int key, int startDepoch, int endDepoch) {
        SparseIntArray ret = new SparseIntArray();

        if (db == null)
            return ret;

        long startEpoch = STimestamp.getDayBeginEpoch(startDepoch);
        long endEpoch = STimestamp.getDayBeginEpoch(endDepoch);
        if(STimestamp.ISNULL(startEpoch)
                || STimestamp.ISNULL(endEpoch))
            return ret;

        List<String> projection = new ArrayList<>();
        projection.add("id");
        projection.add("time");

        List<HashMap<String, String>> maps = db.table(TBL_RECORDS)
                .where("time", ">=",
                        "" + startEpoch)
                .where("time", "<",
                        "" + endEpoch)
                .parenthesisOpen()
                .where("flag", "!=",
                        "-")
                .where("flag", "!=",
                        "!")
                .orWhere("flag", "IS",
                        null)
                .parenthesisClose()
                .orderBy("time", "desc")
                .get(projection);
        if(maps != null) {
            for (HashMap<String, String> map: maps) {
                if (map == null)
                    continue;

                int id = mapGetInt(map, "id", -1);
                if(id <= 0)
                    continue;

                int depoch;
                long epoch = mapGetTime(map, "time");

                if(STimestamp.ISNULL(epoch))
                    continue;

                depoch = STimestamp.getDepoch(epoch);

                // newest record of each day wins
                if (ret.indexOfKey(depoch) < 0) {
                    ret.put(depoch, id);
                }
            }
        }

        return ret;
    }

    /**
     * Tells SStatusController which day changed. A time that yields a null day is ignored.
     */
    private void updateDepochStatus(SDbQuery db, long epoch) {
        int depoch = STimestamp.getDepoch(epoch);
        if(STimestamp.isDepNull(depoch))
            return;

        SStatusController.major().update(db, depoch);
    }

    /**
     * Scans every day of depoch's month for a status above zero. d + 31 always lands in the next
     * month, so its month begin is the exclusive end. For example, for a 30-day month starting at
     * b, b + 31 falls on the second day of the next month, whose month begin is b + 30.
     */
    boolean monthHasRecord(int depoch) {
        int d = STimestamp.getMonthBeginDepoch(depoch);
        int endDepoch = STimestamp.getMonthBeginDepoch(d + 31);
        for(; d < endDepoch; d++) {
            if(SStatusController.major().get(d) > 0)
                return true;
        }
        return false;
    }

    interface QueryStatCallback {
        void onDone(Stat stat);
    }

    /**
     * Collects the entry count, the latest entry time, the current day streak and the total word
     * count in one database pass. writeDays is left at Stat's default when there is no entry, and
     * the callback gets null if the query fails.
     */
    void queryStat(QueryStatCallback callback) {
        query(db -> {
            Stat stat = new Stat();
            stat.diaryNumber = getDiaryNum(db);
            stat.lastRecordTime = getLastRecordTime(db);
            if(!STimestamp.ISNULL(stat.lastRecordTime)) {
                stat.writeDays = getWriteDays(db, stat.lastRecordTime);
            }
            stat.wordCount = getWordCount(db);

            return stat;
        }, (code, result) -> {
            Stat stat = null;
            if (code == 0) {
                if (result instanceof Stat) {
                    stat = (Stat) result;
                }
            }
            if (callback != null) {
                callback.onDone(stat);
            }
        });
    }

    interface QueryDiaryNumberCallback {
        void onDone(int diaryNumber);
    }

    /**
     * Passes the visible entry count to the callback, or 0 if the query fails.
     */
    void queryDiaryNumber(QueryDiaryNumberCallback callback) {
        query(db -> {
            return getDiaryNum(db);
        }, (code, result) -> {
            int diaryNumber = 0;
            if (code == 0) {
                if (result instanceof Integer) {
                    diaryNumber = (int) result;
                }
            }
            if (callback != null) {
                callback.onDone(diaryNumber);
            }
        });
    }

    private int getDiaryNum(SDbQuery db) {
        if (db == null)
            return 0;

        return db.table(TBL_RECORDS)
                .parenthesisOpen()
                .where("flag", "!=",
                        "-")
                .where("flag", "!=",
                        "!")
                .orWhere("flag", "IS",
                        null)
                .parenthesisClose()
                .count("id");
    }

    /**
     * Cached sum of length over visible rows. updateWordCount refreshes it after every write, and
     * getWordCount only queries when the cached value is 0 or less, so an empty diary is summed on
     * each call.
     */
    private int mTotalWordCount = 0;
    private int getWordCount(SDbQuery db) {
        if (db == null)
            return mTotalWordCount;

        if(mTotalWordCount <= 0)
            updateWordCount(db);
        return mTotalWordCount;
    }
    private void updateWordCount(SDbQuery db) {
        if (db == null)
            return;

        mTotalWordCount = db.table(TBL_RECORDS)
                .parenthesisOpen()
                .where("flag", "!=",
                        "-")
                .where("flag", "!=",
                        "!")
                .orWhere("flag", "IS",
                        null)
                .parenthesisClose()
                .sum("length");
    }

    /**
     * Returns the time of the latest visible entry, or the null timestamp when there is none or
     * the value does not parse.
     */
    private long getLastRecordTime(SDbQuery db) {
        if (db == null)
            return STimestamp.NULL();

        String strLastDate = db.table(TBL_RECORDS)
                .parenthesisOpen()
                .where("flag", "!=",
                        "-")
                .where("flag", "!=",
                        "!")
                .orWhere("flag", "IS",
                        null)
                .parenthesisClose()
                .orderBy("time", "desc")
                .value("time");
        try {
            return Long.parseLong(strLastDate);
        }catch (Exception e){
            log("Exception: "+e.getMessage());
        }
        return STimestamp.NULL();
    }

    /**
     * Counts consecutive days with entries, ending on the day of lastRecordTime. For example, with
     * entries on days 10, 9 and 8 but none on day 7, the loop finds 9 and 8 and then stops, which
     * gives 3. Each step issues one query for a 24-hour window.
     */
    private int getWriteDays(SDbQuery db, long lastRecordTime) {
        if (db == null)
            return 0;

        // the day of the last record counts; walk back day by day while records exist
        int writeDays = 1;
        long epoch = STimestamp.getDayBeginEpoch(STimestamp.getDepoch(lastRecordTime)) - 86400L;
        while(true) {
            String strDate = db.table(TBL_RECORDS)
                    .where("time", ">=",
                    ""+epoch)
                    .where("time", "<",
                            ""+(epoch + 86400L))
                    .parenthesisOpen()
                    .where("flag", "!=",
                            "-")
                    .where("flag", "!=",
                            "!")
                    .orWhere("flag", "IS",
                            null)
                    .parenthesisClose()
                    .orderBy("time", "desc")
                    .value("time");
            long dbDate;
            try {
                dbDate = Long.parseLong(strDate);
            }catch (Exception e){
                log("Exception: "+e.getMessage());
                dbDate = STimestamp.NULL();
            }

            if(STimestamp.ISNULL(dbDate))
                break;

            writeDays++;
            epoch -= 86400L;
        }

        return writeDays;
    }

    void getWithYouDays(GetWithYouDaysCallback callback) {
        getWithYouDays(TBL_RECORDS, callback);
    }

    /**
     * All visible records, newest first. It waits for the data queue, so it must not run on the
     * queue's own thread.
     */
    List<Record> getRecords() {
        List<Record> records = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        query(db -> {
            try {
                for (HashMap<String, String> item : db.table(TBL_RECORDS)
                        .parenthesisOpen()
                        .where("flag", "!=", "-")
                        .where("flag", "!=", "!")
                        .orWhere("flag", "IS", null)
                        .parenthesisClose()
                        .orderBy("time", "desc")
                        .get())
                    records.add(makeRecord(item));
            } finally {
                done.countDown();
            }
            return null;
        }, null);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log("Exception: " + e.getMessage());
        }
        return records;
    }

    /** The visible records whose content holds search, as list items. */
    List<SListViewItem> getRecords(Context context, String search) {
        List<SListViewItem> items = new ArrayList<>();
        // Filters in memory with String.contains, which is case-sensitive. Each call loads every
        // visible entry.
        for (Record r : getRecords()) {
            if (r.content.contains(search))
                items.add(new RecordItem(r, r.getYearMonthString(), r.getDayString(), r.getWeekdayString()));
        }
        return items;
    }

    /**
     * Loads all visible entries and scans them in order, so the cost grows with the size of the
     * diary. Returns null when no visible entry has this id.
     */
    Record getRecord(int id) {
        for (Record r : getRecords()) {
            if (r.id == id)
                return r;
        }
        return null;
    }

    /** Days since the oldest visible record; 0 without records. */
    int getWithYouDays() {
        List<Record> records = getRecords();
        if (records.isEmpty())
            return 0;
        // Entries come newest first, so the last one is the oldest. For example, an oldest entry
        // dated five days before today gives 5.
        return STimestamp.getDepoch() - STimestamp.getDepoch(records.get(records.size() - 1).time);
    }

    /**
     * Sets the notify mode to 3 and creates the default reminder only when the notification store
     * is empty, so repeated calls do not add duplicates.
     */
    void loadNotifyItems() {
        Configs.setNotifyWays(3);

        if(SNotifyController.getInstance().isEmpty())
            makeNotifyItems();
    }

    /**
     * Saves a single reminder item with id 1 that starts today and has a null end day. The two
     * time constants declared at the top are passed as c0 and c1.
     */
    private void makeNotifyItems() {
        int depoch = STimestamp.getDepoch();

        SNotifyController.Item item = new SNotifyController.Item();
        item.id = 1;
        item.type = 1;
        item.v = 1;
        item.d = depoch;
        item.e = STimestamp.depNull();
        item.c0 = NOTIFY_TIME_CLOCK;
        item.c1 = NOTIFY_TIME_BEFORE;
        SNotifyController.getInstance().save(item);
    }

    static void checkForNotification(Context context) {
        SNotifyController.check(context, MainActivity.class);
    }

    /**
     * Names the column that holds each table's timestamp for the base class: cre_at for records,
     * and null for any other table name.
     */
    @Override
    protected String colNameOfTimestamps(String tbl) {
        if(tbl == null)
            return null;

        String colName = null;
        switch (tbl) {
            case TBL_RECORDS:
                colName = "cre_at";
                break;
        }

        return colName;
    }

    /**
     * Serializes one row of the named table to JSON with the given Gson. The result is null for an
     * unknown table or for missing or empty input.
     */
    @Override
    protected String getTblJson(String tbl, HashMap<String, String> item, Gson gson) {
        if(tbl == null
                || item == null
                || item.isEmpty()
                || gson == null)
            return null;

        String json = null;
        switch (tbl) {
            case TBL_RECORDS:
                json = makeTblRecordJson(item, gson);
                break;
        }

        return json;
    }

    /**
     * Parses JSON back into a row map for the named table. The result is null for an unknown table
     * or for missing or empty input.
     */
    @Override
    protected HashMap<String, String> getTblItem(String tbl, String json, Gson gson) {
        if(tbl == null
                || json == null
                || json.isEmpty()
                || gson == null)
            return null;

        HashMap<String, String> item = null;
        switch (tbl) {
            case TBL_RECORDS:
                item = makeTblRecordItem(json, gson);
                break;
        }

        return item;
    }

    /**
     * Converts the row to a Record first, so the JSON holds Record's fields rather than raw column
     * names.
     */
    private String makeTblRecordJson(HashMap<String, String> item, Gson gson) {
        if(item == null
                || gson == null)
            return "INVALID";

        Record r = makeRecord(item);
        return (r==null)?"INVALID":gson.toJson(r);
    }

    /**
     * Parsing goes through Record and makeRecordItem, so the resulting map never carries an id,
     * and created_at and updated_at are always 0. Any parse exception yields null.
     */
    private HashMap<String, String> makeTblRecordItem(String json, Gson gson) {
        if(json == null
                || json.isEmpty()
                || gson == null)
            return null;

        try {
            Record r = gson.fromJson(json, Record.class);
            if(r == null)
                return null;

            return makeRecordItem(r);
        }catch (Exception e) {
            log("Exception: "+e.getMessage());
        }

        return null;
    }

    private static void log(String str) {
    }

    /**
     * Version number passed into DB_INFO when the schema is declared.
     */
    @Override
    protected int DB_VER_NUM() {
        return 2;
    }
}
