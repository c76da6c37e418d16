/*
 * Builds the settings screen from R.xml.preferences and wires each preference to an action: lock
 * type, password, pattern and recovery mail screens, password-protected backup and restore,
 * recovery of unlisted note files, and store and browser links. Settings are kept in the same "kk"
 * shared preferences that NotesListActivity opens. Backup, restore and recovery run as AsyncTasks
 * that show a progress dialog, do the file work off the UI thread and report with a toast.
 * isHomePress is cleared before each deliberate launch and re-armed in onStart and after every
 * pause; any other pause sets result 1234 and finishes, which closes NotesListActivity too.
 */
package kk.securenote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.inno.securenote.R;
import com.kk.android.lockpattern.CreatePatternActivity;

import java.io.File;
import java.util.ArrayList;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.backup.BackUpProcess;
import kk.securenote.backup.FindBackupFile;
import kk.securenote.backup.RestoreProcess;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.FileUtils;

@SuppressWarnings("deprecation")
public class NotesSettingsActivity extends PreferenceActivity {

	private String TAG = "NotesSettingsActivity";
	/**
	 * Its summary and value mirror the "locktype" string stored in the "kk" preferences.
	 */
	private ListPreference locktype_preference;
	private SharedPreferences prefs;
	/**
	 * True means the next pause is treated as leaving the app; handlers clear it just before
	 * navigating on purpose.
	 */
	private boolean isHomePress;
	/**
	 * Shared by both routes into pattern creation, so onActivityResult handles them the same way.
	 */
	private static final int REQ_CREATE_PATTERN = 1;
	/**
	 * Created lazily in the restore task's background step and reused by later restores.
	 */
	private FindBackupFile findBackupFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this precedes
		// super.onCreate and addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		prefs = getSharedPreferences("kk", MODE_PRIVATE);

		locktype_preference = (ListPreference) findPreference("locktype");
		// Summary and value both fall back to the disable string when nothing is stored.
		locktype_preference.setSummary(prefs.getString("locktype",
				getString(R.string.disable)));
		locktype_preference.setValue(prefs.getString("locktype",
				getString(R.string.disable)));

		locktype_preference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						String data = (String) newValue;

						// Enabling the lock needs a pattern first
						if (data.equals(getString(R.string.enable))) {
							// With no saved pattern the change is refused (returning false keeps
							// the old value) and pattern creation starts; onActivityResult stores
							// enable only once a pattern comes back.
							if (FileUtils
									.readPatternData(NotesSettingsActivity.this) == null) {
								isHomePress = false;
								Intent intent = new Intent(
										PatternChangesActivity.ACTION_CREATE_PATTERN,
										null, NotesSettingsActivity.this,
										PatternChangesActivity.class);
								startActivityForResult(intent,
										REQ_CREATE_PATTERN);
								return false;
							}
						}

						// The choice is copied into the "kk" preferences, where onCreate reads it
						// back for the summary and value.
						prefs.edit().putString("locktype", data)
								.commit();
						locktype_preference.setSummary(data);
						return true;
					}
				});

		Preference changepassword = findPreference("changepassword");

		changepassword
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						isHomePress = false;
						Intent intent = new Intent(NotesSettingsActivity.this,
								PasswordChangeActivity.class);
						startActivity(intent);
						return true;
					}

				});

		Preference changepattern = findPreference("changepattern");
		changepattern
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						isHomePress = false;
						Intent intent = new Intent(
								PatternChangesActivity.ACTION_CREATE_PATTERN,
								null, NotesSettingsActivity.this,
								PatternChangesActivity.class);
						// Uses the same request code as the lock-type path, so saving a new
						// pattern here also switches the lock type to enable.
						startActivityForResult(intent, REQ_CREATE_PATTERN);
						return true;

					}
				});

		Preference recoveryemail = findPreference("recoveryemail");
		recoveryemail
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						isHomePress = false;
						Intent mIntent = new Intent(NotesSettingsActivity.this,
								RecoveryEmailActivity.class);
						// Unlike the start-up launch from NotesListActivity, this launch carries
						// coming_from set to settings.
						mIntent.putExtra("coming_from", "settings");
						startActivity(mIntent);
						return true;
					}
				});

		Preference backup = findPreference("backupNotes");

		backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// isHomePress is left set because only dialogs open here, and a dialog does not
				// pause the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NotesSettingsActivity.this);
				builder.setTitle(getString(R.string.backup_notes));
				builder.setMessage(getString(R.string.backup_password_string));
				final EditText editText = new EditText(NotesSettingsActivity.this);
				builder.setView(editText);
				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// An empty password closes the dialog without backing up; unlike
								// the restore prompt, this field is not given a password input
								// type.
								if (!TextUtils.isEmpty(editText.getText())) {
									new BackUpTask().execute(editText.getText()
											.toString());
								}
							}
						});

				builder.setNegativeButton(getString(R.string.cancel), null);

				builder.create().show();

				return true;
			}
		});

		Preference restore = findPreference("restoreNotes");
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Lists backup files off the UI thread, then chooses: more than one shows a
				// single-choice dialog preset to item 0, exactly one goes straight to the password
				// prompt, and none shows a not-found toast.
				new AsyncTask<Void, Void, Void>() {

					ProgressDialog progressDialog;
					ArrayList<String> strings;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						progressDialog = ProgressDialog.show(
								NotesSettingsActivity.this, null,
								getString(R.string.loading));

					}

					@Override
					protected Void doInBackground(Void... params) {
						if (findBackupFile == null) {
							findBackupFile = new FindBackupFile();
						}
						// Stored in the task's field here and read in onPostExecute, which runs
						// afterwards on the UI thread.
						strings = findBackupFile.getFileList();

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						if (strings.size() > 0) {

							int size = strings.size();

							final String[] mList = new String[size];
							for (int i = 0; i < strings.size(); i++) {

								// Only file names are displayed; the full paths stay in strings
								// and are passed to doRestoreProcess by matching index.
								mList[i] = new File(strings.get(i)).getName();
							}

							if (size > 1) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										NotesSettingsActivity.this);
								builder.setTitle(getString(R.string.restore));
								builder.setSingleChoiceItems(mList, 0, null);
								builder.setPositiveButton(
										getString(R.string.restore),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												// Because item 0 is preset, some position is always
												// checked, even if the user taps nothing.
												int selectedPosition = ((AlertDialog) dialogInterface)
														.getListView()
														.getCheckedItemPosition();
												doRestoreProcess(strings
														.get(selectedPosition));
											}
										});

								builder.setNegativeButton(
										getString(R.string.cancel), null);

								builder.create().show();

							} else if (size == 1) {

								doRestoreProcess(strings.get(0));

							} else {
								Toast.makeText(NotesSettingsActivity.this, getString(R.string.restore_file_not_found), Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(NotesSettingsActivity.this,
									getString(R.string.restore_file_not_found),
									Toast.LENGTH_LONG).show();
						}

					}

				}.execute();

				return true;
			}
		});

		Preference recoverNotes = findPreference("recoverNotes");
		recoverNotes
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						new RecoveryNotesTask().execute();

						return true;
					}
				});

		Preference moreApps = findPreference("moreapps");

		moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				isHomePress = false;
				StoreUtils.openMoreApps(NotesSettingsActivity.this);
				return true;
			}
		});

		Preference privacyPolicy = findPreference("privacypolicy");

		privacyPolicy
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						try {
							isHomePress = false;
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://privacy.example/privacypolicy.html"));
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(NotesSettingsActivity.this,
									R.string.no_browser_found,
									Toast.LENGTH_LONG).show();

						}

						return true;

					}
				});



	}

	/**
	 * Asks for the backup password in a masked field, then runs RestoreTask with the password
	 * first and the chosen path second, the order its doInBackground reads them.
	 */
	private void doRestoreProcess(final String name) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				NotesSettingsActivity.this);
		builder.setTitle(getString(R.string.restore));
		builder.setMessage(getString(R.string.enter_password));
		final EditText editText = new EditText(
				NotesSettingsActivity.this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(editText);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int i) {
						if (!TextUtils.isEmpty(editText.getText())) {
							new RestoreTask().execute(editText.getText()
									.toString(), name);
						}
					}
				});

		builder.setNegativeButton(getString(R.string.cancel), null);

		builder.create().show();

	}

	@Override
	public void onBackPressed() {

		// Back is deliberate, so the pause it causes sets no result code and the list screen stays
		// open.
		isHomePress = false;
		finish();

	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the app tells the caller to close as well
		if (isHomePress) {
			// NotesListActivity finishes on this code unless its purchase helper consumed the
			// result.
			setResult(1234, new Intent());
			finish();
		}

		// Reset right after the check, so the exemption granted by one launch covers only one
		// pause.
		isHomePress = true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result counts; on cancel the lock type stays as it was. The pattern
		// comes back as a char array under CreatePatternActivity.EXTRA_PATTERN.
		if (requestCode == REQ_CREATE_PATTERN && resultCode == Activity.RESULT_OK) {
			char[] pattern = data.getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN);
			FileUtils.writePatternData(pattern, this);

			// Enable is written straight into the "kk" preferences, and the summary is then
			// refreshed from that stored value.
			prefs.edit()
					.putString("locktype", getString(R.string.enable))
					.commit();

			Toast.makeText(this, getString(R.string.pattern_saved),
					Toast.LENGTH_LONG).show();
			locktype_preference.setSummary(prefs.getString("locktype",
					getString(R.string.disable)));

		}

	}

	/**
	 * Waits, then constructs BackUpProcess with the typed password; the object is not kept, so
	 * only its construction is relied on.
	 */
	private class BackUpTask extends AsyncTask<String, String, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(NotesSettingsActivity.this,
					"", getString(R.string.processing));

		}

		@Override
		protected Void doInBackground(String... passwords) {

			try {

				// A fixed two-second pause before the work; an interruption is ignored and the
				// work goes ahead.
				Thread.sleep(2000);

			} catch (Exception e) {

			}

			new BackUpProcess(NotesSettingsActivity.this, passwords[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Leaving the app finishes this screen, and its window goes with it
			if (!isFinishing())
				progressDialog.dismiss();
			// The saved toast appears whenever doInBackground returns, because this task reports
			// no failure result.
			Toast.makeText(NotesSettingsActivity.this, getString(R.string.backup_saved), Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Takes the password and then the backup path; the String returned by
	 * RestoreProcess.doRestoreProcess is shown unchanged in the toast, so that method supplies the
	 * user-facing message.
	 */
	private class RestoreTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(NotesSettingsActivity.this,
					"", getString(R.string.processing));

		}

		@Override
		protected String doInBackground(String... passwords) {

			try {
				Thread.sleep(2000);
			} catch (Exception e) {

			}

			return new RestoreProcess(NotesSettingsActivity.this)
					.doRestoreProcess(passwords[0], passwords[1]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Leaving the app finishes this screen, and its window goes with it
			if (!isFinishing())
				progressDialog.dismiss();

			Toast.makeText(NotesSettingsActivity.this, result,
					Toast.LENGTH_LONG).show();

		}

	}

	// Adds note files found on storage but missing from the database
	private class RecoveryNotesTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(NotesSettingsActivity.this,
					"", getString(R.string.processing));

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Thread.sleep(2000);

			} catch (Exception e) {

			}

			// One DBCommunicator serves both for reading the listed names and for inserting the
			// missing ones.
			DBCommunicator dbCommunicator = new DBCommunicator(
					NotesSettingsActivity.this);

			ArrayList<String> dbAllfiles = FileUtils
					.getAllFileNamesFromDB(dbCommunicator);

			ArrayList<String> oldFiles = FileUtils
					.getOldFiles(Common.systemPath);


			// Removes each database name from the storage list, leaving only files the database
			// does not list. Example: database {a, b} and storage {a, b, c} leave {c}.
			// remove(Object) drops only the first match.
			for (String string : dbAllfiles) {

				if (oldFiles.contains(string))
					
					oldFiles.remove(string);

			}

			// Nothing is inserted when every file on storage is already listed.
			if (oldFiles.size() > 0) {

				FileUtils.insertOldFilesToDB(oldFiles, dbCommunicator);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!isFinishing())
				progressDialog.dismiss();

			// The finished toast shows even when nothing was added.
			Toast.makeText(NotesSettingsActivity.this, "Recovery finished",
					Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}
	}

}
