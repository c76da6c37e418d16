/*
 * Creates, views, edits, shares and deletes one encrypted note. onCreate picks new-note mode,
 * which is editable, or read-only view mode when a NotesListBean arrives in the "notes" extra. In
 * view mode it decrypts the note's file into whichever of the plain or ruled editor the
 * isRuledText preference shows, and every later read of the body follows that same preference
 * branch. Saving runs SaveTask, which writes a "notesdata" row keyed by file path and encrypts the
 * body to that file with a key built from the device Android ID. The isHomePress flag ties
 * onStart, onPause and the exit paths together, so that an unplanned pause finishes the screen
 * with result 1234.
 */
package kk.securenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.inno.securenote.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kk.securenote.fileutils.DecryptReturnString;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.fragments.NotesListBean;
import kk.securenote.innobox.WriteFile;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.GetAndroidIDS;
import kk.securenote.utility.LinedEditText;

public class EditorPage extends Activity {

	Button save_but, cancel_but, delete_but, edit_but, share_but, close_but;

	TextView titleTxt;

	EditText title, notes;

	LinedEditText ruled_notes;

	WriteFile wf;

	ReadFile rf;

	GetAndroidIDS androidIDS;

	/**
	 * True for a note not yet stored; decides insert versus update in SaveTask and which change
	 * check conformMethod applies.
	 */
	boolean newfile = true;

	/**
	 * The note being viewed; set only when the "notes" extra is present, so it is null for new
	 * notes and read only on existing-note paths.
	 */
	NotesListBean bean;

	/**
	 * Body text as decrypted at load time, compared by conformMethod to detect unsaved edits.
	 */
	String oldFileContent;

	DBCommunicator dbcom;

	/**
	 * Set in onStart and after each pause; code that leaves or covers the screen on purpose clears
	 * it so onPause does not treat that as the user walking away.
	 */
	boolean isHomePress;
	AdView adView;
	private boolean isInAppSuccess;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editiorpage);
		dbcom = new DBCommunicator(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		wf = new WriteFile();
		rf = new ReadFile();
		androidIDS = new GetAndroidIDS(this);
		title = (EditText) findViewById(R.id.title);
		notes = (EditText) findViewById(R.id.notes);
		notes.setTextSize(18);
		ruled_notes = (LinedEditText) findViewById(R.id.ruled_notes);
		ruled_notes.setTextSize(18);
		save_but = (Button) findViewById(R.id.save_but);
		save_but.setOnClickListener(new save_but_click());
		cancel_but = (Button) findViewById(R.id.cancel_but);
		cancel_but.setOnClickListener(new cancel_but_click());
		share_but = (Button) findViewById(R.id.share_but);
		share_but.setOnClickListener(new share_but_click());
		edit_but = (Button) findViewById(R.id.edit_but);
		edit_but.setOnClickListener(new edit_but_click());
		delete_but = (Button) findViewById(R.id.delete_but);
		delete_but.setOnClickListener(new delete_but_click());
		close_but = (Button) findViewById(R.id.close_but);
		close_but.setOnClickListener(new cancel_but_click());
		titleTxt = (TextView) findViewById(R.id.titleTxt);

		isInAppSuccess = Common.readInAppData(this).equals("Success");

		adView = (AdView) findViewById(R.id.adView);
		// Ads are requested only while the stored purchase state is not "Success".
		if (!isInAppSuccess) {
			// Create an ad request.
			AdRequest adRequest = new AdRequest();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		title.setTypeface(tf, Typeface.NORMAL);
		notes.setTypeface(tf, Typeface.NORMAL);
		ruled_notes.setTypeface(tf, Typeface.NORMAL);

		Typeface tf1 = Typeface.createFromAsset(getAssets(), "BebasNeue_0.otf");
		titleTxt.setTypeface(tf1, Typeface.BOLD);

		// The font size preference is stored as a string and overrides the size of 18 set above; a
		// non-numeric value makes parseInt throw and onCreate fail.
		int fonts = Integer.parseInt(prefs.getString("fontsize", "18"));
		title.setTextSize(fonts);
		notes.setTextSize(fonts);
		ruled_notes.setTextSize(fonts);

		// Only one of the two body editors is shown, and every read of the body must use this same
		// preference check to pick the visible one.
		if (prefs.getBoolean("isRuledText", false)) {
			notes.setVisibility(View.GONE);
		} else {
			ruled_notes.setVisibility(View.GONE);
		}

		// An existing note opens read-only; without the extra the screen starts editable for a new
		// note.
		if (getIntent().hasExtra("notes")) {
			newfile = false;
			changeForEditView(false);
			bean = (NotesListBean) getIntent()
					.getSerializableExtra("notes");
			title.setText(bean.getTitle());
			// The key is built the same way as the one SaveTask encrypts with, Android ID plus the
			// same suffix, so both sides agree.
			DecryptReturnString decrypt = new DecryptReturnString(new File("/"
					+ bean.getFilepath()), androidIDS.getAndroidID() + "KEY_SUFFIX_PLACEHOLDER");
			oldFileContent = decrypt.getOutput();

			if (prefs.getBoolean("isRuledText", false)) {
				ruled_notes.setText(oldFileContent);
			} else {
				notes.setText(oldFileContent);
			}
		} else {
			newfile = true;
			changeForEditView(true);
		}
	}

	@Override
	public void onBackPressed() {
		conformMethod();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
		// Re-read on each start so a purchase completed elsewhere hides the banner on return.
		isInAppSuccess = Common.readInAppData(this).equals("Success");
		if (isInAppSuccess)
			adView.setVisibility(View.GONE);

	}

	// Leaving the screen (e.g. via the home key) closes the editor and reports result 1234.
	@Override
	protected void onPause() {
		super.onPause();
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		// Set again after every pause, so a flag cleared for one planned exit does not carry over
		// to the next pause.
		isHomePress = true;
	}

	/**
	 * true shows Save and Close, hides the title label and makes the fields editable; false shows
	 * Edit, Delete, Share and cancel and locks the fields. Edit mode also sets
	 * focusable-in-touch-mode, because setFocusable(false) clears it and without it the fields
	 * would not take taps after leaving view mode.
	 */
	private void changeForEditView(boolean status) {
		if (status) {
			save_but.setVisibility(View.VISIBLE);
			close_but.setVisibility(View.VISIBLE);
			share_but.setVisibility(View.INVISIBLE);
			edit_but.setVisibility(View.INVISIBLE);
			delete_but.setVisibility(View.INVISIBLE);
			cancel_but.setVisibility(View.INVISIBLE);

			title.setFocusable(true);
			notes.setFocusable(true);
			ruled_notes.setFocusable(true);
			title.setFocusableInTouchMode(true);
			notes.setFocusableInTouchMode(true);
			ruled_notes.setFocusableInTouchMode(true);

			titleTxt.setVisibility(View.INVISIBLE);
		} else {
			save_but.setVisibility(View.INVISIBLE);
			close_but.setVisibility(View.INVISIBLE);
			edit_but.setVisibility(View.VISIBLE);
			delete_but.setVisibility(View.VISIBLE);
			share_but.setVisibility(View.VISIBLE);
			cancel_but.setVisibility(View.VISIBLE);

			title.setFocusable(false);
			notes.setFocusable(false);
			ruled_notes.setFocusable(false);

			titleTxt.setVisibility(View.VISIBLE);
		}
	}

	private void showConformMsg() {
		AlertDialog.Builder alert = new AlertDialog.Builder(EditorPage.this);
		alert.setTitle("Warning");
		alert.setMessage("Do you want to cancel without save this note?");

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditorPage.this.finish();
			}
		});

		alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.show();
	}

	/**
	 * Asks before discarding only when something changed. For a new note that means any text in
	 * the title or body; for an existing note, a body different from oldFileContent or a title
	 * different from the bean's. Example: reopening a note and leaving it untouched finishes at
	 * once, with isHomePress cleared so onPause sets no result.
	 */
	private void conformMethod() {
		String str;
		if (prefs.getBoolean("isRuledText", false)) {
			str = ruled_notes.getText().toString();
		} else {
			str = notes.getText().toString();
		}

		if (newfile) {
			if (title.getText().length() != 0 || str.length() != 0) {
				showConformMsg();
			} else {
				isHomePress = false;
				finish();
			}
		} else {
			if (!str.equals(oldFileContent) || !title.getText().toString().equals(bean.getTitle())) {
				showConformMsg();
			} else {
				isHomePress = false;
				finish();
			}
		}
	}

	class save_but_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String str;
			if (prefs.getBoolean("isRuledText", false)) {
				str = ruled_notes.getText().toString();
			} else {
				str = notes.getText().toString();
			}

			// Saving needs both a title and a body; if either is empty, only a toast is shown.
			if (title.getText().length() != 0 && str.length() != 0) {
				new SaveTask().execute();

			} else {
				Toast.makeText(EditorPage.this, "Title or notes is empty", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class cancel_but_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			conformMethod();
		}
	}

	class edit_but_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			changeForEditView(true);
		}
	}

	class delete_but_click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AlertDialog.Builder alert = new AlertDialog.Builder(EditorPage.this);
			alert.setTitle("Warning");
			alert.setMessage("Are you sure? you want to delete "
					+ bean.getTitle() + "?");

			alert.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the database row keyed by the file path, then the encrypted
							// file itself, before closing.
							dbcom.deleteTable("notesdata", bean.getFilepath());
							File f = new File(bean.getFilepath());
							f.delete();
							finish();
						}
					});

			alert.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alert.show();
		}
	}

	class share_but_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cleared before launching the chooser so the pause it causes does not finish the
			// editor.
			isHomePress = false;
			String str;
			if (prefs.getBoolean("isRuledText", false)) {
				str = ruled_notes.getText().toString();
			} else {
				str = notes.getText().toString();
			}

			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, title.getText()
					.toString());

			i.putExtra(android.content.Intent.EXTRA_TEXT, str);
			// Shares what is on screen, including unsaved edits; if no app can take the intent,
			// the exception is caught and a toast is shown.
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(EditorPage.this,
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Encrypts and stores the note off the main thread behind a progress dialog, then closes the
	 * editor.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDialog = ProgressDialog.show(EditorPage.this, null, "Saving...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			String str;
			if (prefs.getBoolean("isRuledText", false)) {
				str = ruled_notes.getText().toString();
			} else {
				str = notes.getText().toString();
			}

			// A new note's file is named from the current time in milliseconds, for example
			// systemPath + "/1234567890123.txt", and that path is the row's key for later updates
			// and deletes.
			long systemtime = System.currentTimeMillis();

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date today = Calendar.getInstance().getTime();
			String currentDateTimeString = df.format(today);

			if (newfile) { // Create new file
				ContentValues cv = new ContentValues();
				cv.put("filepath", Common.systemPath + "/" + systemtime
						+ ".txt");
				// Titles are stored lowercased, so "Shopping List" is saved as "shopping list".
				cv.put("title", title.getText().toString().toLowerCase());
				cv.put("dateandtime", currentDateTimeString);
				dbcom.insertvalues(cv, "notesdata");

				// The notes directory is created if it is absent, before the file is written.
				new File(Common.systemPath).mkdirs();
				CroptoUtils.encryptStringToFile(str, new File(Common.systemPath + "/" + systemtime
						+ ".txt"), androidIDS.getAndroidID() + "KEY_SUFFIX_PLACEHOLDER");

			} else { // Update Name and content
				// An update keeps the existing file path; only the title, the timestamp and the
				// encrypted content change.
				ContentValues cv = new ContentValues();
				cv.put("title", title.getText().toString().toLowerCase());
				cv.put("dateandtime", currentDateTimeString);
				dbcom.updateValues(cv, "notesdata", bean.getFilepath());
				CroptoUtils.encryptStringToFile(str, new File(bean.getFilepath()), androidIDS
						.getAndroidID() + "KEY_SUFFIX_PLACEHOLDER");

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (newfile) {
				Toast.makeText(EditorPage.this, "Saved", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(EditorPage.this, "Updated", Toast.LENGTH_LONG).show();
				finish();
			}
			// The progress dialog is dismissed after finish(), which only schedules the activity
			// to close.
			progDialog.dismiss();
		}
	}

}
