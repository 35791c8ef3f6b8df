/*
 * Models one diary entry and its conversions: Gson encode and decode for storage, a trimmed copy
 * for editing, comparison with another entry, and formatting of its timestamp through STimestamp.
 * Both setImages overloads and the copy constructor cap the list of image paths at IMG_MAX.
 * sameWith compares images through getImagesJson, so list order counts. All the date and clock
 * getters read time, and the two setTime overloads rewrite it, each keeping one part of the
 * timestamp and replacing the other.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.utils.SText;

import java.util.ArrayList;
import java.util.List;

class Record extends SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "Record";

    long time = STimestamp.NULL(); //创建时间
    String content; //文本内容
    int like;
    int mood; //心情：0 - 无值
    int weather; //天气：0 - 无值，1 - 晴
    String address; //地址
    List<String> images; //图片路径
    int bg; //背景

    /**
     * Upper bound on image paths; extra entries are dropped, so a list of 12 keeps its first 9.
     */
    static final int IMG_MAX = 9;

    Record() {
        content = "";
        like = 0;
        mood = 0;
        weather = 0;
        address = "";
        images = new ArrayList<>();
        bg = 0;

        //设置时间为当前时间
        time = STimestamp.getCurEpoch();
    }

    Record(Record record) {
        super(record);
        // With a null source only the field initializers apply, which leaves content, address and
        // images null and time at STimestamp.NULL().
        if (record != null) {
            // The copy trims the text, so sameWith against the source is false when the source had
            // surrounding whitespace.
            content = record.content.trim();
            like = record.like;
            mood = record.mood;
            weather = record.weather;
            address = record.address;
            images = new ArrayList<>();
            for (int i = 0; i < record.images.size() && i < IMG_MAX; i++) {
                this.images.add(record.images.get(i));
            }
            this.bg = record.bg;
            time = record.time;
        }
    }

    @Override
    public Record decode(String json) {
        return new Gson().fromJson(json, Record.class);
    }

    @Override
    public String encode() {
        return new Gson().toJson(this);
    }

    boolean isEmpty() {
        return content.trim().isEmpty() && images.size() <= 0;
    }

    boolean sameWith(Record record) {
        if (record == null) {
            return false;
        }
        return content.equals(record.content) &&
                like == record.like &&
                mood == record.mood &&
                weather == record.weather &&
                bg == record.bg &&
                address.equals(record.address) &&
                getImagesJson().equals(record.getImagesJson());
    }

    boolean liked() {
        return like > 0;
    }

    String getImagesJson() {
        // Null and empty lists both give "[]", so sameWith treats them alike.
        if (images != null && images.size() > 0) {
            return new Gson().toJson(images.toArray());
        }
        return "[]";
    }

    void setImages(String data) {
        // A null argument leaves the current list untouched; unlike the List overload, entries are
        // not checked for null or empty.
        if (data != null) {
            String[] arr = new Gson().fromJson(data, String[].class);
            images = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length && i < IMG_MAX; i++) {
                    images.add(arr[i]);
                }
            }
        }
    }

    void setImages(List<String> list) {
        images = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size() && i < IMG_MAX; i++) {
                if (list.get(i) != null && !list.get(i).isEmpty()) {
                    images.add(list.get(i));
                }
            }
        }
    }

    int getImageCount() {
        return images == null ? 0 : images.size();
    }

    void showImage(ImageView imageView, int i, boolean adjHeight) {
        if (imageView != null && images.size() > 0 && i >= 0 && i < images.size()) {
            String path = images.get(i);
            log("showImage: " + path);
            if (adjHeight) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                float ratio = SFileManager.getBitmapAspectRatio(imageView.getContext(), path);
                float h = SScreen.dp2Px(200);
                // Only ratios strictly between 0 and 1 scale the height: with h at 600 px and a
                // ratio of 0.75, height is (int)(450 + 0.5) = 450. A ratio of 1 or more, or of 0
                // or less, falls back to h.
                if (ratio < 1 && ratio > 0) {
                    //按比例计算高度
                    params.height = (int) (h * ratio + 0.5f);
                } else {
                    //比例异常时使用默认高度
                    params.height = (int) (h + 0.5f);
                }
                imageView.setLayoutParams(params);
            }

            showImage(imageView, path);
        }
    }

    String getDateString() {
        return STimestamp.getDateString(time, false);
    }

    String getYearMonthString() {
        return STimestamp.getYearMonthString(time, false);
    }

    String getDayString() {
        return SText.getNumberString(STimestamp.getTime(time).getDay());
    }

    String getWeekdayString() {
        return STimestamp.getWeekdayString(time, false);
    }

    String getConfigDateString() {
        return STimestamp.getConfigDateString(time);
    }

    String getClockString() {
        return STimestamp.getClockString(getClock());
    }

    int getClock() {
        return STimestamp.getClock(time);
    }

    int getLength() {
        return SText.count(content.trim());
    }

    void setTime(int year, int month, int day) {
        int depoch = STimestamp.getDepoch(year, month, day);
        int clock = STimestamp.getClock(this.time);
        // Keeps the minutes-of-day offset and moves it onto the new day: a clock of 870 (14:30)
        // adds 52200 seconds to that day's start.
        this.time = STimestamp.getDayBeginEpoch(depoch) + clock * 60L;
    }

    void setTime(int hour, int min) {
        int depoch = STimestamp.getDepoch(this.time);
        long dayBegin = STimestamp.getDayBeginEpoch(depoch);
        // Keeps the day and replaces the time of day; 9:05 gives (540 + 5) * 60 = 32700 seconds
        // after the day's start.
        this.time = dayBegin + (hour * 60 + min) * 60L;
    }

    void setClipboard(Context context) {
        SText.setClipboard(context, content.trim());
    }

    private static void log(String msg) {
    }
}
