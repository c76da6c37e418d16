/*
 * Robolectric tests for the older login and editor screens, the info and password dialogs, the
 * file encryption helpers, and the two GetOldFiles classes that import note files into the
 * database. Each screen is started by its own Intent through AppDriver. The click helper runs the
 * paused AsyncTask executor and idles the main looper before reading the latest toast, so
 * background work completes first. find, text, type and click accept either an Activity or a
 * Dialog, so the same helpers drive the forgot-password and password dialogs. Storage is reset
 * before each test, and files are checked under Common.systemPath.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.inno.securenote.R;

import kk.securenote.activity.NotesListActivity;
import kk.securenote.fileutils.DecryptReturnString;
import kk.securenote.fileutils.DecryptaFile;
import kk.securenote.fileutils.EncryptaFile;
import kk.securenote.fragments.NotesListBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The older screens, opened by their own Intents, and the older helpers. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Holds AsyncTasks until click calls runAll; setUp installs it as the executor for each test
     * instance.
     */
    private PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        AppDriver.resetStorage();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private Activity start(Class<?> screen) {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private View find(Object in, int id) {
        // Anything that is not an Activity is cast to Dialog, so other types throw
        // ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
    }

    private String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private void type(Object in, int id, String text) {
        ((EditText) find(in, id)).setText(text);
    }

    /**
     * The toast record is not reset here, so a click that shows no toast returns the text of the
     * previous toast.
     */
    private String click(Object in, int id) {
        find(in, id).performClick();
        background.runAll();
        AppDriver.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the button showing the text; returns the screen or the action (and data) it started. */
    private String tap(Activity page, int text) {
        // Finds the views showing the string resource and clicks the first one; a chooser's
        // wrapped intent is unwrapped. Without a component the result is the action, a space and
        // the data string, which prints "null" when there is no data.
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, page.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        next = next.hasExtra(Intent.EXTRA_INTENT) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
        return next.getComponent() != null ? next.getComponent().getClassName()
                : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void loginPageCreatesLogsInAndRecovers() {
        Activity page = start(LoginPage.class);
        // The older screen covers the same empty, mismatch and saved cases with its own toast
        // texts.
        assertEquals("Enter password", click(page, R.id.create_pw_but));
        type(page, R.id.password_txt, "secret");
        type(page, R.id.re_password_txt, "other");
        assertEquals("Password miss match", click(page, R.id.create_pw_but));
        type(page, R.id.re_password_txt, "secret");
        assertEquals("Password Saved", click(page, R.id.create_pw_but));
        assertEquals(View.GONE, page.findViewById(R.id.before_login_lay).getVisibility());

        // With no recovery questions stored, forgot password shows a not-set message; the three
        // rows then added to passwordrecovery make the next tap open the question dialog.
        click(page, R.id.forgetpw_txt);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("You are not yet set this option."));
        DBCommunicator db = new DBCommunicator(page);
        for (int i = 1; i <= 3; i++) {
            ContentValues row = new ContentValues();
            row.put("question", "Question " + i);
            row.put("answer", "a" + i);
            db.insertvalues(row, "passwordrecovery");
        }
        click(page, R.id.forgetpw_txt);
        Dialog forgot = ShadowDialog.getLatestDialog();
        // The second question appears in the second field; empty answers and a wrong third answer
        // each give their own toast, and correct answers show the saved password.
        assertEquals("Question 2", text(forgot, R.id.recovery2));
        assertEquals("Answers should not be Empty", click(forgot, R.id.save_click));
        type(forgot, R.id.recover_txt1, "a1");
        type(forgot, R.id.recover_txt2, "a2");
        type(forgot, R.id.recover_txt3, "wrong");
        assertEquals("Sorry mismatch", click(forgot, R.id.save_click));
        type(forgot, R.id.recover_txt3, "a3");
        click(forgot, R.id.save_click);
        assertEquals("Your password is secret",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertEquals("kk.securenote.activity.AboutUsActivity", tap(page, R.string.info));
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:SampleWorks", tap(page, R.string.more_apps));
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/SampleWorks", tap(page, R.string.facebook));
        assertEquals(Intent.ACTION_VIEW + " https://twitter.com/sampleworks", tap(page, R.string.twitter));
        assertEquals(Intent.ACTION_SEND + " null", tap(page, R.string.older_mail));

        // A new instance checks against the saved password: a wrong one shows "Incorrect", and the
        // correct one starts the notes list and finishes the page.
        page = start(LoginPage.class);
        type(page, R.id.login_password_txt, "wrong");
        assertEquals("Incorrect", click(page, R.id.login_but));
        type(page, R.id.login_password_txt, "secret");
        click(page, R.id.login_but);
        assertEquals(NotesListActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void editorPageSavesEncryptedOpensEditsSharesDeletes() throws Exception {
        Activity editor = start(EditorPage.class);
        type(editor, R.id.title, "Shop");
        type(editor, R.id.notes, "milk and bread");
        // Saving writes a single file whose bytes, read as ISO-8859-1 so that every byte maps to
        // one char, do not contain the plain text.
        assertEquals("Saved", click(editor, R.id.save_but));
        File[] files = new File(Common.systemPath).listFiles();
        assertEquals(1, files.length);
        assertFalse(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").contains("milk"));

        // Opening an existing note passes a bean with the file path in the "notes" extra, and the
        // editor shows the plain text.
        NotesListBean bean = new NotesListBean();
        bean.setFilepath(files[0].getPath());
        bean.setTitle("shop");
        Intent open = new Intent(editor, EditorPage.class).putExtra("notes", bean);
        editor = AppDriver.start(open);
        assertEquals("milk and bread", text(editor, R.id.notes));
        // Edit mode allows the text to change; saving then reports Updated, and a later open shows
        // the new text.
        click(editor, R.id.edit_but);
        type(editor, R.id.notes, "milk, bread and tea");
        assertEquals("Updated", click(editor, R.id.save_but));

        editor = AppDriver.start(open);
        assertEquals("milk, bread and tea", text(editor, R.id.notes));
        click(editor, R.id.share_but);
        assertEquals("milk, bread and tea", shadowOf(editor).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Delete asks for confirmation; afterwards both the file and every notesdata row are gone,
        // and the editor is finishing.
        click(editor, R.id.delete_but);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(files[0].exists());
        Cursor rows = new DBCommunicator(editor).dbhelper.getReadableDatabase()
                .rawQuery("select * from notesdata", null);
        assertEquals(0, rows.getCount());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorPageLeavesNoPlaintextWhenEncryptionFails() throws Exception {
        File blocked = new File(Common.systemPath, "test1.txt");
        blocked.mkdirs(); // the encryption cannot write a temporary file of this name
        Activity editor = start(EditorPage.class);
        type(editor, R.id.title, "Shop");
        type(editor, R.id.notes, "milk and bread");
        click(editor, R.id.save_but);
        // The equals check comes first, so readAllBytes is never called on the blocked directory;
        // the test passes only if no other file holds the plain text.
        for (File f : new File(Common.systemPath).listFiles()) {
            assertTrue(f.equals(blocked) || !new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("milk"));
        }
    }

    @Test
    public void fileEncryptionKeepsTheNoteWhenItFailsOrItsNameIsTheTemporaryOne() throws Exception {
        // Encrypting and then decrypting with the same key returns the text; a decrypt with a
        // wrong key leaves the file still readable with the right key.
        String key = "5f2d7c9aKEY";
        File note = new File(Common.systemPath, "test1.txt");
        new File(Common.systemPath).mkdirs();
        FileUtils.writeFileContent(note.getPath(), "milk and bread");
        new EncryptaFile(note, key);
        assertEquals("milk and bread", new DecryptReturnString(note, key).getOutput());
        new DecryptaFile(note, "wrong key");
        assertEquals("milk and bread", new DecryptReturnString(note, key).getOutput());

        // A note that AppDriver writes under the temporary name test1.txt survives a wrong-key
        // decrypt through CroptoUtils and still reads back with Common.key.
        note = new File(AppDriver.noteFile("test1.txt", "tea"));
        CroptoUtils.decryptAFile(note, "wrong key");
        assertEquals("tea", CroptoUtils.decryptReturnString(note, Common.key));
    }

    @Test
    public void infoDialogShowsInfoPageAndPasswordDialogReturnsText() throws Exception {
        Activity page = start(LoginPage.class);
        // The constructor shows the dialog by itself; the dialog is titled Info, its web view
        // loads the bundled securenote.html, and the asset open throws if that file is absent.
        new InfoDialog(page);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Info", text(info, android.R.id.title));
        WebView web = info.findViewById(R.id.web1);
        assertEquals("file:///android_asset/securenote.html", shadowOf(web).getLastLoadedUrl());
        page.getAssets().open("securenote.html").close();

        final boolean[] clicked = {false};
        // The listener runs when Go is clicked, and getString afterwards returns the typed text.
        ConformPasswordDialog ask = new ConformPasswordDialog(page, "Password", "Go", v -> clicked[0] = true);
        ask.show();
        type(ask, R.id.password_txt, "typed");
        click(ask, R.id.go_but);
        assertTrue(clicked[0]);
        assertEquals("typed", ask.getString());
    }

    @Test
    public void bothGetOldFilesListNotesAndInsertRows() throws Exception {
        // The folder holds a note file and a backup config file; the utility GetOldFiles lists
        // only the note, while the package's own GetOldFiles lists both files.
        File folder = new File(Common.systemPath);
        folder.mkdirs();
        new File(folder, "plan.txt").createNewFile();
        new File(folder, "SecureNotePlusBackup.config").createNewFile();
        DBCommunicator db = new DBCommunicator(RuntimeEnvironment.getApplication());

        kk.securenote.utility.GetOldFiles current = new kk.securenote.utility.GetOldFiles();
        ArrayList<String> notes = current.getFiles(Common.systemPath);
        assertEquals(1, notes.size());
        // Both classes insert the same note, which gives two rows, each with the full path and the
        // title without its extension.
        current.insertOldFilesToDB(notes, db);
        ArrayList<String> all = new GetOldFiles().getFiles(Common.systemPath);
        assertEquals(2, all.size());
        new GetOldFiles().insertOldFilesToDB(notes, db);

        Cursor rows = db.dbhelper.getReadableDatabase()
                .rawQuery("select filepath, title from notesdata", null);
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            assertEquals(Common.systemPath + "/plan.txt", rows.getString(0));
            assertEquals("plan", rows.getString(1));
        }
    }

    @Test
    public void getOldFilesTakeNamesWithoutADotAndAPathThatIsNoFolder() throws Exception {
        // A file whose name has no dot is still listed, and its title is the whole name.
        File readme = new File(Common.systemPath, "readme");
        readme.getParentFile().mkdirs();
        readme.createNewFile();
        DBCommunicator db = new DBCommunicator(RuntimeEnvironment.getApplication());
        kk.securenote.utility.GetOldFiles current = new kk.securenote.utility.GetOldFiles();
        current.insertOldFilesToDB(current.getFiles(Common.systemPath), db);
        Cursor rows = db.dbhelper.getReadableDatabase().rawQuery("select title from notesdata", null);
        assertTrue(rows.moveToFirst());
        assertEquals("readme", rows.getString(0));

        // Given the path of a file instead of a folder, getFiles returns an empty list.
        assertEquals(0, current.getFiles(readme.getPath()).size());
    }
}
