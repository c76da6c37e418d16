/*
 * Robolectric tests that drive the text-note and checklist editors through their toolbar menus,
 * dialogs and fields. They then check the notesdata rows, the encrypted note file, the toasts, and
 * the shared or copied text. Each test starts from emptied storage. AsyncTasks go to a paused
 * executor, so the background part of a save runs only when the test calls tasks.runAll. Saved
 * notes are reopened from the first row of NotesListActivity to prove they load back.
 */
package kk.securenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.inno.securenote.R;

import java.io.File;
import java.nio.file.Files;

import kk.securenote.activity.ListEditorActivity;
import kk.securenote.activity.NotesEditorActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Queues background tasks until runAll, so each test decides exactly when a save's background
     * work happens.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void setUp() {
        AppDriver.resetStorage();
        // Installed before any editor starts, so their saving tasks land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    private Activity editor(Class<?> type) {
        return AppDriver.start(new Intent(app, type));
    }

    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(id, 0);
        AppDriver.idle();
    }

    private static boolean shown(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(id).isVisible();
    }

    private static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The order matters: the menu click queues the task, runAll runs its background part, and idle
     * delivers its result on the main looper.
     */
    private void save(Activity a) {
        menu(a, R.id.save_menu);
        tasks.runAll();
        AppDriver.idle();
    }

    /** The rows of notesdata as "title|category|favorite|notes_or_list;". */
    private String rows() {
        // Reads the table directly. favorite 0 means starred and 1 not, and notes_or_list is 1 for
        // a checklist and 0 for a text note; e.g. "Shopping|none|1|0;".
        Cursor c = new DBCommunicator(app).dbhelper.getReadableDatabase().rawQuery(
                "select title, category, favorite, notes_or_list from notesdata", null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2))
                    .append('|').append(c.getInt(3)).append(';');
        }
        c.close();
        return s.toString();
    }

    /** The one note file, which is also the one row's filepath. */
    private File noteFile() {
        File[] files = new File(Common.systemPath).listFiles();
        // Exactly one file must be in the notes folder, and the DB's list of file names must be
        // that same path, which ties the row to the file.
        assertEquals(1, files.length);
        assertEquals("[" + files[0] + "]", FileUtils.getAllFileNamesFromDB(new DBCommunicator(app)).toString());
        return files[0];
    }

    /** Opens the first row of the notes list, as the user does. */
    private Activity reopen() throws InterruptedException {
        // The list screen is opened with a recovery address already saved in the "kk" preferences.
        app.getSharedPreferences("kk", 0).edit().putString("recovery_mail", "a@b.c").commit();
        Activity list = AppDriver.start(new Intent(app, NotesListActivity.class));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return AppDriver.follow(list);
    }

    private static AlertDialog dialog() {
        // The newest dialog shown anywhere in the test; press acts on it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        AppDriver.idle();
    }

    /**
     * Depth-first search for the first EditText, used to reach the text field of the new-label
     * dialog.
     */
    private static EditText input(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = input(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String sharedText(Activity a) {
        // The share menu starts a chooser, and the actual send Intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void newNoteSavedEncryptedReopensReadOnlyAndUpdates() throws Exception {
        Activity a = editor(NotesEditorActivity.class);
        text(a, R.id.title, "Shopping");
        text(a, R.id.notes, "milk and bread");
        save(a);
        // A first save toasts "Saved"; saving an opened note toasts "Updated" (checked further
        // down).
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        File file = noteFile();
        // ISO-8859-1 maps every byte to one char, so "milk" stored as plain text would show up in
        // this string.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("milk"));
        // A new note gets category "none", favorite 1 (not starred) and notes_or_list 0 (text).
        assertEquals("Shopping|none|1|0;", rows());

        Activity b = reopen();
        assertTrue(b instanceof NotesEditorActivity);
        assertEquals("Shopping", text(b, R.id.title));
        assertEquals("milk and bread", text(b, R.id.notes));
        // An opened note is read-only: the body is not focusable and Save stays hidden until the
        // edit menu is used.
        assertFalse(b.findViewById(R.id.notes).isFocusable());
        assertFalse(shown(b, R.id.save_menu));
        menu(b, R.id.edit_menu);
        assertTrue(b.findViewById(R.id.notes).isFocusable());
        assertTrue(shown(b, R.id.save_menu));
        text(b, R.id.notes, "milk, bread, eggs");
        save(b);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        // The update rewrites the same file found earlier, and it decrypts to the new text.
        assertEquals("milk, bread, eggs", CroptoUtils.decryptReturnString(file, Common.key));
    }

    @Test
    public void aSaveWhoseEncryptionFailsLeavesNoPlaintextOnStorage() throws Exception {
        String key = Common.key;
        Common.key = "short"; // a DES key needs 8 bytes, so the encryption fails
        try {
            Activity a = editor(NotesEditorActivity.class);
            text(a, R.id.notes, "milk and bread");
            save(a);
        } finally {
            Common.key = key;
        }
        // Checks every file left in the folder, whatever its name, for the plain text.
        for (File f : new File(Common.systemPath).listFiles()) {
            assertFalse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("milk"));
        }
    }

    @Test
    public void emptyBodyUntitledNoteAndBackInEditMode() {
        Activity a = editor(NotesEditorActivity.class);
        text(a, R.id.title, "Only a title");
        save(a);
        // A title with an empty body is refused, and no row is written.
        assertEquals("Notes are empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows());

        text(a, R.id.title, "");
        text(a, R.id.notes, "A body longer than twenty characters");
        a.onBackPressed();
        assertEquals("Do you want to save changes?", shadowOf(dialog()).getMessage());
        // Negative keeps the editor open; the second back press then saves with positive.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        tasks.runAll();
        AppDriver.idle();
        assertTrue(a.isFinishing());
        // An untitled note takes the body's first 20 characters as its title: "A body longer than
        // twenty characters" becomes "A body longer than t".
        assertEquals("A body longer than t|none|1|0;", rows());

        Activity b = editor(NotesEditorActivity.class);
        text(b, R.id.notes, "never saved");
        b.onBackPressed();
        // Neutral discards the changes: the editor finishes and no second row appears.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(b.isFinishing());
        assertEquals("A body longer than t|none|1|0;", rows());
    }

    @Test
    public void starTagCopyShareDelete() throws Exception {
        Activity a = editor(NotesEditorActivity.class);
        text(a, R.id.title, "Plan");
        text(a, R.id.notes, "step one");
        save(a);
        File file = noteFile();

        Activity b = reopen();
        menu(b, R.id.favorite_menu);
        assertEquals("Marked as important", ShadowToast.getTextOfLatestToast());
        // Starring changes favorite from 1 to 0.
        assertEquals("Plan|none|0|0;", rows());

        b.findViewById(R.id.categoryParent).performClick();
        // Item 1 of the default labels (Work, Personal, Family, Education) is Personal.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("Personal", text(b, R.id.categoryText));
        assertEquals("Plan|Personal|0|0;", rows());
        // "Add New..." is the last entry, after the four default labels and each added one.
        for (int i = 0; i < 2; i++) {
            String label = i == 0 ? "Travel" : "Work";
            b.findViewById(R.id.categoryParent).performClick();
            // "Add New..." is item 4 on the first pass and item 5 on the second, once Travel has
            // been added. The second pass enters Work, which already exists, so it only toasts and
            // the category stays Travel.
            shadowOf(dialog()).clickOnItem(4 + i);
            input(dialog().getWindow().getDecorView()).setText(label);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("Tag already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("Plan|Travel|0|0;", rows());
        // The new label is saved after the four defaults.
        assertEquals("[Work, Personal, Family, Education, Travel]", Common.readLabels(b).toString());

        menu(b, R.id.copy_menu);
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy joins title and body with one newline; the share below uses a blank line
        // between them.
        assertEquals("Plan\nstep one", clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(b, R.id.share_menu);
        assertEquals("Plan\n\nstep one", sharedText(b));

        menu(b, R.id.delete_menu);
        // The confirmation names the note's title; Yes then removes the row and the file and
        // closes the editor.
        assertEquals("Are you sure you want to delete \"Plan\"?", shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        assertEquals("", rows());
        assertFalse(file.exists());
    }

    @Test
    public void fontSizeAndRuledPaperFromSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("fontsize", "24").putBoolean("isRuledText", true).commit();
        Activity a = editor(NotesEditorActivity.class);
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(View.GONE, a.findViewById(R.id.notes).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ruled_notes).getVisibility());
        assertEquals(24 * sp, ((TextView) a.findViewById(R.id.ruled_notes)).getTextSize(), 0.01);
        // The body uses the setting, 24sp, and the title is 3sp larger, 27sp; getTextSize is in
        // pixels, hence the scaledDensity factor.
        assertEquals(27 * sp, ((TextView) a.findViewById(R.id.title)).getTextSize(), 0.01);
        text(a, R.id.ruled_notes, "on ruled paper");
        save(a);
        assertEquals("on ruled paper", CroptoUtils.decryptReturnString(noteFile(), Common.key));
        // Opened again, the note shows its text in the ruled field.
        assertEquals("on ruled paper", text(reopen(), R.id.ruled_notes));
    }

    /** The checklist view that took the place of R.id.edittext (in the ScrollView). */
    private static ViewGroup checklist(Activity a) {
        ViewGroup root = (ViewGroup) a.findViewById(R.id.title).getParent();
        // Found by position: the fifth child of the title's parent, then its first child. It
        // breaks if the layout order changes.
        return (ViewGroup) ((ViewGroup) root.getChildAt(4)).getChildAt(0);
    }

    private static View cell(Activity a, int row, int col) {
        return ((ViewGroup) checklist(a).getChildAt(row)).getChildAt(col);
    }

    @Test
    public void checklistAddCheckSaveReopenShare() throws Exception {
        Activity a = editor(ListEditorActivity.class);
        text(a, R.id.title, "Groceries");
        for (String item : new String[] {"milk", "eggs", "bread"}) {
            // After each entry the last row is again an empty "Add new item" field, which the loop
            // relies on for the next item.
            EditText entry = (EditText) cell(a, checklist(a).getChildCount() - 1, 1);
            assertEquals("Add new item", entry.getHint().toString());
            entry.setText(item);
        }
        // Checks the second row, eggs; checked items are written after unchecked ones.
        cell(a, 1, 0).performClick();
        save(a);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File file = noteFile();
        // One line per item, prefixed "[ ] " or "[x] ", unchecked first: milk and bread before
        // eggs.
        assertEquals("[ ] milk\n[ ] bread\n[x] eggs", CroptoUtils.decryptReturnString(file, Common.key));
        assertEquals("Groceries|none|1|1;", rows());

        Activity b = reopen();
        assertTrue(b instanceof ListEditorActivity);
        // Three items plus the trailing entry row. In the opened read-only view that row is GONE
        // and the checkboxes are disabled.
        assertEquals(4, checklist(b).getChildCount());
        assertEquals("eggs", ((TextView) cell(b, 2, 1)).getText().toString());
        assertTrue(((CheckBox) cell(b, 2, 0)).isChecked());
        assertFalse(((CheckBox) cell(b, 0, 0)).isChecked());
        assertFalse(cell(b, 0, 0).isEnabled());
        assertEquals(View.GONE, checklist(b).getChildAt(3).getVisibility());

        b.findViewById(R.id.categoryParent).performClick();
        // Item 0 is Work, and the choice is written to the row at once.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("Groceries|Work|1|1;", rows());
        menu(b, R.id.share_menu);
        // Title, a blank line, then the same checklist text the file holds.
        assertEquals("Groceries\n\n[ ] milk\n[ ] bread\n[x] eggs", sharedText(b));
    }
}
