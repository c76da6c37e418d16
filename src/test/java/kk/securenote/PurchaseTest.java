/*
 * Drives the notes list through Robolectric to check the remove-ads purchase and how ads are set
 * up. Each test starts from reset storage, with no interstitial and a saved recovery address.
 * buy() taps the drawer's remove-ads row, runs the activity the list started for a result, and
 * hands that activity's result back to the list. The static PurchaseActivity.paid flag decides
 * that answer, so tearDown clears it to stop one test's purchase from carrying into the next.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.PurchaseActivity;
import com.inno.securenote.R;

import kk.securenote.activity.NotesListActivity;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Remove ads through the store stand-in, and the ads that never fill. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        AppDriver.resetStorage();
        // a new app process: no interstitial yet
        AdsUtils.mInterstitialAd = null;
        // a recovery address is set, so the list does not ask for one
        RuntimeEnvironment.getApplication().getSharedPreferences("kk", 0).edit()
                .putString("recovery_mail", "me@example.com").commit();
    }

    @After
    public void tearDown() {
        // paid is static and outlives each activity, so it must be reset here, or a later test
        // would take the paid path without setting it.
        PurchaseActivity.paid = false;
    }

    private Activity startList() {
        // Each call starts a new list activity, which is how the test checks what a relaunch shows
        // after a purchase.
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class));
    }

    /** Opens the drawer and returns its row titles; taps the row titled tap, if given. */
    private String drawer(Activity list, String tap) {
        // The drawer opens and closes without animation, so each state change takes effect before
        // idle() returns.
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        ListView rows = list.findViewById(R.id.left_drawer);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are built from the adapter rather than read from the ListView's laid-out
            // children, so every row is seen even if none has been laid out.
            View row = rows.getAdapter().getView(i, null, rows);
            String title = ((TextView) row.findViewById(R.id.slidingTitle)).getText().toString();
            titles.append(title).append('\n');
            // A null tap matches no title, so drawer(list, null) only collects the titles.
            if (title.equals(tap)) {
                rows.performItemClick(row, i, 0);
            }
        }
        // the close animation does not run here: the drawer finishes closing at once
        drawer.closeDrawer(GravityCompat.START, false);
        AppDriver.idle();
        // Each title ends with a newline; for rows A and B the result is "A\nB\n", and callers
        // test it with contains.
        return titles.toString();
    }

    /** Drawer "remove ads", then the store stand-in's answer goes back to the list. */
    private void buy(Activity list) {
        drawer(list, list.getString(R.string.remove_ads));
        // The list launched the purchase screen for a result; replaying the recorded intent runs
        // that screen's own code so that it sets a result code and data.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        Activity store = AppDriver.start(started.intent);
        // receiveResult hands the purchase screen's code and data to the list's onActivityResult,
        // as the framework does when the started activity finishes.
        shadowOf(list).receiveResult(started.intent, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void removeAdsIsRefusedUnpaidThenRecordedPaid() {
        Activity list = startList();
        // Unpaid: a not-completed toast, no in-app data written, and the interstitial loaded at
        // start is still present.
        buy(list);
        assertEquals(list.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("", Common.readInAppData(list));
        assertNotNull(AdsUtils.mInterstitialAd);

        // With paid set, the same flow succeeds and the in-app data reads Success.
        PurchaseActivity.paid = true;
        buy(list);
        assertEquals(list.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Success", Common.readInAppData(list));

        // Clearing the interstitial first means the later null check proves that the relaunch
        // loaded none, rather than seeing the one left from before.
        AdsUtils.mInterstitialAd = null;
        Activity again = startList();
        assertFalse(drawer(again, null).contains(again.getString(R.string.remove_ads)));
        assertNull(AdsUtils.mInterstitialAd);
        // The banner is GONE as well once the purchase is recorded.
        assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void noAdFillsSoBannerStaysHiddenAndBackLeaves() {
        Activity list = startList();
        // An interstitial object exists even though no ad fills, the banner stays hidden, and back
        // still finishes the list.
        assertNotNull(AdsUtils.mInterstitialAd);
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
