/*
 * Runs the main screen, which shows one shared NotesListFragment filtered to all or starred notes,
 * or a ManageLabelFragment, chosen from the side drawer, and keeps currentFragment and the action
 * bar title in step with it. Start-up reads the purchase state to pick the drawer entries and
 * loads banner and full-screen ads. It then either asks for a recovery e-mail or advances the
 * rating counter, and while key_change is unset or true it runs a background task over the stored
 * notes. isHomePress, a base-class field, is set true in onStart and cleared before each
 * deliberate launch, so onPause finishes this screen only when the user left some other way; child
 * screens report the same through result code 1234.
 */
package kk.securenote.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.inno.securenote.R;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.fragments.ManageLabelFragment;
import kk.securenote.fragments.NotesListFragment;
import kk.securenote.innobox.SyncActivity;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.Common.CurrentFragment;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.FileUtils;
import kk.securenote.utility.IAPLocalHelper;

/**
 * Home screen that swaps the notes list and label manager fragments behind the drawer.
 * currentFragment records which category is showing, and every navigation path must keep it in
 * step with the fragment actually shown.
 */
public class NotesListActivity extends BaseActivityWithDrawer {

	private SharedPreferences prefs;
	private NotesListFragment notesListFragment;
	private ManageLabelFragment manageLabelFragment;
	private CurrentFragment currentFragment;
	private AdView adView;
	/**
	 * Allows the interstitial on Back only once per activity instance: set true in onCreate and
	 * false once the ad has been shown.
	 */
	private boolean isFullAdLoaded;
	/**
	 * Built while the activity is constructed on the main thread, so the delayed recovery-mail
	 * launch runs on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * True only when Common.readInAppData returns exactly "Success"; it picks the drawer variant
	 * and decides whether drawer row 10 starts a purchase or shows the already-purchased notice.
	 */
	private boolean isInAppSuccess;
	/**
	 * Created only when not purchased, in onCreate or lazily on row 10; it stays null otherwise,
	 * which onActivityResult checks before delegating.
	 */
	private IAPLocalHelper iapLocalHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("");
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		currentFragment = CurrentFragment.NOTES_LIST;
		notesListFragment = new NotesListFragment();
		manageLabelFragment = new ManageLabelFragment();
		setCurrentFragment(notesListFragment);
		isFullAdLoaded = true;
		adView = (AdView) findViewById(R.id.adView);
		AdsUtils.loadBanner(adView, this);
		AdsUtils.initFullAd(this);
		// equals is called on the returned value, so readInAppData must not return null here.
		isInAppSuccess = Common.readInAppData(this).equals("Success");
		if(!isInAppSuccess){
			iapLocalHelper = new IAPLocalHelper(this);
			setNavigationAdapterValues(true);
		} else {
			setNavigationAdapterValues(false);
		}

		// Only the presence of the key matters: with no recovery mail stored the user is sent to
		// RecoveryEmailActivity, otherwise the rating counter advances instead.
		if (!prefs.contains("recovery_mail")) {

			// Ask for a recovery e-mail shortly after start
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Cleared so the onPause caused by opening RecoveryEmailActivity does not
					// finish this screen.
					isHomePress = false;
					Intent mIntent = new Intent(NotesListActivity.this,
							RecoveryEmailActivity.class);
					startActivity(mIntent);

				}
			}, 500);

		} else {

			manualRating();

		}

		// A missing key counts as true; the task writes false after its work, so later starts skip
		// it.
		if (prefs.getBoolean("key_change", true)) {

			new KeyChangeTask().execute();

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on every start, so any later pause counts as leaving the app unless a launch
		// clears it first.
		isHomePress = true;

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Leaving the app closes the notes list
		if (isHomePress) {

			finish();

		}

	}

	@Override
	public void onBackPressed() {
		// From the label manager, Back returns to the all-notes list and resets the drawer
		// selection to row 0 instead of closing.
		if (currentFragment == CurrentFragment.MANAGE_LABELS) {
			setCurrentFragment(notesListFragment);
			currentFragment = CurrentFragment.NOTES_LIST;
			notesListFragment.updateCategory(currentFragment);
			getSupportActionBar().setTitle("");
			setSelectedListItem(0);
		} else if (isFullAdLoaded && AdsUtils.isFullAdLoaded()) {
			isHomePress = false;
			AdsUtils.showFullAd(this, prefs, true);
			isFullAdLoaded = false;
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The purchase helper gets first chance at every result; only results it does not consume
		// are checked for 1234 and passed to the superclass.
		if(iapLocalHelper == null || !iapLocalHelper.onActivityResult(requestCode, resultCode, data)) {
            // A child screen reports that the app was left
            if (resultCode == 1234){
            	Common.logI("TAG", "@@@@@@@@@ resultCode true :: "+resultCode);
            	// NotesSettingsActivity sets 1234 in its onPause when the user leaves, so this
            	// screen closes as well.
            	finish();
            }
			super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("NotesListActivity", "onActivityResult handled by IABUtil.");
        }
		
	}

	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // The drawer toggle consumes taps on its own button before any other menu handling.
	    if (getDrawerToggle().onOptionsItemSelected(item)) {
	      return true;
	    }
	    
	    return super.onOptionsItemSelected(item);
	  }
	
	
	  
	  
	@Override
	public void onSideItemClick(int pos) {

		// Handled drawer rows: 1 all notes, 2 starred, 3 labels, 5 settings, 7 about, 8 rate, 9
		// share, 10 purchase, 11 sync; any other position does nothing.
		switch (pos) {

		case 1:
			// Coming from the label manager, the shared list fragment is put back first; switching
			// between all and starred only re-filters the same fragment.
			if (currentFragment == CurrentFragment.MANAGE_LABELS) {
				setCurrentFragment(notesListFragment);
			}
			// currentFragment still holds MANAGE_LABELS when coming from labels, so the category
			// update and title reset run.
			if (currentFragment != CurrentFragment.NOTES_LIST) {
				currentFragment = CurrentFragment.NOTES_LIST;
				notesListFragment.updateCategory(currentFragment);
				getSupportActionBar().setTitle("");
			}

			break;
		case 2:
			if (currentFragment == CurrentFragment.MANAGE_LABELS) {
				setCurrentFragment(notesListFragment);
			}
			if (currentFragment != CurrentFragment.STARRED_LIST) {

				currentFragment = CurrentFragment.STARRED_LIST;
				notesListFragment.updateCategory(currentFragment);
				getSupportActionBar().setTitle(getString(R.string.starred));
			}

			break;
		case 5:
			// Every row that opens another screen clears isHomePress first, so the pause it causes
			// does not finish this activity.
			isHomePress = false;
			startActivityForResult(
					new Intent(this, NotesSettingsActivity.class), 0);
			break;
		case 3:
			if (currentFragment != CurrentFragment.MANAGE_LABELS) {
				currentFragment = CurrentFragment.MANAGE_LABELS;
				setCurrentFragment(manageLabelFragment);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				getSupportActionBar().setTitle(
						getString(R.string.manage_labels));
			}
			break;
		case 7:
			isHomePress = false;
			startActivityForResult(new Intent(this, AboutUsActivity.class), 0);
			break;

		case 8:
			isHomePress = false;
			StoreUtils.rateToStore(this);
			// Tapping rate marks the user as rated, which stops manualRating prompts whether or
			// not a rating is given in the store.
			prefs.edit().putBoolean("status", true).commit();
			break;

		case 9:
			isHomePress = false;
			StoreUtils.shareThisAppLink(this,
					getString(R.string.share_us_msg));
			break;
			
		case 10:
			if(!isInAppSuccess) {
				isHomePress = false;
				if(iapLocalHelper == null){
					iapLocalHelper = new IAPLocalHelper(this);
				} iapLocalHelper.doPurchaseProcess();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.info));
				builder.setMessage(getString(R.string.you_have_already_purchase));
				builder.setNeutralButton(getString(R.string.ok), null);
				builder.create().show();
			}
			break;
			
		case 11:

			isHomePress = false;
			startActivityForResult(new Intent(NotesListActivity.this,
					SyncActivity.class), 0);

			break;

		default:
			break;
		}

	}

	/**
	 * With the flag true and the all-notes category active, a plain title is shown; with the flag
	 * false, the title and custom view are restored for the current category: all notes shows the
	 * custom view with no title, starred and labels show a text title.
	 */
	@Override
	public void onUpdateCurrentTitle(boolean isNotesListVisible) {

		if (isNotesListVisible) {

			if (currentFragment == CurrentFragment.NOTES_LIST) {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(false);

			}

		} else {

			if (currentFragment == CurrentFragment.STARRED_LIST) {
				getSupportActionBar().setTitle(getString(R.string.starred));
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
			} else if (currentFragment == CurrentFragment.NOTES_LIST) {
				getSupportActionBar().setTitle("");
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
			} else if (currentFragment == CurrentFragment.MANAGE_LABELS) {
				getSupportActionBar().setTitle(
						getString(R.string.manage_labels));
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
			}
		}

	}

	// Asks for a rating on every fifth start until the user has rated
	private void manualRating() {
		// The counter starts at 1 when absent. Starts reading 1 to 4 store 2 to 5, and a start
		// reading 5 shows the dialog without incrementing, so it appears on each start until Yes
		// or Not now is tapped. Not now resets the counter to 1, giving four quiet starts before
		// the next prompt.
		if (!prefs.getBoolean("status", false)) {
			int mCurrentCount = prefs.getInt("value", 1);
			if (mCurrentCount == 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.rating_string));
				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								StoreUtils.rateToStore(NotesListActivity.this);
								prefs.edit().putBoolean("status", true)
										.commit();
							}
						});
				builder.setNegativeButton(getString(R.string.not_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								prefs.edit().putInt("value", 1).commit();
							}
						});
				builder.show();

			} else {
				prefs.edit().putInt("value", mCurrentCount + 1).commit();
			}
		}
	}


	

	/**
	 * Shows a blocking progress dialog while FileUtils.changeEncryptionPassword runs off the UI
	 * thread, if the database lists any file names, then clears key_change.
	 */
	private class KeyChangeTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDialog = ProgressDialog.show(NotesListActivity.this, null,
					getString(R.string.processing));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// With an empty database only the flag is written.
			if (FileUtils.getAllFileNamesFromDB(
					new DBCommunicator(NotesListActivity.this)).size() > 0) {

				FileUtils.changeEncryptionPassword(NotesListActivity.this,
						Common.systemPath);

			}
			// Written after changeEncryptionPassword returns or is skipped, so the work is not
			// repeated on later starts.
			prefs.edit().putBoolean("key_change", false).commit();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Leaving the app finishes this screen, and its window goes with it
			if (!isFinishing())
				progDialog.dismiss();

		}
	}

}
