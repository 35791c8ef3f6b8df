/*
 * Writes and edits diaries in EditActivity, opened from MainActivity's list the way the app opens
 * it. Each test starts from a fresh database with two diaries. Each test follows a round trip:
 * MainActivity starts EditActivity, the test builds that activity from the intent with
 * MainActivity stopped, and back() hands the finished activity's result code to MainActivity and
 * resumes it. The last two tests check Record's copy, comparison and picture rules and the Configs
 * draft-buffer slots without any screen. Timing checks run on the paused main looper, advanced
 * with idle().
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.freshData;
import static com.pridator.qdiary.AppHarness.idle;
import static com.pridator.qdiary.AppHarness.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;

/** Writing and editing diaries in EditActivity, opened from the list as the app does; the rules under it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditTest {
    private ActivityController<MainActivity> mMain;
    private DiaryListView mList;

    @Before
    public void setUp() throws Exception {
        DataController dc = freshData();
        for (String text : new String[] {"older", "newer"}) {
            Record r = new Record();
            r.content = text;
            // Subtracting the first letter's code puts "older" one second before "newer". So the
            // list shows the top item at 0, a header at 1, newer at 2 and older at 3, the
            // positions rcd(), vis() and openToEdit() use below.
            r.time -= text.charAt(0); // 'o' > 'n'
            dc.saveRecord(r.time, r, null);
        }
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        flush();
        mList = mMain.get().findViewById(R.id.slv_main_list);
    }

    @Test
    public void newDiaryWithPictureGoesToTheTop() throws Exception {
        File pic = picture(30);
        EditActivity edit = add();
        View save = edit.findViewById(R.id.stb_edit_save);
        // Save stays hidden until the input has text.
        assertEquals(View.INVISIBLE, save.getVisibility());
        type(edit, "a new day");
        assertEquals(View.VISIBLE, save.getVisibility());

        edit.findViewById(R.id.sib_edit_img).performClick();
        // Answers the image picker MainActivity... rather, EditActivity started, with result code
        // 1 and the picked path under EXTRA_RESULT_LIST.
        shadowOf(edit).receiveResult(next(edit, SImagePickerActivity.class), 1, new Intent()
                .putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(List.of(pic.getPath()))));
        flush();
        // the grid shows its first row
        assertEquals(View.VISIBLE, ((ViewGroup) edit.findViewById(R.id.lay_edit_images)).getChildAt(0).getVisibility());

        ViewGroup body = edit.findViewById(R.id.edit_main_view);
        int views = body.getChildCount();
        long before = STimestamp.getCurEpoch();
        save.performClick();
        // A click on save adds one view to the edit body, the waiting window, before the activity
        // finishes.
        assertEquals(views + 1, body.getChildCount()); // the waiting window
        // Saving finishes with result code 5; the new diary is newest, so it lands at position 2
        // above the two from setUp.
        back(mMain, edit, 5);
        Record top = rcd(2);
        assertEquals("a new day [\"" + pic.getPath() + "\"]", top.content + " " + top.getImagesJson());
        // The update time is set during the save, so it falls between the clock read just before
        // the click and now.
        assertTrue(top.updatedAt >= before && top.updatedAt <= STimestamp.getCurEpoch());
        assertEquals(View.VISIBLE, vis(2, R.id.item_sib_image));

        // with the list filtered to a day, a new diary is dated that day at the current clock
        EditActivity.startActivityForResult(mMain.get(), -1, STimestamp.getDepoch(2024, 3, 5));
        assertEquals("2024-03-05 " + STimestamp.getClockString(STimestamp.getClock(STimestamp.getCurEpoch())),
                when(follow(mMain, EditActivity.class)));
    }

    @Test
    public void editKeepsTheIdAndChangesThatRowOnly() {
        int id = rcd(2).id;
        EditActivity edit = openToEdit(2);
        assertEquals("newer", text(edit, R.id.ste_edit_input));
        type(edit, "newer, edited");
        // the date (today the latest) then the time: each keeps the other
        String clock = text(edit, R.id.tv_edit_time);
        edit.findViewById(R.id.tv_edit_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's max date is in milliseconds; dividing by 1000 and taking its day must give
        // today.
        assertEquals(STimestamp.getDepoch(), STimestamp.getDepoch(date.getDatePicker().getMaxDate() / 1000));
        // DatePicker months count from 0, so 1 is February: the date becomes 2024-02-29.
        date.updateDate(2024, 1, 29);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2024-02-29 " + clock, when(edit));
        edit.findViewById(R.id.tv_edit_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 45);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2024-02-29 07:45", when(edit));
        edit.findViewById(R.id.stb_edit_save).performClick();
        back(mMain, edit, 5);
        // older; then newer under a month header of its own
        assertEquals(5, mList.getItemListSize());
        assertEquals("older " + id + " newer, edited", rcd(2).content + " " + rcd(4).id + " " + rcd(4).content);
    }

    @Test
    public void keptDraftIsMarkedAndComesBack() {
        int id = rcd(3).id;
        EditActivity edit = openToEdit(3);
        // Four seconds pass first, so the 3 s timing below is counted from the change itself.
        idle(4000);
        type(edit, "older, a draft");
        // the draft goes to the buffer 3 s after the change
        idle(2500);
        // At 2.5 s the buffer still holds the text as it was before the change.
        assertEquals("older", Configs.checkoutBufferRecord(id).content);
        idle(600);
        assertEquals("older, a draft", Configs.checkoutBufferRecord(id).content);

        edit.findViewById(R.id.sib_edit_back).performClick();
        answer(AlertDialog.BUTTON_POSITIVE); // keep
        // Leaving without saving finishes with result code 2; the stored diary keeps its old text.
        back(mMain, edit, 2);
        assertEquals("older", rcd(3).content);
        // Only the row whose draft was kept shows the draft mark; the other row at position 2 does
        // not.
        assertEquals(View.VISIBLE, vis(3, R.id.item_iv_draft));
        assertEquals(View.GONE, vis(2, R.id.item_iv_draft));
        assertEquals("older, a draft", text(openToEdit(3), R.id.ste_edit_input));
    }

    @Test
    public void droppedDraftIsGone() {
        EditActivity edit = add();
        type(edit, "not to keep");
        idle(3100);
        // The back key goes straight to onKeyDown, with a null event, and must raise the same
        // keep-or-drop dialog as the back button.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        answer(AlertDialog.BUTTON_NEGATIVE); // do not keep
        back(mMain, edit, 2);
        edit = add();
        // After dropping it, a new diary opens empty rather than with the text typed before.
        assertEquals("", text(edit, R.id.ste_edit_input));
    }

    @Test
    public void recordRules() {
        // Whitespace-only text with no pictures counts as empty; one real path is enough to make
        // it not empty.
        Record r = draft(-1, " \n ");
        assertTrue(r.isEmpty());
        r.setImages(Arrays.asList("", null, "/a"));
        assertFalse(r.isEmpty());

        // a copy: the text trimmed, at most 9 pictures in a list of its own
        List<String> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) twelve.add("/" + i);
        r.images = twelve;
        r.content = " text ";
        r.weather = 3;
        // Copying trims the text and caps the pictures at 9 in a new list. Adding one to the copy
        // gives 10 and leaves r's 12 alone.
        Record copy = new Record(r);
        copy.images.add("/x");
        assertEquals("text 10 12", copy.content + " " + copy.getImageCount() + " " + r.getImageCount());

        // sameWith: untrimmed text, every field, the pictures in order; a null or empty list alike
        assertFalse(copy.sameWith(r));
        r.content = "text";
        // Both sides are set from the same JSON, so they hold the same pictures in the same order.
        r.setImages(r.getImagesJson());
        copy.setImages(r.getImagesJson());
        assertTrue(copy.sameWith(r));
        Collections.swap(copy.images, 0, 1);
        assertFalse(copy.sameWith(r));
        copy.images = null;
        r.images = new ArrayList<>();
        assertTrue(copy.sameWith(r));
        r.weather = 0;
        assertFalse(copy.sameWith(r) || copy.sameWith(null));

        // setImages: empty paths dropped, the cap counting places; JSON null empties, null keeps
        twelve.set(0, "");
        twelve.set(4, null);
        r.setImages(twelve);
        r.setImages((String) null);
        // The cap counts the first nine places, 0 to 8. Places 0 ("") and 4 (null) are dropped,
        // leaving seven paths. The later setImages with a null String changes nothing.
        assertEquals("[\"/1\",\"/2\",\"/3\",\"/5\",\"/6\",\"/7\",\"/8\"]", r.getImagesJson());
        // The JSON text "null" empties the list, unlike a null String.
        r.setImages("null");
        assertEquals(0, r.getImageCount());
    }

    @Test
    public void bufferSlots() {
        // Each id can have a kept draft and a temp one. The steps below show which slot
        // checkoutBufferRecord reads and which slots each clear call and save empties.
        Record kept = draft(7, "kept");
        Configs.saveBufferRecord(kept);
        Configs.saveBufferRecordTemp(draft(7, "newer"));
        Configs.clearBufferRecordSelfTemp(8); // another id's: nothing
        assertEquals("newer", Configs.checkoutBufferRecord(7).content); // the temp over the saved
        assertNull(Configs.checkoutBufferRecord(8));
        Configs.clearBufferRecordSelfTemp(7); // its own: the temp only
        assertEquals("kept", Configs.checkoutBufferRecord(7).content);
        Configs.saveBufferRecordTemp(draft(-1, "new"));
        Configs.saveBufferRecord(kept); // drops the temp
        // Saving a kept draft cleared the temp slot, even though the temp belonged to id -1.
        assertFalse(Configs.hasBufferRecord(-1));
        Configs.saveBufferRecordTemp(draft(-1, "new"));
        assertTrue(Configs.hasBufferRecord(-1) && Configs.hasBufferRecord(7) && !Configs.hasBufferRecord(-2));
        // With id 3 having nothing kept, this clears only the temp slot, so -1 goes and 7 stays.
        Configs.clearBufferRecord(3); // another id: the temp slot only
        assertEquals("false true", Configs.hasBufferRecord(-1) + " " + Configs.hasBufferRecord(7));
        Configs.clearBufferRecordTemp(7);
        // After clearBufferRecordTemp(7), nothing at all is left for id 7.
        assertNull(Configs.checkoutBufferRecord(7));
    }

    private static Record draft(int id, String content) {
        Record r = new Record();
        r.id = id;
        r.content = content;
        return r;
    }

    private Record rcd(int pos) {
        return DiaryListView.getData(mList.getItem(pos)).rcd;
    }

    private int vis(int pos, int id) {
        // getChildAt takes an index among the laid-out children, hence the subtraction of the
        // first visible position.
        return mList.getChildAt(pos - mList.getFirstVisiblePosition()).findViewById(id).getVisibility();
    }

    private EditActivity add() {
        mMain.get().findViewById(R.id.sib_main_add).performClick();
        return follow(mMain, EditActivity.class);
    }

    /** The diary at pos, through its options bubble. */
    private EditActivity openToEdit(int pos) {
        // The row must already be on screen; unlike DiaryListTest.inRow, nothing scrolls here.
        mList.getChildAt(pos - mList.getFirstVisiblePosition()).findViewById(R.id.item_sib_options).performClick();
        mMain.get().findViewById(R.id.stb_opb_edit).performClick();
        EditActivity edit = follow(mMain, EditActivity.class);
        flush();
        return edit;
    }

    private static void type(Activity edit, String text) {
        ((TextView) edit.findViewById(R.id.ste_edit_input)).setText(text);
    }

    private static String when(Activity edit) {
        return text(edit, R.id.tv_edit_date) + " " + text(edit, R.id.tv_edit_time);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the click's posted work run on the paused main looper.
        idle(0);
    }

    /** A picture file, size px square, in the device's camera folder. */
    static File picture(int size) throws Exception {
        // Written as a 90-quality JPEG under the public DCIM folder, with the media-read
        // permission granted, so the app's picker can see it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        return file;
    }

    /** Starts the activity that main started last of its kind, main going to the background. */
    static <T extends Activity> T follow(ActivityController<MainActivity> main, Class<T> cls) {
        Intent intent = next(main.get(), cls);
        // Pausing and stopping MainActivity puts it in the background, as starting another screen
        // would on a device.
        main.pause().stop();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity from, Class<?> cls) {
        Intent intent;
        do {
            // Reads started intents in order, skipping those for other classes, such as permission
            // requests, until one targets cls.
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    /** The finished activity's result (result) goes back to main, which comes to the front. */
    static void back(ActivityController<MainActivity> main, Activity from, int result) {
        flush();
        assertTrue(from.isFinishing());
        assertEquals(result, shadowOf(from).getResultCode());
        // The finished activity's own intent stands in as the request, with its result code and
        // data, before MainActivity is restarted and resumed.
        shadowOf(main.get()).receiveResult(from.getIntent(), result, shadowOf(from).getResultIntent());
        main.restart().resume();
        flush();
    }
}
