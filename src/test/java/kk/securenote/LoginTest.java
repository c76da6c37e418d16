/*
 * Robolectric tests for the lock screens: the password screen, the pattern screen, the
 * forgot-password mail and the about screen. Each test starts from storage reset by AppDriver in
 * setUp. It reaches a screen through launchToScreen or AppDriver.start, drives views by id or by
 * visible text, and reads results from the latest toast, dialog, permission request or started
 * Intent. The helpers that click call AppDriver.idle afterwards, so posted work runs before the
 * assertions. The mail test keeps its stub server in a field so that tearDown can stop it.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.inno.securenote.R;

import kk.securenote.activity.AboutUsActivity;
import kk.securenote.activity.LoginActivity;
import kk.securenote.activity.LoginPatternActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.stub.InnoBoxServer;
import kk.securenote.utility.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Application context whose "kk" shared preferences hold the lock type and the recovery
     * address that the tests preset.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the mail test and null otherwise, which is why tearDown checks it before
     * stopping.
     */
    private InnoBoxServer server;

    @Before
    public void setUp() {
        // Clears storage before each test, so a password or pattern saved by an earlier test
        // cannot change which screen opens.
        AppDriver.resetStorage();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Launches from the splash screen and follows two started screens in turn; the tests assert
     * this lands on LoginActivity with no pattern and on LoginPatternActivity after
     * lockWithPattern.
     */
    private Activity launchToScreen() throws Exception {
        Activity splash = AppDriver.launch();
        return AppDriver.follow(AppDriver.follow(splash));
    }

    /**
     * Enables the pattern lock in preferences and stores the pattern through FileUtils; commit
     * writes synchronously, so the next launch already sees the lock type.
     */
    private void lockWithPattern(Activity any, String pattern) {
        app.getSharedPreferences("kk", 0).edit().putString("locktype", "Enable").commit();
        FileUtils.writePatternData(pattern.toCharArray(), any);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast record first so the returned text belongs to this click; it returns null
     * when the click shows no toast, as a correct login does.
     */
    private static String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppDriver.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view showing the text. */
    private static void clickText(Activity a, String text) {
        // Searches the whole window from the decor view, so any TextView in the window can match,
        // not just those in the content layout.
        View found = find(a.getWindow().getDecorView(), text);
        // Fails with the searched text as the message when nothing shows it, instead of a
        // NullPointerException on the click.
        assertNotNull(text, found);
        found.performClick();
        AppDriver.idle();
    }

    /**
     * Depth-first search that checks a node before its children and the children in index order,
     * returning the first TextView whose whole text equals the argument, or null; buttons match as
     * well because Button extends TextView.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the lock stand-in's cells '1'..'9' in order, then Confirm. */
    private static void drawPattern(Activity a, String cells) {
        // Each character selects a cell by the resource name lockpattern_cell_ plus that
        // character, so "1235" taps cells 1, 2, 3 and 5 in that order.
        for (char c : cells.toCharArray()) {
            a.findViewById(a.getResources().getIdentifier("lockpattern_cell_" + c, "id", a.getPackageName()))
                    .performClick();
        }
        a.findViewById(com.kk.android.lockpattern.R.id.lockpattern_done).performClick();
        AppDriver.idle();
    }

    private static void confirmDialog() {
        // Presses the positive button of the most recent alert dialog, so a dialog must already
        // have been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static void grantStorage() {
        // Grants both storage permissions to the application, so later logins find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startOpensPasswordScreenOrPatternScreenWhenLocked() throws Exception {
        // With empty storage the first screen is the password screen in create mode.
        Activity first = launchToScreen();
        assertTrue(first instanceof LoginActivity);
        assertTrue(AppDriver.visibleTexts(first).contains("Create password"));

        lockWithPattern(first, "1235");
        Activity locked = launchToScreen();
        assertTrue(locked instanceof LoginPatternActivity);
    }

    @Test
    public void createPasswordThenLogInToNotesList() throws Exception {
        Activity login = launchToScreen();
        // With the fields empty, the create button only shows the enter-password toast.
        assertEquals("Please enter the password", click(login, R.id.create_pw_but));
        type(login, R.id.password_txt, "secret");
        type(login, R.id.re_password_txt, "other");
        assertEquals("Passwords do not match", click(login, R.id.create_pw_but));
        type(login, R.id.re_password_txt, "secret");
        assertEquals("Password saved", click(login, R.id.create_pw_but));
        // Saving switches this same screen to its after-login layout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.after_login_lay).getVisibility());

        type(login, R.id.login_password_txt, "secret");
        // A correct password shows no toast, so click returns null here.
        assertEquals(null, click(login, R.id.login_but));
        // Storage permission is asked first, the list waits.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action;
        // reading it consumes it, so the later getNextStartedActivity checks see the Info and More
        // apps intents.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(login).getNextStartedActivity().getAction());
        grantStorage();

        // With the permission granted, a wrong password and an empty password each give their own
        // toast.
        type(login, R.id.login_password_txt, "wrong");
        assertEquals("Incorrect password", click(login, R.id.login_but));
        type(login, R.id.login_password_txt, "");
        assertEquals("Please enter the password", click(login, R.id.login_but));

        clickText(login, "Info");
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        clickText(login, "More apps");
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

        // A new start reads the saved password.
        login = launchToScreen();
        // The relaunched screen checks against the password saved earlier; a correct login
        // finishes it, and the screen it started is the notes list.
        type(login, R.id.login_password_txt, "secret");
        click(login, R.id.login_but);
        assertTrue(login.isFinishing());
        assertTrue(AppDriver.follow(login) instanceof NotesListActivity);
    }

    @Test
    public void forgotPasswordMailsItToRecoveryAddressOrAsksForNetwork() throws Exception {
        // The stub server collects the mails, and the paused executor holds AsyncTask work until
        // runAll, so the test decides when the mail is sent.
        server = AppDriver.startServer();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        app.getSharedPreferences("kk", 0).edit().putString("recovery_mail", "me@mail.example").commit();
        Activity login = launchToScreen();
        type(login, R.id.password_txt, "s3cret");
        type(login, R.id.re_password_txt, "s3cret");
        click(login, R.id.create_pw_but);

        // Forgot password first opens a confirm dialog; the mail is counted only after the
        // confirmation and background.runAll.
        click(login, R.id.forgetpw_txt);
        confirmDialog();
        background.runAll();
        AppDriver.idle();
        // Exactly one mail is sent, with the preset address on its To line and the password in its
        // body, and the dialog then shows the sent message.
        assertEquals(1, server.mails.size());
        assertTrue(server.mails.get(0).startsWith("To: me@mail.example\n"));
        assertTrue(server.mails.get(0).contains("s3cret"));
        assertEquals(app.getString(R.string.password_sent_to_your_mailid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no active network, the second confirmation must show the network toast and send
        // nothing, so the mail count stays at 1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.forgetpw_txt);
        // The reset comes after the forgot click and before the confirmation, so the toast read
        // below comes from the confirm step.
        ShadowToast.reset();
        confirmDialog();
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.mails.size());
    }

    @Test
    public void patternScreenOpensListRejectsWrongAndFallsBackToPassword() throws Exception {
        // Launches once only to get an activity for writing the pattern, then grants storage
        // before the pattern screen is opened.
        lockWithPattern(launchToScreen(), "1235");
        grantStorage();
        Activity pattern = launchToScreen();

        // Three cells, a prefix of the saved four, still count as wrong: an error text shows and
        // the screen stays open.
        drawPattern(pattern, "123");
        assertTrue(AppDriver.visibleTexts(pattern).contains("Wrong pattern, try again"));
        assertFalse(pattern.isFinishing());
        clickText(pattern, "Info");
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(pattern).getNextStartedActivity().getComponent().getClassName());

        // After confirmation, forgot pattern opens the password screen, which offers a "< Pattern"
        // link back to the pattern screen.
        clickText(pattern, "Forgot pattern?");
        confirmDialog();
        Activity password = AppDriver.follow(pattern);
        assertTrue(password instanceof LoginActivity);
        assertTrue(AppDriver.visibleTexts(password).contains("< Pattern"));
        clickText(password, "< Pattern");
        pattern = AppDriver.follow(password);
        assertTrue(pattern instanceof LoginPatternActivity);

        // The saved cells in the saved order open the notes list.
        drawPattern(pattern, "1235");
        assertTrue(AppDriver.follow(pattern) instanceof NotesListActivity);
    }

    @Test
    public void aboutStartsShareFacebookTwitterAndLeavingClosesList() throws Exception {
        grantStorage();
        app.getSharedPreferences("kk", 0).edit().putString("recovery_mail", "me@mail.example").commit();
        // Opens the list directly with storage granted and a recovery address set; side item 7
        // starts the about screen, and its Intent is kept so the result can be delivered back
        // later.
        Activity list = AppDriver.start(new Intent(app, NotesListActivity.class));
        ((NotesListActivity) list).onSideItemClick(7);
        Intent toAbout = shadowOf(list).getNextStartedActivity();
        // A controller is used so the test can pause and resume the about screen by hand.
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class, toAbout).setup();
        AboutUsActivity about = controller.get();

        // The Facebook and Twitter buttons start view intents, and share starts a chooser.
        about.findViewById(R.id.facebook_but).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.twitter_but).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.share_but).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        // The share sheet pauses the screen; that is not leaving the app.
        controller.pause().resume();
        assertFalse(about.isFinishing());

        // A second pause, with no share started since, counts as leaving: the about screen
        // finishes with result code 1234, and the list finishes on receiving that code.
        controller.pause();
        assertTrue(about.isFinishing());
        assertEquals(1234, shadowOf(about).getResultCode());
        shadowOf(list).receiveResult(toAbout, 1234, shadowOf(about).getResultIntent());
        assertTrue(list.isFinishing());
    }
}
