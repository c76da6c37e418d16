/*
 * Exercises the preference screen through Robolectric: lock type and pattern, password change,
 * recovery e-mail, backup and restore, note recovery and display options. Each test resets
 * storage, grants storage permissions and routes AsyncTasks to a paused executor, so background
 * work runs only when tap() or answer() calls runAll between main-looper idles. tap() starts the
 * settings activity once per test, reuses it, and clicks the preference row with the given key;
 * the dialogs this opens are then driven through pick() and answer(). Activities started from
 * settings are opened with AppDriver.follow, and their results are fed back with receiveResult.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inno.securenote.R;

import kk.securenote.activity.LoginMainActivity;
import kk.securenote.activity.NotesEditorActivity;
import kk.securenote.activity.NotesSettingsActivity;
import kk.securenote.backup.BackUpProcess;
import kk.securenote.backup.NewBackUpObject;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * AsyncTasks the app queues wait here until runAll, so backups, restores and recovery run at
     * known points in each test.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private File backups;
    /**
     * Null until the first tap; kept for the rest of the test, so later taps and delivered results
     * all reach the same screen.
     */
    private PreferenceActivity settings;

    @Before
    public void setUp() {
        // The backup folder under the reset storage root; exists() and list() show whether, and
        // how many, zip files a backup wrote.
        backups = new File(AppDriver.resetStorage(), "SecureNotePlusBackup");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    private Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Opens the settings as the notes list does and taps the preference with this key. */
    private void tap(String key) {
        // Started lazily, so a test that never taps a preference never opens the settings screen.
        if (settings == null) {
            settings = (PreferenceActivity) AppDriver.start(intent(NotesSettingsActivity.class));
        }
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item of a PreferenceActivity's list is a Preference; matching on its key keeps
            // the helper independent of row order.
            if (key.equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey())) {
                // Idle, run the tasks, then idle again: the click may post work that queues a
                // task, and the task's result is posted back to the main looper.
                list.performItemClick(null, i, i);
                AppDriver.idle();
                tasks.runAll();
                AppDriver.idle();
                return;
            }
        }
        // An unknown key fails the test with the key as its message.
        throw new AssertionError(key);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        AppDriver.idle();
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null if there is none;
     * answer() uses it to reach a dialog's input field without an id.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the latest dialog's field, presses its positive button and lets the task run. */
    private String answer(String text) {
        field(dialog().getWindow().getDecorView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        tasks.runAll();
        AppDriver.idle();
        // Returns the latest toast, which may be one left from an earlier step if this press
        // showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets a field, clicks a button and returns the latest toast; queued tasks are not run, so
     * only checks made synchronously on the click show up.
     */
    private static String type(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A note stored as the editors store it. */
    private static String note(String name, String text, boolean inDb) {
        // With inDb false the file has no notesdata row, which is the case that recovery has to
        // find.
        String path = AppDriver.noteFile(name + ".txt", text);
        if (inDb) {
            AppDriver.noteRow(path, name, "2024-01-01 10:00:00", "none", 1);
        }
        return path;
    }

    private static String notesInDb() {
        // List toString gives "[path]" for one row and "[a, b]" for two, so tests compare against
        // bracketed paths.
        return FileUtils.getAllFileNamesFromDB(new DBCommunicator(RuntimeEnvironment.getApplication()))
                .toString();
    }

    /** The screen the app opens at start: the pattern lock or the password login. */
    private String lockScreen() {
        Activity main = AppDriver.start(intent(LoginMainActivity.class));
        // The short class name of the activity LoginMainActivity launches shows which lock is
        // active.
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    private void drawAndSave(int cell) throws Exception {
        // Each of the two rounds taps cell 1, then the given cell, then done; afterwards the
        // pattern activity's result is read.
        Activity pattern = AppDriver.follow(settings);
        for (int round = 0; round < 2; round++) {
            pattern.findViewById(com.kk.android.lockpattern.R.id.lockpattern_cell_1).performClick();
            pattern.findViewById(cell).performClick();
            pattern.findViewById(com.kk.android.lockpattern.R.id.lockpattern_done).performClick();
        }
        // The result is delivered to settings under the pattern activity's intent, as it would be
        // when that activity finishes.
        shadowOf(settings).receiveResult(pattern.getIntent(), shadowOf(pattern).getResultCode(),
                shadowOf(pattern).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void lockTypeAsksForAPatternFirst() throws Exception {
        tap("locktype");
        // Option 0 enables the pattern lock, but the app keeps opening the password login until a
        // pattern is saved.
        pick(0);
        assertEquals("kk.securenote.activity.LoginActivity", lockScreen());
        drawAndSave(com.kk.android.lockpattern.R.id.lockpattern_cell_5);
        assertEquals("Pattern saved", ShadowToast.getTextOfLatestToast());
        assertEquals("kk.securenote.activity.LoginPatternActivity", lockScreen());
        // Cells 1 then 5 read back from the pattern data as "15"; after the change, cells 1 then 9
        // give "19".
        assertEquals("15", new String(FileUtils.readPatternData(settings)));

        tap("changepattern");
        drawAndSave(com.kk.android.lockpattern.R.id.lockpattern_cell_9);
        assertEquals("19", new String(FileUtils.readPatternData(settings)));

        tap("locktype");
        // Option 1 switches back to the password login.
        pick(1);
        assertEquals("kk.securenote.activity.LoginActivity", lockScreen());
        // with a pattern stored, enabling needs no new one
        tap("locktype");
        pick(0);
        // No pattern screen is started; the stored pattern becomes active at once.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("kk.securenote.activity.LoginPatternActivity", lockScreen());
    }

    @Test
    public void changePasswordAsksForTheOldOneFirst() throws Exception {
        // The old password is inserted straight into the noteslogin table, so the change screen
        // has one to check against.
        ContentValues cv = new ContentValues();
        cv.put("password", "old1");
        cv.put("datetxt", "today");
        new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(cv, "noteslogin");
        tap("changepassword");
        Activity change = AppDriver.follow(settings);
        // At first only the current-password step is visible.
        assertEquals("Current password\nOK\n", AppDriver.visibleTexts(change));
        assertEquals("Please enter the password", type(change, R.id.login_password_txt, "", R.id.login_but));
        assertEquals("Incorrect password", type(change, R.id.login_password_txt, "old", R.id.login_but));
        // The right old password moves the screen to the new-password fields, which reject an
        // empty entry and a mismatched repeat.
        type(change, R.id.login_password_txt, "old1", R.id.login_but);
        assertEquals("Please enter the password", type(change, R.id.password_txt, "", R.id.create_pw_but));
        type(change, R.id.password_txt, "new1", R.id.create_pw_but);
        assertEquals("Passwords do not match", type(change, R.id.re_password_txt, "new2", R.id.create_pw_but));
        assertEquals("Password changed", type(change, R.id.re_password_txt, "new1", R.id.create_pw_but));
        assertTrue(change.isFinishing());

        // A fresh launch then logs in with the new password and reaches the notes list.
        Activity login = AppDriver.follow(AppDriver.start(intent(LoginMainActivity.class)));
        type(login, R.id.login_password_txt, "new1", R.id.login_but);
        assertEquals("NotesListActivity", AppDriver.follow(login).getClass().getSimpleName());
    }

    @Test
    public void recoveryEmailPickedOrTyped() throws Exception {
        // One registered account gives the e-mail screen's list a row to pick.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("me@example.com", "com.google"));
        tap("recoveryemail");
        Activity mail = AppDriver.follow(settings);
        shadowOf((ListView) mail.findViewById(R.id.mailids_listview)).performItemClick(0);
        EditText text = mail.findViewById(R.id.email_edittext);
        assertEquals("me@example.com", text.getText().toString());
        // Empty, then an address with no domain, then a valid one; only the last finishes the
        // screen and is stored under recovery_mail in the "kk" preferences.
        text.setText("");
        shadowOf(mail).clickMenuItem(R.id.action_done);
        assertEquals("E-mail is empty", ShadowToast.getTextOfLatestToast());
        text.setText("me@");
        shadowOf(mail).clickMenuItem(R.id.action_done);
        assertEquals("Invalid e-mail address", ShadowToast.getTextOfLatestToast());
        text.setText("typed@example.org");
        shadowOf(mail).clickMenuItem(R.id.action_done);
        assertTrue(mail.isFinishing());
        assertEquals("typed@example.org",
                settings.getSharedPreferences("kk", 0).getString("recovery_mail", ""));
    }

    @Test
    public void backupThenRestoreWithPassword() throws Exception {
        tap("restoreNotes");
        // Before any backup exists, restore finds no file.
        assertEquals("No backup file found", ShadowToast.getTextOfLatestToast());
        String path = note("Shopping", "milk and eggs", true);
        tap("backupNotes");
        // An empty password writes nothing; the backup folder is not even created.
        answer("");
        assertFalse(backups.exists());
        tap("backupNotes");
        assertEquals("Backup saved", answer("secret"));
        // The first backup is numbered 1.
        assertEquals("[SecureNotePlusBackup1.zip]", Arrays.toString(backups.list()));

        // The note's file and its row are both removed, so only the restore can bring it back.
        new File(path).delete();
        new DBCommunicator(settings).deleteTable("notesdata", path);
        tap("restoreNotes");
        // A wrong password restores nothing.
        assertEquals("Passwords do not match", answer("wrong"));
        assertEquals("[]", notesInDb());
        tap("restoreNotes");
        assertEquals("Notes restored", answer("secret"));
        assertEquals("[" + path + "]", notesInDb());
        // The restored file decrypts with Common.key to the original text.
        assertEquals("milk and eggs", CroptoUtils.decryptReturnString(new File(path), Common.key));
    }

    @Test
    public void restoreChoosesAmongBackups() throws Exception {
        note("Shopping", "milk and eggs", true);
        tap("backupNotes");
        answer("secret");
        tap("backupNotes");
        answer("secret");
        // Besides the two numbered backups in the backup folder, a plain-text file with an
        // unnumbered backup name is placed in Download.
        new File(backups.getParent(), "Download").mkdirs();
        FileUtils.writeFileContent(backups.getParent() + "/Download/SecureNotePlusBackup.zip", "x");

        String[] choices = { "SecureNotePlusBackup.zip", "SecureNotePlusBackup2.zip" };
        String[] results = { "Invalid file", "Restored; 1 notes failed" };
        for (int c = 0; c < 2; c++) {
            tap("restoreNotes");
            ListView list = dialog().getListView();
            // The chooser lists three files: the two numbered backups and the one in Download.
            assertEquals(3, list.getCount());
            for (int i = 0; i < 3; i++) {
                if (list.getItemAtPosition(i).equals(choices[c])) {
                    list.performItemClick(null, i, i);
                }
            }
            // Confirming the choice leads to the password prompt that answer() fills.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
            // The Download file is refused as invalid; backup 2 restores but reports one failed
            // note.
            assertEquals(results[c], answer("secret"));
        }
    }

    @Test
    public void backupAfterAnOlderOneIsDeletedKeepsTheNewest() throws Exception {
        note("Shopping", "milk and eggs", true);
        tap("backupNotes");
        answer("secret");
        tap("backupNotes");
        answer("secret");
        // Deleting backup 1 leaves only 2, and the next backup becomes 3, one past the highest
        // remaining number rather than the free number 1.
        new File(backups, "SecureNotePlusBackup1.zip").delete();
        tap("backupNotes");
        assertEquals("Backup saved", answer("secret"));
        String[] names = backups.list();
        Arrays.sort(names);
        assertEquals("[SecureNotePlusBackup2.zip, SecureNotePlusBackup3.zip]", Arrays.toString(names));
    }

    @Test
    public void restoreRefusesABackupHoldingOtherObjects() throws Exception {
        // Builds a zip that holds only a config object whose raw notes list contains a bare File,
        // written in the way a backup is zipped; restore answers Invalid file.
        ArrayList notes = new ArrayList();
        notes.add(new File("Shopping.txt"));
        NewBackUpObject config = new NewBackUpObject();
        config.setPassword("secret");
        config.setNotesList(notes);
        File file = new File(backups.getParent(), "SecureNotePlusBackup.config");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(config);
        out.close();
        backups.mkdirs();
        BackUpProcess.zipFiles(new File[] { file }, backups + "/SecureNotePlusBackup1.zip");
        file.delete();
        tap("restoreNotes");
        assertEquals("Invalid file", answer("secret"));
    }

    @Test
    public void recoverNotesListsFilesTheDbLacks() throws Exception {
        // Kept has a file and a row, Lost only a file; recovery adds Lost's path to the database,
        // so both paths are listed in that order.
        String kept = note("Kept", "in the list", true);
        String lost = note("Lost", "found again", false);
        tap("recoverNotes");
        assertEquals("Recovery finished", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + kept + ", " + lost + "]", notesInDb());
    }

    @Test
    public void fontSizeRuledTextMoreAppsPrivacyPolicy() throws Exception {
        tap("fontsize");
        // Font-size option 2 makes the editor's ruled text view 22 in size.
        pick(2);
        // One tap on isRuledText turns ruled text on, so a new editor shows the ruled view.
        tap("isRuledText");
        TextView ruled = AppDriver.start(intent(NotesEditorActivity.class)).findViewById(R.id.ruled_notes);
        assertEquals(View.VISIBLE, ruled.getVisibility());
        assertEquals(22f, ruled.getTextSize(), 0.1f);

        // The moreapps and privacypolicy preferences start view intents carrying a market search
        // URI and the policy URL.
        tap("moreapps");
        assertEquals("market://search?q=pub:SampleWorks",
                shadowOf(settings).getNextStartedActivity().getDataString());
        tap("privacypolicy");
        assertEquals("http://privacy.example/privacypolicy.html",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
