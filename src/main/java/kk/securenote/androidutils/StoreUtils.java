/*
 * Builds store, share and link Intents for this app from a two-row URL table, and picks the row
 * with a static index. initStoreName sets that index, and until it is called row 0 (Google Play)
 * is used. Every launch goes through start, which catches a missing handler and shows a toast
 * instead of letting the exception escape.
 */
package kk.securenote.androidutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.inno.securenote.R;

public class StoreUtils {

	// Index 0: Google Play, 1: Amazon Appstore. Per store: app page, publisher's apps, web page of the app.
	private static final String[][] STORES = {
			{ "market://details?id=", "market://search?q=pub:SampleWorks",
					"https://play.google.com/store/apps/details?id=" },
			{ "amzn://apps/android?p=", "amzn://apps/android?s=SampleWorks&showAll=1",
					"https://www.amazon.com/gp/mas/dl/android?p=" } };
	/**
	 * Defaults to 0; a value other than 0 or 1 makes every lookup below throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int storeIndex;

	public static void initStoreName(int store) {
		storeIndex = store;
	}

	public static void openMoreApps(Activity activity) {
		openUrl(activity, STORES[storeIndex][1]);
	}

	public static void rateToStore(Activity activity) {
		openUrl(activity, STORES[storeIndex][0] + activity.getPackageName());
	}

	public static void shareThisAppLink(Activity activity, String message) {
		// Shares the message, a newline, then the app's web URL, so a recipient without the store
		// app can still open the page.
		shareText(activity, message + "\n" + STORES[storeIndex][2] + activity.getPackageName());
	}

	public static void shareText(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(activity, Intent.createChooser(intent, activity.getString(R.string.share)));
	}

	public static void facebookLikeUs(Activity activity, String url) {
		openUrl(activity, url);
	}

	public static void twitterFollowUs(Activity activity, String url) {
		openUrl(activity, url);
	}

	private static void openUrl(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NO_HISTORY keeps the opened store or browser screen off the back stack once the user
		// leaves it; CLEAR_WHEN_TASK_RESET drops it when the task is reset from the launcher.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		start(activity, intent);
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Every unhandled Intent ends here, the share chooser included, so the same "no
			// browser found" toast covers all of them.
			Toast.makeText(activity, activity.getString(R.string.no_browser_found), Toast.LENGTH_SHORT).show();
		}
	}
}
