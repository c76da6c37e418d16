/*
 * Robolectric tests for the notes list screen: sorting, search, the category and starred filters,
 * row menus, swipe, multi-select delete, drawer items and start-up prompts. Each test resets
 * storage, seeds note files and database rows through AppDriver, and then starts NotesListActivity
 * under a paused AsyncTask executor that start drains before returning. The helpers reach views by
 * id, menu id or shown text and idle the main looper after acting. rows joins the adapter titles
 * in order, so each assertion compares a single string. Delayed work, such as the search and the
 * start-up prompts, runs only when later advances the main looper clock.
 */
package kk.securenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.inno.securenote.R;

import java.io.File;
import java.time.Duration;

import kk.securenote.activity.AboutUsActivity;
import kk.securenote.activity.ListEditorActivity;
import kk.securenote.activity.NotesEditorActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.activity.NotesSettingsActivity;
import kk.securenote.activity.RecoveryEmailActivity;
import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.innobox.SyncActivity;
import kk.securenote.utility.Common;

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
public class NotesListTest {

    /**
     * Static because the static helpers use it; setUp replaces it before each test, so tasks
     * queued by one test never run in the next.
     */
    private static PausedExecutorService tasks;

    @Before
    public void setUp() {
        AppDriver.resetStorage();
        // Every AsyncTask the app starts waits here until runAll is called.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    private static void threeNotes() {
        // The three notes differ in date, category and favourite flag, so the date order and the
        // title order differ, and the Work and Starred filters each keep a different subset.
        note("Banana", "2024-01-03 10:00:00", "Work", 0);
        note("apple", "2024-01-01 10:00:00", "Personal", 1);
        note("Cherry", "2024-01-02 10:00:00", "Work", 1);
    }

    private static void note(String title, String date, String category, int favorite) {
        // Writes a note file named after the title, containing "text of" plus the title, and then
        // a database row for it; the share test checks that text.
        AppDriver.noteRow(AppDriver.noteFile(title + ".txt", "text of " + title), title, date, category, favorite);
    }

    private static Activity start(boolean mailSet) {
        if (mailSet) {
            RuntimeEnvironment.getApplication().getSharedPreferences("kk", 0).edit()
                    .putString("recovery_mail", "a@b.c").commit();
        }
        // Opens the list directly, without passing through a login screen.
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class));
        // the start's AsyncTasks (key change, sync) run here, so none races the screen on the database
        tasks.runAll();
        AppDriver.idle();
        return list;
    }

    private static String rows(Activity a) {
        // Collects the titles of all adapter items, each followed by a comma, so three rows read
        // "a,b,c,"; it uses getCount, so rows that are not laid out still count.
        ListView list = a.findViewById(R.id.list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(((NewNotesListBean) list.getItemAtPosition(i)).getTitle()).append(',');
        }
        return s.toString();
    }

    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(id, 0);
        AppDriver.idle();
    }

    /** Clicks the row showing text in a list view (drawer, dialog or popup list). */
    private static void click(ListView l, String text) {
        // Looks only at laid-out children and clicks every child whose text contains the argument,
        // so a text shared by several rows clicks each of them.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (text(l.getChildAt(i)).contains(text)) {
                l.performItemClick(l.getChildAt(i), i, 0);
            }
        }
        AppDriver.idle();
    }

    private static void drawer(Activity a, String item) {
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // Opens and closes the drawer without animation, so its state changes at once.
        d.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        click((ListView) a.findViewById(R.id.left_drawer), item);
        d.closeDrawer(GravityCompat.START, false);
        AppDriver.idle();
    }

    private static AlertDialog longPress(Activity a, String title) {
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((NewNotesListBean) list.getItemAtPosition(i)).getTitle().equals(title)) {
                // Calls the long-click listener directly, with a null view, at the adapter
                // position of the matching title, then returns the dialog that was shown.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Swipes the first row sideways, as a finger does. */
    private static AlertDialog swipeRow(Activity a) {
        ListView l = a.findViewById(R.id.list);
        // A right-to-left drag at half the first row's height, from 90% to 10% of the list width
        // over 40 ms; the assertion fails if no dialog appears.
        float y = l.getChildAt(0).getHeight() / 2f;
        float w = l.getWidth();
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * .9f, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * .5f, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * .1f, y, 0));
        AppDriver.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static void later(int ms) {
        // Advances the main looper clock by ms and runs the delayed posts that fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Joins, depth first, the non-empty TextView texts under v, each followed by "|", so a popup
     * list with items A and B reads "A|B|".
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 ? t + "|" : "";
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static ListView listIn(View v) {
        // Returns the first ListView found in a depth-first walk, or null; the loop does not
        // descend into a ListView, so v itself is returned when it is one.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    @Test
    public void listSortsSearchesAndFilters() {
        threeNotes();
        Activity a = start(true);
        // The default order is by date, newest first.
        assertEquals("Banana,Cherry,apple,", rows(a));
        menu(a, R.id.sort_menu);
        // The first sort choice orders by title with case ignored, which puts lowercase apple
        // first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        yes();
        assertEquals("apple,Banana,Cherry,", rows(a));

        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.my_awesome_toolbar))
                .getMenu().findItem(0).getActionView();
        // Search applies only after a delay, hence later(600); "an" matches only Banana.
        search.setQuery("an", false);
        later(600);
        assertEquals("Banana,", rows(a));
        search.setQuery("", false);

        ((View) a.findViewById(R.id.toolbarSpinnerText).getParent()).performClick();
        AppDriver.idle();
        click(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "Work");
        assertEquals("Banana,Cherry,", rows(a));
        drawer(a, "Starred");
        assertEquals("Banana,", rows(a));

        a.finish();
        // A fresh start keeps the title order chosen earlier.
        assertEquals("apple,Banana,Cherry,", rows(start(true)));
    }

    @Test
    public void rowMenuStarsSharesAndDeletes() {
        threeNotes();
        Activity a = start(true);
        drawer(a, "Starred");
        assertEquals("Banana,", rows(a));
        drawer(a, "All notes");
        // The first item of Cherry's row menu stars it; Banana's menu then offers Unstar, and
        // choosing that leaves Cherry as the only starred note.
        shadowOf(longPress(a, "Cherry")).clickOnItem(0);
        AppDriver.idle();
        assertEquals("Unstar", shadowOf(longPress(a, "Banana")).getItems()[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        drawer(a, "Starred");
        assertEquals("Cherry,", rows(a));

        // Item 1 of the swipe dialog shares: the chooser wraps an ACTION_SEND whose text is the
        // title, a newline, and then the note's text.
        shadowOf(swipeRow(a)).clickOnItem(1);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Cherry\ntext of Cherry", send.getStringExtra(Intent.EXTRA_TEXT));

        // Item 2 deletes after confirmation, which removes both the row and the note file.
        shadowOf(longPress(a, "Cherry")).clickOnItem(2);
        yes();
        drawer(a, "All notes");
        assertEquals("Banana,apple,", rows(a));
        assertFalse(new File(Common.systemPath + "/Cherry.txt").exists());
    }

    @Test
    public void multiSelectDeletesTwoRows() {
        threeNotes();
        Activity a = start(true);
        // delete_menu enters multi-select; confirming with nothing selected only shows a toast.
        menu(a, R.id.delete_menu);
        menu(a, R.id.multidelete_menu);
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.list);
        // In this mode, clicking a row selects it; the confirmed delete removes apple's file and
        // keeps Cherry's.
        click(list, "Banana");
        click(list, "apple");
        menu(a, R.id.multidelete_menu);
        yes();
        assertEquals("Cherry,", rows(a));
        assertFalse(new File(Common.systemPath + "/apple.txt").exists());
        assertTrue(new File(Common.systemPath + "/Cherry.txt").exists());
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Class name of the next started screen, or, when the intent has no component, its action
        // joined to its data URI.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + i.getData();
    }

    @Test
    public void addButtonsAndSocialLinksStartTheirScreens() throws Exception {
        Activity a = start(true);
        // The add button reveals the two add choices, and each choice starts its own editor.
        a.findViewById(R.id.add_button).performClick();
        a.findViewById(R.id.add_notes_button).performClick();
        assertTrue(AppDriver.follow(a) instanceof NotesEditorActivity);
        a.findViewById(R.id.add_button).performClick();
        a.findViewById(R.id.add_list_button).performClick();
        assertTrue(AppDriver.follow(a) instanceof ListEditorActivity);
        menu(a, R.id.action_like_us);
        assertEquals(Intent.ACTION_VIEW + "https://www.facebook.com/examplenotes", next(a));
        menu(a, R.id.action_follow_us);
        assertEquals(Intent.ACTION_VIEW + "https://twitter.com/examplenotes", next(a));
        // The link menu items start view intents without closing the list.
        assertFalse(a.isFinishing());
    }

    @Test
    public void drawerManagesLabelsAndOpensScreens() {
        Activity a = start(true);
        drawer(a, "Manage labels");
        // Adds the label Trips through the input dialog, then deletes Work by clicking it and
        // confirming; the category popup later lists Trips and no longer lists Work.
        a.findViewById(R.id.add_label_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Trips");
        yes();
        click((ListView) a.findViewById(R.id.label_list), "Work");
        yes();
        // Back leaves the label manager and returns to the list layout.
        a.onBackPressed();
        AppDriver.idle();
        assertNotNull(a.findViewById(R.id.list));
        ((View) a.findViewById(R.id.toolbarSpinnerText).getParent()).performClick();
        AppDriver.idle();
        assertEquals("All notes|Personal|Family|Education|Trips|", text(listIn(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())));

        drawer(a, "InnoBox sync");
        assertEquals(SyncActivity.class.getName(), next(a));
        drawer(a, "Info");
        assertEquals(AboutUsActivity.class.getName(), next(a));
        drawer(a, "Rate this app");
        assertEquals(Intent.ACTION_VIEW + "market://details?id=" + a.getPackageName(), next(a));
        drawer(a, "Share this app");
        // The share chooser carries no data, so next returns the action followed by "null".
        assertEquals(Intent.ACTION_CHOOSER + "null", next(a));
        drawer(a, "Settings");
        // peek leaves the intent queued for next; the same intent then carries result 1234, which
        // finishes the list.
        Intent settings = shadowOf(a).peekNextStartedActivity();
        assertEquals(NotesSettingsActivity.class.getName(), next(a));
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(settings, 1234, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstStartAsksRecoveryMailAndFifthStartAsksRating() {
        Activity a = start(false);
        // With no recovery address and no notes, the empty image shows and the list is hidden;
        // after 600 ms the recovery mail screen is started.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_notes_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list).getVisibility());
        later(600);
        assertEquals(RecoveryEmailActivity.class.getName(), next(a));
        // Four more starts follow the first; up to this point no rating prompt has shown, the next
        // start shows it, and after the negative button the start after that shows nothing.
        for (int i = 0; i < 4; i++) {
            start(true).finish();
        }
        String rate = "Do you like this app? Please rate it.";
        assertNotEquals(rate, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        start(true);
        assertEquals(rate, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        start(true);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
