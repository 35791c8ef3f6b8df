/*
 * Saves the data controller's rows to a JSON file in the app's external files folder and reads
 * them back in. Both run as jobs on the controller's database queue and end in a toast on the main
 * thread. One shared instance, got from major(), needs setDc before either dialog choice runs.
 * openBackupDialog offers backup and restore, and onBackPressed can close that dialog. The file
 * maps each table name to a list of row strings, each made and read back by the controller's own
 * per-table converters.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SRedDotManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs the data controller's tables up to a file of this app (backup.json: each table's rows as
 * the controller writes them) and restores them, leaving out rows whose timestamp is there
 * already, unless all rows with it are only marked deleted (flag "-" or "!"): those take the
 * backup's row.
 */
public class SBackupRestoreTask {
    private static final String FILE = "backup.json";
    /**
     * Created lazily by major() and kept from then on.
     */
    private static SBackupRestoreTask sMajor;

    private SDCBase mDc;
    private Activity mActivity;
    private AlertDialog mDialog;

    public static SBackupRestoreTask major() {
        if (sMajor == null) sMajor = new SBackupRestoreTask();
        return sMajor;
    }

    public void setDc(SDCBase dc) {
        mDc = dc;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy(Activity activity) {
        // Only the activity last registered is forgotten, but the dialog reference is dropped
        // either way, so onBackPressed then returns false.
        if (mActivity == activity) mActivity = null;
        mDialog = null;
    }

    /** Closes the dialog if it is open; returns whether it was. */
    public boolean onBackPressed() {
        if (mDialog == null || !mDialog.isShowing()) return false;
        mDialog.dismiss();
        return true;
    }

    /** auto: opened by the app rather than the user. */
    public void openBackupDialog(Activity activity, SRedDotManager rdm, boolean auto) {
        SRedDotManager.markRead(SRedDotManager.KEY_BACKUP);
        rdm.update();
        String[] items = {activity.getString(R.string.slib_backup), activity.getString(R.string.slib_restore)};
        // Kept so onBackPressed can dismiss it; which follows the order of items, 0 being backup
        // and 1 restore.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.slib_backup_and_restore)
                .setItems(items, (d, which) -> {
                    if (which == 0) backup(activity);
                    else restore(activity);
                })
                .show();
    }

    private File file(Activity activity) {
        return new File(activity.getExternalFilesDir(null), FILE);
    }

    private void backup(Activity activity) {
        File file = file(activity);
        mDc.query(db -> {
            Gson gson = new Gson();
            Map<String, List<String>> tables = new HashMap<>();
            for (String table : mDc.TABLE_NAMES()) {
                List<String> rows = new ArrayList<>();
                for (HashMap<String, String> row : db.table(table).get()) {
                    String json = mDc.getTblJson(table, row, gson);
                    // Rows the controller turns into null are left out of the file.
                    if (json != null) rows.add(json);
                }
                tables.put(table, rows);
            }
            try (Writer out = new FileWriter(file)) {
                gson.toJson(tables, out);
            } catch (IOException e) {
                // Rethrown unchecked so the job fails inside query and the callback gets a
                // non-zero code, shown as the failure toast.
                throw new UncheckedIOException(e);
            }
            return null;
        }, (code, result) -> done(activity, code == 0 ? R.string.slib_backup_done : R.string.slib_failed));
    }

    private void restore(Activity activity) {
        File file = file(activity);
        mDc.query(db -> {
            Gson gson = new Gson();
            Map<String, List<String>> tables;
            try (Reader in = new FileReader(file)) {
                tables = gson.fromJson(in, new TypeToken<Map<String, List<String>>>() {}.getType());
            } catch (IOException e) {
                // A missing or unreadable file ends the same way, with the failure toast and
                // nothing restored.
                throw new UncheckedIOException(e);
            }
            for (String table : mDc.TABLE_NAMES()) {
                String col = mDc.colNameOfTimestamps(table);
                // Only tables the controller still lists are restored; a listed table absent from
                // the file gets an empty list and is skipped.
                for (String json : tables.getOrDefault(table, new ArrayList<>())) {
                    HashMap<String, String> row = mDc.getTblItem(table, json, gson);
                    if (row == null) continue;
                    // Inserts when the table has no timestamp column or no row has this timestamp.
                    // Otherwise the backup row overwrites every row with that timestamp, but only
                    // when none of them is live. For example, rows with timestamp 100 all flagged
                    // "-" are replaced, while one row with flag null keeps them all as they are.
                    if (col == null || db.table(table).where(col, "=", row.get(col)).first() == null)
                        db.table(table).insert(row);
                    else if (db.table(table).where(col, "=", row.get(col)).parenthesisOpen()
                            .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                            .parenthesisClose().first() == null)
                        db.table(table).where(col, "=", row.get(col)).update(row);
                }
            }
            return null;
        }, (code, result) -> done(activity, code == 0 ? R.string.slib_restore_done : R.string.slib_failed));
    }

    private void done(Activity activity, int msgRes) {
        Toast.makeText(activity, msgRes, Toast.LENGTH_SHORT).show();
    }
}
