/*
 * Stores the app's settings in the inherited preferences object sSp, each under the name of a CFG
 * constant. It also buffers one unsaved diary Record in two slots, "saved" and "temp", each
 * holding an id and the record's encoded JSON. checkoutBufferRecord reads the temp slot first and
 * falls back to the saved slot. saveBufferRecord fills the saved slot and empties temp, while
 * saveBufferRecordTemp writes only the temp slot. ID_NA marks an empty slot.
 */
package com.pridator.qdiary;

import android.content.SharedPreferences;

import com.velsadex.slib.info.SConfigsBase;

class Configs extends SConfigsBase {
    /**
     * A record that has no stored id yet; the save and checkout methods accept ids from this value
     * upward, so a new record can still be buffered.
     */
    static final int ID_TO_CREATE_NEW = -1;
    /**
     * Marks an empty buffer slot and is the default when an id key was never written; being below
     * ID_TO_CREATE_NEW, it is rejected by every id guard.
     */
    static final int ID_NA = -2;

    /**
     * Each constant's toString() is its preference key, so renaming a constant loses the value
     * stored under the old name.
     */
    private enum CFG {
        BUFFER_RECORD_ID,                       //缓冲的Record(id)
        BUFFER_RECORD_JSON,                     //缓冲的Record(Encode)
        BUFFER_RECORD_ID_TEMP,                  //临时缓存的Record(id)
        BUFFER_RECORD_JSON_TEMP,                //临时缓存的Record(Encode)
        DEF_BG_URI,                             //缺省使用哪一张背景图片
        LAST_NOTIFY_DATE,                       //上次发送通知的日期
        GUIDE_ON,                               //进行用户引导选项
        FORCED_SUB,                             //强制性订阅选项
    }

    static int getBufferRecordId() {
        return sSp.getInt(CFG.BUFFER_RECORD_ID.toString(), ID_NA);
    }
    static void setBufferRecordId(int id) {
        SharedPreferences.Editor se = sSp.edit();
        se.putInt(CFG.BUFFER_RECORD_ID.toString(), id);
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new id.
        se.apply();
    }

    static String getBufferRecordJson() {
        return sSp.getString(CFG.BUFFER_RECORD_JSON.toString(), "");
    }
    static void setBufferRecordJson(String json) {
        SharedPreferences.Editor se = sSp.edit();
        se.putString(CFG.BUFFER_RECORD_JSON.toString(), json);
        se.apply();
    }

    static int getBufferRecordIdTemp() {
        return sSp.getInt(CFG.BUFFER_RECORD_ID_TEMP.toString(), ID_NA);
    }
    static void setBufferRecordIdTemp(int id) {
        SharedPreferences.Editor se = sSp.edit();
        se.putInt(CFG.BUFFER_RECORD_ID_TEMP.toString(), id);
        se.apply();
    }

    static String getBufferRecordJsonTemp() {
        return sSp.getString(CFG.BUFFER_RECORD_JSON_TEMP.toString(), "");
    }
    static void setBufferRecordJsonTemp(String json) {
        SharedPreferences.Editor se = sSp.edit();
        se.putString(CFG.BUFFER_RECORD_JSON_TEMP.toString(), json);
        se.apply();
    }

//------------------------------------------------------------------------------
    static Record checkoutBufferRecord(int id) {
        //加载缓冲区域记录
        if (id < ID_TO_CREATE_NEW) return null;
        // Ids below ID_TO_CREATE_NEW have already returned null, so an empty slot holding ID_NA
        // can never match a request.
        log("checkoutBufferRecord " + id);
        // The temp slot wins because it holds the newest edit: with saved id 5 and temp id 5,
        // checkout(5) decodes the temp JSON.
        int idTemp = getBufferRecordIdTemp();
        Record r = new Record();
        if (idTemp == id) { //存在Temp记录, 该记录包含最前端数据
            String json = getBufferRecordJsonTemp();
            log("checkoutBufferRecord TEMP: " + json);
            return r.decode(json);
        } else { //不存在Temp记录, 使用正式记录
            if (getBufferRecordId() == id) {
                String json = getBufferRecordJson();
                log("checkoutBufferRecord: " + json);
                return r.decode(json);
            } else {
                // Neither slot holds this id, so null tells the caller there is nothing buffered
                // for it.
                return null;
            }
        }
    }
    static void saveBufferRecord(Record record) {
        // A null record, or one with an id below -1, leaves both slots unchanged.
        if ((record == null) || (record.id < ID_TO_CREATE_NEW)) return;
        //保存正式数据
        log("saveBufferRecord " + record.id);
        setBufferRecordId(record.id);
        setBufferRecordJson(record.encode());
        // Temp is emptied whatever id it held, so a later checkout of this id reads the saved JSON
        // just written.
        setBufferRecordIdTemp(ID_NA);
        setBufferRecordJsonTemp("");
    }
    static void saveBufferRecordTemp(Record record) {
        if ((record == null) || (record.id < ID_TO_CREATE_NEW)) return;
        log("saveBufferRecordTemp " + record.id);
        // The saved slot is left as it is, and temp shadows it in checkoutBufferRecord while the
        // ids match.
        setBufferRecordIdTemp(record.id);
        setBufferRecordJsonTemp(record.encode());
    }
    static void clearBufferRecord(int id) {
        //当传入的ID是正式记录时清除正式记录, Temp记录总是清除
        log("clearBufferRecord");
        // The saved slot is cleared only if it belongs to this id, so another record's buffer
        // survives.
        if (getBufferRecordId() == id) {
            setBufferRecordId(ID_NA);
            setBufferRecordJson("");
        }
        setBufferRecordIdTemp(ID_NA);
        setBufferRecordJsonTemp("");
    }
    static void clearBufferRecordTemp(int id) {
        //当传入的ID是正式记录时清除正式记录, Temp记录总是清除
        log("clearBufferRecordTemp");
        // Same steps as clearBufferRecord: the saved slot is cleared only on an id match, and temp
        // always.
        if (getBufferRecordId() == id) {
            setBufferRecordId(ID_NA);
            setBufferRecordJson("");
        }
        setBufferRecordIdTemp(ID_NA);
        setBufferRecordJsonTemp("");
    }
    static void clearBufferRecordSelfTemp(int id) {
        //只有传入的ID是Temp记录时, 清除Temp记录
        log("clearBufferRecordSelfTemp");
        // Unlike the two methods above, this never touches the saved slot, and it leaves temp
        // alone when it holds a different id.
        if (getBufferRecordIdTemp() == id) {
            setBufferRecordIdTemp(ID_NA);
            setBufferRecordJsonTemp("");
        }
    }
    static boolean hasBufferRecord(int id) {
        //判断是否有未保存的日记
        log("hasBufferRecord ----- " + id);
        // Ids of ID_NA or below return false, so the ID_NA marker in an empty slot never counts as
        // a buffered diary.
        if (id <= ID_NA) return false;
        log("hasBufferRecord " + getBufferRecordId());
        log("hasBufferRecord " + getBufferRecordIdTemp());
        boolean inSaved = (getBufferRecordId() == id);
        boolean inTemp = (getBufferRecordIdTemp() == id);
        log("hasBufferRecord " + inSaved + " || " + inTemp);
        return inSaved || inTemp;
    }

    //----------------------------------------------------------------------------
    static int getDefBgUri() {
        // Defaults to 0 when no background has been chosen.
        return sSp.getInt(CFG.DEF_BG_URI.toString(), 0);
    }
    static void setDefBgUri(int uri) {
        SharedPreferences.Editor se = sSp.edit();
        se.putInt(CFG.DEF_BG_URI.toString(), uri);
        se.apply();
    }

    static int getLastNotifyDate() {
        // Returns 0 until a date is first stored.
        return sSp.getInt(CFG.LAST_NOTIFY_DATE.toString(), 0);
    }
    static void setLastNotifyDate(int date) {
        SharedPreferences.Editor se = sSp.edit();
        se.putInt(CFG.LAST_NOTIFY_DATE.toString(), date);
        se.apply();
    }

    static boolean isGuideOn() {
        // Defaults to true, so the guide is on until it is switched off.
        return sSp.getBoolean(CFG.GUIDE_ON.toString(), true);
    }
    static void setGuideOn(boolean on) {
        SharedPreferences.Editor se = sSp.edit();
        se.putBoolean(CFG.GUIDE_ON.toString(), on);
        se.apply();
    }

    static String getForcedSub() {
        // A fixed string is returned when nothing has been stored.
        return sSp.getString(CFG.FORCED_SUB.toString(), "usc");
    }
    static void setForcedSub(String sub) {
        SharedPreferences.Editor se = sSp.edit();
        se.putString(CFG.FORCED_SUB.toString(), sub);
        se.apply();
    }

    //----------------------------------------------------------------------------
    private static final String TAG = "Configs";
    /**
     * The body is empty, so every log call above produces no output, although its message string
     * is still built.
     */
    private static void log(String text) {
    }
}
