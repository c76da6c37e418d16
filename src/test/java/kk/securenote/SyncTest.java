/*
 * Covers account sync: sign-up, sign-in and sign-out on SyncActivity, the upload and download on
 * sign-in, and how saves, stars and deletes reach the server, whether the app is online, offline
 * or the server is down. Each test resets storage and starts a local server, which tearDown stops.
 * The app's AsyncTasks are queued on a paused executor and run only by await() or explicit runAll
 * calls. Offline is simulated by clearing the active network info saved at setup, and results are
 * checked through the server's notesOf and mails.
 */
package kk.securenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.inno.securenote.R;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kk.securenote.activity.NotesEditorActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.innobox.ServerSyncUtils;
import kk.securenote.innobox.SyncActivity;
import kk.securenote.stub.InnoBoxServer;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String MAIL = "ann@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBCommunicator db = new DBCommunicator(app);
    /** the app's AsyncTasks, run by await() on the test's thread, so none races the main thread */
    private final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * A test that restarts the server replaces this field, so tearDown stops whichever server is
     * current.
     */
    private InnoBoxServer server;
    /**
     * The connection present at setup, put back by online(true).
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetStorage();
        server = AppDriver.startServer();
        network = cm().getActiveNetworkInfo();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        // A null active network makes the app see no connection.
        shadowOf(cm()).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Up to 1000 rounds of running tasks, idling and sleeping 10 ms, about ten seconds plus work
     * time; the sleep gives work outside these tasks time to finish. Fails if the condition still
     * does not hold.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            tasks.runAll();
            AppDriver.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void note(String name, String title, String text) {
        AppDriver.noteRow(AppDriver.noteFile(name, text), title, "2024-01-02 10:00:00", "none", 1);
    }

    /** serverid of the row of the note file name, "" when none, null when no row */
    private String serverId(String name) {
        Cursor c = db.dbhelper.getReadableDatabase().rawQuery(
                "select serverid from notesdata where filepath = ?", new String[]{Common.systemPath + "/" + name});
        String id = c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        c.close();
        return id;
    }

    private String register() throws Exception {
        // Registers through ServerSyncUtils directly and reads the new user id from
        // Output.UserInfo.UserId in the JSON reply.
        return new JSONObject(ServerSyncUtils.getThis().registerUser(MAIL, "pw1")).getJSONObject("Output")
                .getJSONObject("UserInfo").getString("UserId");
    }

    private String signedIn() throws Exception {
        String uid = register();
        // Stores the id under server_user_id, the signed-in state the later syncs read, without
        // going through the sync screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_user_id", uid).commit();
        return uid;
    }

    private Activity sync() {
        return AppDriver.start(new Intent(app, SyncActivity.class));
    }

    private Activity list() {
        // A saved recovery address keeps the list from asking for one when it opens.
        app.getSharedPreferences("kk", 0).edit().putString("recovery_mail", "a@b.c").commit();
        return AppDriver.start(new Intent(app, NotesListActivity.class));
    }

    /** long-presses a row of the list and picks item (0 star, 2 delete) of its menu */
    private static void rowMenu(Activity a, int row, int item) {
        // The long-click listener is called directly with a null view; for item 2 the
        // confirmation's positive button (-1, BUTTON_POSITIVE) is pressed too.
        ListView list = a.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppDriver.idle();
        if (item == 2) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
            AppDriver.idle();
        }
    }

    private void saveNewNote(String text) throws InterruptedException {
        // Types into a new editor, fires the toolbar's save action and waits, running tasks, until
        // the editor finishes.
        Activity e = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NotesEditorActivity.class));
        type(e, R.id.notes, text);
        ((Toolbar) e.findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(R.id.save_menu, 0);
        await(e::isFinishing);
    }

    private String descriptions() {
        // The descriptions of all stored notes joined by the map values' toString; tests search
        // this for note text and isFavorite flags.
        return server.notesOf(MAIL).values().toString();
    }

    @Test
    public void signUpSignOutAndSignIn() throws Exception {
        Activity a = sync();
        // The second press, with every field empty, shows the empty-field toast.
        click(a, R.id.signup_button);
        click(a, R.id.signup_button);
        assertEquals("username or password empty", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username, MAIL);
        type(a, R.id.password, "pw1");
        type(a, R.id.confirm_password, "pw2");
        // Mismatched password and confirmation are rejected before anything is sent.
        click(a, R.id.signup_button);
        assertEquals("pin mismatched", ShadowToast.getTextOfLatestToast());
        type(a, R.id.confirm_password, "pw1");
        click(a, R.id.signup_button);
        // Signing up signs in too, and the screen shows the signed-in text with the address.
        await(() -> AppDriver.visibleTexts(a).contains("Signed in to InnoBox as " + MAIL));
        assertTrue(ShadowToast.showedToast("Signed in successfully"));
        // The stored pwd value differs from the typed password; the default "pw1" makes a missing
        // key fail the check as well.
        assertNotEquals("pw1", PreferenceManager.getDefaultSharedPreferences(app).getString("pwd", "pw1"));

        click(a, R.id.signout_button);
        // Signing out brings back the intro text.
        assertTrue(AppDriver.visibleTexts(a).contains("InnoBox keeps"));
        click(a, R.id.signin_button);
        type(a, R.id.username, MAIL);
        type(a, R.id.password, "wrong");
        click(a, R.id.signin_button);
        // A wrong password leaves the screen signed out and saves no user name.
        await(() -> ShadowToast.showedToast("Wrong password"));
        assertFalse(AppDriver.visibleTexts(a).contains("Signed in to"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast()); // no sync ran
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("uname"));

        // With the server stopped, signing in shows the network-check toast.
        server.stop();
        click(a, R.id.signin_button);
        await(() -> ShadowToast.showedToast(a.getString(R.string.check_network_connection)));
    }

    @Test
    public void aSyncCutOffAfterSignInIsNotShownAsDone() throws Exception {
        register();
        Activity a = sync();
        click(a, R.id.signin_button);
        type(a, R.id.username, MAIL);
        type(a, R.id.password, "pw1");
        click(a, R.id.signin_button);
        tasks.runNext(); // signs in; the download is queued
        // Stopping the server before the queued download runs makes that download fail; neither a
        // success toast nor a still-set syncingProcess flag may remain.
        server.stop();
        await(() -> ShadowToast.showedToast(a.getString(R.string.check_network_connection)));
        assertFalse(ShadowToast.showedToast("Notes synced successfully") || ServerSyncUtils.syncingProcess);
    }

    @Test
    public void signInUploadsLocalNotesAndDownloadsTheAccountsNotes() throws Exception {
        // another install of the account holds one note
        String uid = register();
        // Note 1 is uploaded under the account, then the database and storage are wiped, so this
        // install starts without it.
        note("1.txt", "Other", "from the other install");
        ServerSyncUtils.getThis().uploadAllDataWantToSync(Robolectric.buildActivity(Activity.class).get(), db, uid);
        app.deleteDatabase("securenotepad");
        AppDriver.resetStorage();

        // Only note 2 exists locally when signing in.
        note("2.txt", "Mine", "local text");
        Activity a = sync();
        click(a, R.id.signin_button);
        type(a, R.id.username, MAIL);
        type(a, R.id.password, "pw1");
        click(a, R.id.signin_button);
        await(() -> ShadowToast.showedToast("Notes synced successfully"));
        assertTrue(AppDriver.visibleTexts(a).contains("Signed in to InnoBox as " + MAIL));

        Map<String, String> held = server.notesOf(MAIL);
        // Signing in uploads the local note and keeps the other install's note, so the server
        // holds two.
        assertEquals(2, held.size());
        // The server keys notes by each row's serverid, so the local note's id must find a
        // description with its text.
        assertTrue(held.get(serverId("2.txt")).contains("\"content\":\"local text\""));
        assertNotNull(held.get(serverId("1.txt")));
        // The downloaded note is stored locally, encrypted with Common.key.
        assertEquals("from the other install",
                CroptoUtils.decryptReturnString(new File(Common.systemPath + "/1.txt"), Common.key));
    }

    @Test
    public void savingStarringAndDeletingReachTheServer() throws Exception {
        signedIn();
        note("1.txt", "Local", "not sent yet");
        saveNewNote("saved online");
        // The editor chooses the saved file's name, so it is found as the one file other than
        // 1.txt.
        String saved = new File(Common.systemPath).list((dir, n) -> !n.equals("1.txt"))[0];
        await(() -> server.notesOf(MAIL).containsKey(serverId(saved)));
        assertTrue(descriptions().contains("saved online"));

        Activity l = list();
        rowMenu(l, 0, 0); // the saved note (newest first), held by the server
        rowMenu(l, 1, 0); // the local note, not on the server yet
        // Starring the local note sends it as well; afterwards both are on the server and neither
        // is unstarred.
        await(() -> server.notesOf(MAIL).containsKey(serverId("1.txt")));
        assertEquals(2, server.notesOf(MAIL).size());
        assertFalse(descriptions().contains("\"isFavorite\":false"));
        // Row 0 is deleted twice, once for each note, and the server ends up empty.
        rowMenu(l, 0, 2);
        rowMenu(l, 0, 2);
        await(() -> server.notesOf(MAIL).isEmpty());
    }

    @Test
    public void changesMadeOfflineAreSentOnTheNextSync() throws Exception {
        String uid = signedIn();
        note("1.txt", "Starred", "star me");
        note("2.txt", "Deleted", "delete me");
        // Both notes reach the server while online, before anything is changed.
        ServerSyncUtils.getThis().uploadAllDataWantToSync(Robolectric.buildActivity(Activity.class).get(), db, uid);
        assertEquals(2, server.notesOf(MAIL).size());

        // From here the save, the star and the delete are made with no connection and stay local.
        online(false);
        saveNewNote("saved offline");
        Activity l = list();
        rowMenu(l, 1, 0); // row 0 is the newest: the saved note
        rowMenu(l, 2, 2);
        l.finish();
        // None of the offline changes has reached the server.
        assertFalse(descriptions().contains("saved offline") || descriptions().contains("\"isFavorite\":true"));

        online(true);
        note("3.txt", "Recovered", "recovered note"); // a row without a server id, as Recover notes adds
        // Back online, the sync screen and the list send the pending work: 2 uploaded, plus the
        // saved note, minus the deleted one, plus the recovered one, gives 3.
        sync();
        list();
        await(() -> server.notesOf(MAIL).size() == 3 && descriptions().contains("saved offline")
                && descriptions().contains("recovered note"));
        assertTrue(descriptions().contains("\"isFavorite\":true"));
    }

    @Test
    public void changesMadeWhileTheServerIsDownAreSentLater() throws Exception {
        String uid = signedIn();
        note("1.txt", "Starred", "star me");
        note("2.txt", "Deleted", "delete me");
        ServerSyncUtils.getThis().uploadAllDataWantToSync(Robolectric.buildActivity(Activity.class).get(), db, uid);
        // With the server down, the save, star and delete all fail to send.
        server.stop();
        saveNewNote("saved while down");
        Activity l = list();
        rowMenu(l, 1, 0); // row 0 is the newest: the saved note
        rowMenu(l, 2, 2);
        l.finish();
        // Running the tasks lets these failed attempts finish before the server comes back.
        list(); // its sync fails too
        tasks.runAll();
        AppDriver.idle();

        // Restarted on the port taken from Common.serverUrl, with a folder under the parent of
        // external storage as its data location.
        server = InnoBoxServer.start(URI.create(Common.serverUrl).getPort(),
                new File(System.getenv("EXTERNAL_STORAGE") + "/../innobox"));
        list();
        // 2 uploaded, plus the saved note, minus the deleted one, gives 2, one of them starred.
        await(() -> server.notesOf(MAIL).size() == 2 && descriptions().contains("saved while down")
                && descriptions().contains("\"isFavorite\":true"));
    }

    @Test
    public void forgotCloudPassword() throws Exception {
        register();
        Activity a = sync();
        click(a, R.id.signin_button);
        // Asking for a reset with no address typed only prompts for one.
        click(a, R.id.forget_password);
        assertEquals("Type your email id", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username, MAIL);
        click(a, R.id.forget_password);
        // Confirming the dialog makes the server record one mail addressed to the account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        await(() -> server.mails.size() == 1);
        assertTrue(server.mails.get(0).startsWith("To: " + MAIL));

        online(false);
        // With no connection the request is refused at once with the network-check toast.
        click(a, R.id.forget_password);
        assertEquals(a.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
    }
}
