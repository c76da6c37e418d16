/*
 * Shows a checklist note for creating, viewing, editing, tagging, sharing and deleting, backed by
 * a notes table and an encrypted file per note. onCreate fills the views from a passed-in note
 * bean, or starts empty for a new note. It then turns the plain text field into a checklist view,
 * which every later read of the note text goes through. The options menu switches between view and
 * edit mode. Saving runs on a background task that writes the row and the encrypted file, syncs to
 * the server, then finishes the activity.
 */
package kk.securenote.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.inno.securenote.R;

import it.feio.android.checklistview.ChecklistManager;
import it.feio.android.checklistview.exceptions.ViewNotSupportedException;
import it.feio.android.checklistview.interfaces.CheckListChangedListener;
import it.feio.android.checklistview.interfaces.Constants;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.innobox.ServerSyncUtils;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.TypefaceHelper;

/**
 * Also listens for checklist edits, which are only logged.
 */
public class ListEditorActivity extends BaseActivity implements
		CheckListChangedListener {

	private TextView dateDisplay;

	private MenuItem  favorite_menu, save_menu, delete_menu, edit_menu, share_menu;
	private EditText title;
	private AdView adView;
	private DBCommunicator dbcom;
	public SharedPreferences prefs;

	/**
	 * True when no note bean arrived in the intent. It decides insert versus update on save and
	 * whether the menu starts in edit mode.
	 */
	private boolean newfile = true;
	private boolean isFavorite = false;
	private RelativeLayout categoryParent;
	private TextView categoryText;
	/**
	 * Tag label shown at load time, compared in save_process to detect a changed tag.
	 */
	private String oldTagText;

	private View notes;
	private boolean isEditMode = false;
	/**
	 * Decrypted text of an existing note, compared in save_process to detect changed content; it
	 * stays null for new notes.
	 */
	private String oldFileContent;

	private ChecklistManager mChecklistManager;

	private NewNotesListBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_editior_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		setActionBarIconGone(getSupportActionBar());

		dbcom = new DBCommunicator(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		title = (EditText) findViewById(R.id.title);
		notes = findViewById(R.id.edittext);
		dateDisplay = (TextView) findViewById(R.id.dateDisplay);
		categoryText = (TextView) findViewById(R.id.categoryText);
		categoryParent = (RelativeLayout) findViewById(R.id.categoryParent);


		adView = (AdView) findViewById(R.id.adView);
		AdsUtils.loadBanner(adView, this);

		title.setTypeface(TypefaceHelper.getRobotoRegular(this));
		dateDisplay.setTypeface(TypefaceHelper.getRobotoRegular(this));

		// The stored size is a string, so it is parsed. With the default "18" the title gets 21
		// and the date gets 21 / 1.5 = 14.
		int fontsize = Integer.parseInt(prefs.getString("fontsize", "18"));
		title.setTextSize(fontsize + 3);
		dateDisplay.setTextSize((fontsize + 3) / 1.5f);
		((EditText) notes).setTextSize(fontsize);

		// An existing note arrives as a serialized bean under "notes". Its decrypted text is put
		// into the field before initCheckedList converts that field, so the checklist starts with
		// the saved content.
		if (getIntent().hasExtra("notes")) {
			newfile = false;
			bean = (NewNotesListBean) getIntent().getSerializableExtra("notes");
			title.setText(bean.getTitle());

			dateDisplay.setVisibility(View.VISIBLE);
			dateDisplay.setText(new SimpleDateFormat("hh:mm a, EEEE, MMM dd yyyy",
					Locale.ENGLISH).format(bean.getJavadateObject()));
			oldFileContent = CroptoUtils.decryptReturnString(new File(Common.systemPath
					+ "/" + bean.getFilepath()), Common.key);

			isFavorite = bean.isFavorite();

			// The stored category "none" is shown as the "Add Tag" placeholder, which save maps
			// back to "none".
			if (!bean.getCategory().equals("none")) {
				categoryText.setText(bean.getCategory());
			} else {
				categoryText.setText("Add Tag");
			}

			((EditText) notes).setText(oldFileContent);

		} else {
			newfile = true;
			dateDisplay.setVisibility(View.GONE);

			categoryText.setText("Add Tag");
		}

		// Taken after either branch, so it holds the shown label, placeholder included.
		oldTagText = categoryText.getText().toString();

		categoryParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The saved labels plus a trailing "Add New..." entry; the same list is passed on
				// so a new label can be appended and written back.
				final ArrayList<String> listData = Common.readLabels(ListEditorActivity.this);
				listData.add("Add New...");
				final CharSequence[] items = listData
						.toArray(new CharSequence[listData.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(ListEditorActivity.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (items[which].equals("Add New...")) {

							showAddNewTagDialog(listData);

						} else {
							updateCategoryTextToUI(items[which].toString());
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		getSupportActionBar().setTitle("");

		// Must run here, since changeForEditView, called from onCreateOptionsMenu, uses
		// mChecklistManager.
		initCheckedList();
	}

	/**
	 * An empty entry does nothing. A label already in the list only raises a toast. Otherwise the
	 * label is appended, the list is stored and the label is applied to the note.
	 */
	private void showAddNewTagDialog(final ArrayList<String> listData) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.enter_new_label))

				.setView(input)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								String text = input.getText().toString();
								if (!TextUtils.isEmpty(text)) {

									if (!listData.contains(text)) {
										// drop the trailing "Add New..." entry before saving
										listData.remove(listData.size() - 1);
										listData.add(text);

										Common.writeLabels(listData, ListEditorActivity.this);

										updateCategoryTextToUI(text);
									} else {
										Toast.makeText(
												ListEditorActivity.this,
												getString(R.string.tag_already_exists),
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						})

				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * When an existing note is in view mode, the tag is written to its row at once, keyed by the
	 * note's path. In edit mode, or for a new note, only the label changes, and SaveTask reads it
	 * later.
	 */
	private void updateCategoryTextToUI(String text) {

		categoryText.setText(text);

		ContentValues contentValues = new ContentValues();

		if (!isEditMode && bean != null) {

			contentValues.put(
					"category",
					categoryText.getText().equals("Add Tag") ? "none" : categoryText
							.getText().toString());

			dbcom.updateValues(contentValues, "notesdata", Common.systemPath + "/" + bean.getFilepath());

		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes through the save check instead of closing directly.
		save_process(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on each start, so leaving the screen finishes it unless share_process cleared
		// the flag first.
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In view mode, going to the background returns result 1234 and closes the screen. In edit
		// mode it stays open so unsaved input is kept.
		if (isHomePress && !isEditMode) {
			setResult(1234, new Intent());
			finish();
		}
		// Reset after each pause so the clearing done by share_process only covers one pause.
		isHomePress = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.list_editor_activity_menu, menu);

		share_menu = menu.findItem(R.id.share_menu);
		favorite_menu = menu.findItem(R.id.favorite_menu);
		edit_menu = menu.findItem(R.id.edit_menu);
		delete_menu = menu.findItem(R.id.delete_menu);
		save_menu = menu.findItem(R.id.save_menu);

		if (!newfile) {

			if (isFavorite) {
				favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
			}
		}

		// New notes open in edit mode, and existing notes open read-only.
		changeForEditView(newfile);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.save_menu:
			save_process(false);
			break;

		case R.id.share_menu:
			share_process();
			break;

		case R.id.edit_menu:
			changeForEditView(true);
			break;

		case R.id.delete_menu:
			delete_process();
			break;

		case R.id.favorite_menu:

			// The flag and icon flip right away. The database is only written below when a bean
			// exists; for a new note the flag is written by SaveTask.
			if (isFavorite) {
				isFavorite = false;
				favorite_menu.setIcon(R.drawable.top_bar_favorite);
				Toast.makeText(ListEditorActivity.this, "Unmarked as important",
						Toast.LENGTH_LONG).show();
			} else {
				isFavorite = true;
				favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
				Toast.makeText(ListEditorActivity.this, "Marked as important",
						Toast.LENGTH_LONG).show();
			}

			if (bean != null) {

				ContentValues contentValues = new ContentValues();
				// the favorite column stores 0 for marked notes
				contentValues.put("favorite", isFavorite ? 0 : 1);

				dbcom.updateValues(contentValues, "notesdata",
						Common.systemPath + "/" + bean.getFilepath());
			}

			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckListChanged() {
		Common.logI("CheckListView", "Some text is changed!!");
	}

	/**
	 * Saves the checklist text passed as the only parameter. The UI is read first on the main
	 * thread, and database, file and server work follows in the background.
	 */
	private class SaveTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog progDialog;
		private String category;
		private String titleText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(ListEditorActivity.this, null,
					getString(R.string.saving));
			// Title and tag are read here because doInBackground must not touch views.
			titleText = title.getText().toString();
			category = categoryText.getText().toString();
		}

		@Override
		protected Void doInBackground(String... params) {

			String notesText = params[0];

			if (TextUtils.isEmpty(titleText)) {
				// A blank title is taken from the first 20 characters of the text, with checkbox
				// marks turned into dashes. For "[ ] milk\n[x] eggs\n[ ] bread" the cut gives "[ ]
				// milk\n[x] eggs\n[ " and the title becomes "- milk\n- eggs\n[ ".
				titleText = (notesText.length() < 20) ? notesText : notesText.substring(
						0, 20);

				titleText = titleText.replace("[ ]", "-");
				titleText = titleText.replace("[x]", "-");
			}

			// The same millisecond value names the new file in the row, on disk and in the bean,
			// for example 1234567890123.txt.
			long currenttime = System.currentTimeMillis();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date today = Calendar.getInstance().getTime();
			String reportDate = df.format(today);

			if (newfile) {

				ContentValues contentValues = new ContentValues();

				contentValues.put("filepath", Common.systemPath + "/" + currenttime
						+ ".txt");
				contentValues.put("title", titleText);
				contentValues.put("dateandtime", reportDate);
				contentValues.put("favorite", isFavorite ? 0 : 1);
				// Value 1 marks the row as a list note.
				contentValues.put("notes_or_list", 1);
				contentValues.put(
						"category",
						category.equals("Add Tag") ? "none" : category);

				// The row is inserted before the directory is made and the file written.
				dbcom.insertvalues(contentValues, "notesdata");

				new File(Common.systemPath).mkdirs();

				// The content is encrypted in memory, so no plaintext reaches the storage.
				CroptoUtils.encryptStringToFile(notesText,
						new File(Common.systemPath + "/" + currenttime + ".txt"),
						Common.key);

				// A new note gets a fresh bean here so the shared fields below and the server sync
				// have one to fill.
				bean = new NewNotesListBean();
				bean.setFilepath(Common.systemPath + "/" + currenttime + ".txt");
			} else {

				ContentValues contentValues = new ContentValues();
				contentValues.put("title", titleText);
				contentValues.put("dateandtime", reportDate);
				contentValues.put("favorite", isFavorite ? 0 : 1);
				contentValues.put("notes_or_list", 1);
				contentValues.put(
						"category",
						category.equals("Add Tag") ? "none" : category);

				dbcom.updateValues(contentValues, "notesdata", Common.systemPath + "/"
						+ bean.getFilepath());

				CroptoUtils.encryptStringToFile(notesText,
						new File(Common.systemPath + "/" + bean.getFilepath()),
						Common.key);

				bean.setFilepath(Common.systemPath + "/" + bean.getFilepath());
			}

			bean.setDatetime(reportDate);

			bean.setFavorite(isFavorite);
			bean.setCategory(category.equals("Add Tag") ? "none" : category);
			bean.setNotes(false);
			bean.setTitle(titleText);

			// Called on every save, with an empty user id when none is stored.
			ServerSyncUtils.getThis().insertDataToServer(bean, notesText,
					prefs.getString("server_user_id", ""), ListEditorActivity.this, dbcom);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Both branches close the editor and differ only in the toast text.
			if (newfile) {
				Toast.makeText(ListEditorActivity.this, getString(R.string.saved),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(ListEditorActivity.this, getString(R.string.updated),
						Toast.LENGTH_LONG).show();
				finish();
			}
			progDialog.dismiss();
		}
	}

	private void initCheckedList() {

		try {
			mChecklistManager = ChecklistManager.getInstance(getApplicationContext());

			mChecklistManager.setNewEntryHint(getString(R.string.add_new_item));
			// Lines of the note text become checklist items split by the library's separator, and
			// getText joins them back the same way.
			mChecklistManager.setLinesSeparator(Constants.LINES_SEPARATOR);
			mChecklistManager.setKeepChecked(true);

			mChecklistManager.setCheckListChangedListener(this);
			mChecklistManager.setShowChecks(true);
			mChecklistManager.setDragVibrationEnabled(true);

			// Keeps checked items and moves them to the bottom of the list.
			mChecklistManager.setMoveCheckedOnBottom(1);

			View newView = mChecklistManager.convert(notes);
			mChecklistManager.replaceViews(notes, newView);

			// From here on notes is the checklist view, not the original EditText.
			notes = newView;

		} catch (ViewNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches between edit mode (save and favorite shown, fields editable, ad hidden) and view
	 * mode (share, edit, delete and favorite shown, ad visible). isEditMode also changes how tag
	 * changes and pauses are handled.
	 */
	private void changeForEditView(boolean isenable) {
		if (isenable) {

			isEditMode = true;
			dateDisplay.setVisibility(View.GONE);

			save_menu.setVisible(true);
			favorite_menu.setVisible(true);

			share_menu.setVisible(false);
			edit_menu.setVisible(false);
			delete_menu.setVisible(false);

			title.setFocusable(true);
			title.setFocusableInTouchMode(true);
			title.requestFocus();
			title.setSelection(title.getText().length());
			mChecklistManager.editModeEnable(true);

			adView.setVisibility(View.GONE);
		} else {
			isEditMode = false;
			dateDisplay.setVisibility(View.VISIBLE);
			save_menu.setVisible(false);

			favorite_menu.setVisible(true);

			share_menu.setVisible(true);
			edit_menu.setVisible(true);
			delete_menu.setVisible(true);
			title.setFocusable(false);

			mChecklistManager.editModeEnable(false);

			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty text and an empty title on back closes with nothing saved. New notes, or changes to
	 * text, title or tag, are saved if the text is non-empty. Otherwise the user is asked before
	 * closing without saving. With no change it just closes.
	 */
	private void save_process(boolean isFromOnBackPress) {
		String stringToSave = "";
		try {
			// If reading fails, the text stays empty and the flow below takes its empty-text
			// branches.
			stringToSave = mChecklistManager.getText();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(stringToSave) && TextUtils.isEmpty(title.getText())
				&& isFromOnBackPress) {
			finish();
			return;
		}

		if (newfile || !oldFileContent.equals(stringToSave)
				|| !bean.getTitle().equals(title.getText().toString())
				|| !oldTagText.equals(categoryText.getText().toString())) {
			if (stringToSave.length() != 0) {
				new SaveTask().execute(stringToSave);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ListEditorActivity.this);
				alert.setMessage("Sure? want to close without saving?");
				alert.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				alert.setNegativeButton(getString(R.string.no), null);
				alert.create().show();
			}

		} else {
			finish();
		}
	}

	private void share_process() {
		// Stops onPause from closing the editor while the share chooser is in front.
		isHomePress = false;

		String notesText = null;
		try {
			notesText = ((EditText) (mChecklistManager.convert(notes))).getText()
					.toString();
		} catch (ViewNotSupportedException e) {
			e.printStackTrace();
		}

		// Title and body are separated by a blank line.
		StoreUtils.shareText(this, title.getText().toString() + "\n\n" + notesText);
	}

	/**
	 * After confirmation, removes the row, the encrypted file and the server copy, then closes the
	 * screen.
	 */
	private void delete_process() {
		AlertDialog.Builder alert = new AlertDialog.Builder(ListEditorActivity.this);
		alert.setTitle(getString(R.string.confirm));
		alert.setMessage(String.format(getString(R.string.are_you_sure_want_to_delete),
				bean.getTitle()));
		alert.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dbcom.deleteTable("notesdata", Common.systemPath + "/"
								+ bean.getFilepath());
						new File(Common.systemPath + "/" + bean.getFilepath()).delete();

						ServerSyncUtils.getThis().deleteNote(ListEditorActivity.this,
								prefs.getString("server_user_id", ""), bean);

						finish();
					}
				});
		alert.setNegativeButton(getString(R.string.no), null);
		alert.show();
	}
}
