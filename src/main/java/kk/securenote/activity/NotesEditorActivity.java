/*
 * Shows one note for reading or editing, and keeps each note as an encrypted file plus a database
 * row. onCreate fills the views from the serialized bean in the "notes" extra, decrypting its
 * file, or leaves them blank for a new note. onCreateOptionsMenu then opens new notes in edit mode
 * and existing ones in read mode. Menu actions copy, share, delete, toggle the important flag or
 * save. Saving runs SaveTask, which writes the row and the file, sends the note to the server and
 * closes the screen. The ruled-paper preference picks which of the two body fields is shown and
 * read.
 */
package kk.securenote.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.innobox.ServerSyncUtils;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.LinedEditText;
import kk.securenote.utility.TypefaceHelper;

public class NotesEditorActivity extends BaseActivity {


    private EditText title , notes;
    private LinedEditText ruled_notes;
    private SharedPreferences prefs;
    /**
     * These stay null until onCreateOptionsMenu runs, and changeForEditView dereferences all of
     * them, so it must not be called before the menu exists.
     */
    private MenuItem delete_menu, share_menu, edit_menu, save_menu, copy_menu, favorite_menu;
    private DBCommunicator dbcom;
    private NewNotesListBean bean;
    /**
     * newfile decides whether SaveTask inserts a new row and file or updates the existing ones.
     * isFavorite holds the important flag until it is written.
     */
    private boolean newfile = true , isFavorite = false;
    /**
     * Decrypted body of an opened note, loaded once in onCreate.
     */
    private String oldFileContent;
    private TextView dateDisplay;
    private AdView adView;
    private ClipboardManager clipboard;
    private RelativeLayout categoryParent;
    private TextView categoryText;
    /**
     * Set only by changeForEditView. It decides whether back asks to save, whether onPause closes
     * the screen, and whether the favorite toggle is written at once.
     */
    private boolean isEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notes_editior_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        setActionBarIconGone(getSupportActionBar());

        dbcom = new DBCommunicator(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        title = (EditText) findViewById(R.id.title);
        notes = (EditText) findViewById(R.id.notes);
        dateDisplay = (TextView) findViewById(R.id.dateDisplay);
        ruled_notes = (LinedEditText) findViewById(R.id.ruled_notes);
        categoryText = (TextView) findViewById(R.id.categoryText);
        categoryParent = (RelativeLayout) findViewById(R.id.categoryParent);
        
        adView =(AdView)findViewById(R.id.adView);
        AdsUtils.loadBanner(adView, this); 

        title.setTypeface(TypefaceHelper.getRobotoRegular(this));
        dateDisplay.setTypeface(TypefaceHelper.getRobotoRegular(this));
        notes.setTypeface(TypefaceHelper.getRobotoRegular(this));
        ruled_notes.setTypeface(TypefaceHelper.getRobotoRegular(this));

        // The preference is stored as a string, so it is parsed here. A non-numeric value would
        // throw.
        int fontSize = Integer.parseInt(prefs.getString("fontsize", "18"));
        title.setTextSize(fontSize+3);
        // With the default size 18, the title gets 21 and the date gets 21 / 1.5 = 14.
        dateDisplay.setTextSize((fontSize + 3) / 1.5f);
        notes.setTextSize(fontSize);
        ruled_notes.setTextSize(fontSize);

        // Only one body field stays visible. Every later read and write checks the same preference
        // to pick the matching field.
        if (prefs.getBoolean("isRuledText", false)) {
            notes.setVisibility(View.GONE);
        } else {
            ruled_notes.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("notes")) {
            newfile = false;
            bean = (NewNotesListBean) getIntent().getSerializableExtra("notes");
            title.setText(bean.getTitle());
            dateDisplay.setVisibility(View.VISIBLE);
            SimpleDateFormat spf = new SimpleDateFormat("hh:mm a, EEEE, MMM dd yyyy", Locale.ENGLISH);
            dateDisplay.setText(spf.format(bean.getJavadateObject()));
            // The bean's path is joined to Common.systemPath and decrypted with Common.key to fill
            // whichever body field is visible.
            oldFileContent = CroptoUtils.decryptReturnString(new File
                    (Common.systemPath + "/" + bean.getFilepath()), Common.key);
            isFavorite = bean.isFavorite();
            String category = bean.getCategory();
            // "none" is the stored value for an untagged note. The "Add Tag" placeholder is shown
            // instead, and saving maps it back to "none".
            categoryText.setText(category.equals("none") ? "Add Tag" : category);
            if (prefs.getBoolean("isRuledText", false)) {
                ruled_notes.setText(oldFileContent);
            } else {
                notes.setText(oldFileContent);
            }

        } else {
            newfile = true ;
            dateDisplay.setVisibility(View.GONE);
            categoryText.setText("Add Tag");
        }

        categoryParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved labels are reloaded on every tap, and a final "Add New..." entry is
                // appended that opens the new-tag dialog instead of being chosen as a tag.
                final ArrayList<String> listData = Common.readLabels(NotesEditorActivity.this);
                listData.add("Add New...");
                final CharSequence[] items = listData.toArray(new CharSequence[listData.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(NotesEditorActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (items[i].equals("Add New...")) {
                            showAddNewTagDialog(listData);
                        } else {
                            updateCategoryTextToUI(items[i].toString());
                        }
                    }
                });
                builder.create().show();
            }
        });

        getSupportActionBar().setTitle("");
    }
    
    /**
     * listData is the list built by the tag picker, so it still ends with the "Add New..." entry.
     */
    private void showAddNewTagDialog(final ArrayList<String> listData){
        final EditText input = new EditText(NotesEditorActivity.this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        
        new AlertDialog.Builder(NotesEditorActivity.this)
                .setTitle(getString(R.string.enter_new_label))
                .setView(input)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String text = input.getText().toString();
                        // Empty input does nothing and the dialog simply closes.
                        if (!TextUtils.isEmpty(text)) {
                            // The check also covers the trailing "Add New..." entry, so typing
                            // exactly that text shows the duplicate toast.
                            if (!listData.contains(text)) {
                                // Removes the trailing "Add New..." entry so that only real labels
                                // are written. For example, ["Work", "Add New..."] plus "Home"
                                // becomes ["Work", "Home"].
                                listData.remove(listData.size() - 1);
                                listData.add(text);
                                Common.writeLabels(listData, NotesEditorActivity.this);
                                updateCategoryTextToUI(text);
                            } else {
                                Toast.makeText(NotesEditorActivity.this, getString(R.string.tag_already_exists), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }
    
    /**
     * Always updates the label. It writes the category to the database only for an opened note; a
     * new note has no bean yet, and SaveTask reads the label when it saves.
     */
    private void updateCategoryTextToUI(String newCategory){
        categoryText.setText(newCategory);
        ContentValues values = new ContentValues();
        if (bean != null) {
            // The placeholder text is stored as "none", matching how onCreate and SaveTask treat
            // it.
            values.put("category", categoryText.getText().equals("Add Tag") ? "none" : categoryText.getText().toString());
            dbcom.updateValues(values, "notesdata", Common.systemPath + "/" + bean.getFilepath());
        }
    }

    @Override
    public void onBackPressed() {
        // Only edit mode asks first. Save runs save_process(true), Cancel keeps editing, and "Go
        // back" leaves without saving.
        if(isEditMode){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm);
            builder.setMessage("Do you want to save changes?");
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    save_process(true);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setNeutralButton("Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls the superclass directly, because calling onBackPressed here would just
                    // show this dialog again.
                    NotesEditorActivity.super.onBackPressed();
                }
            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isHomePress is reset on each start, so any pause that share_process did not clear counts
        // as leaving the screen.
        isHomePress = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When not editing, leaving the app closes the screen and returns result code 1234.
        // share_process clears the flag first, so opening the share chooser does not close the
        // note. The flag is then set back to true.
        if (isHomePress && !isEditMode) {
            setResult(1234, new Intent());
            finish();
        }
        isHomePress = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_editor_activity_menu, menu);

        share_menu = menu.findItem(R.id.share_menu);
        favorite_menu = menu.findItem(R.id.favorite_menu);
        edit_menu = menu.findItem(R.id.edit_menu);
        delete_menu = menu.findItem(R.id.delete_menu);
        save_menu = menu.findItem(R.id.save_menu);
        copy_menu = menu.findItem(R.id.copy_menu);

        // Only an opened note can start marked; a new note starts unmarked.
        if (!newfile && isFavorite) {
            favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
        }

        // A new note opens ready to edit, while an opened note starts read-only with share, edit,
        // delete and copy visible.
        changeForEditView(newfile);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.delete_menu:
                delete_process();
                break;

            case R.id.edit_menu:
                changeForEditView(true);
                break;

            case R.id.save_menu:
                save_process(false);
                break;

            case R.id.share_menu:
                share_process();
                break;

            case R.id.favorite_menu:
                // Toggles the flag and the icon in every mode.
                if (isFavorite) {
                    isFavorite = false;
                    favorite_menu.setIcon(R.drawable.top_bar_favorite);
                    Toast.makeText(this, "Unmarked as important", Toast.LENGTH_LONG).show();
                } else {
                    isFavorite = true;
                    favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
                    Toast.makeText(this, "Marked as important", Toast.LENGTH_LONG).show();
                }

                // In read mode the flag is written at once, stored as 0 when marked and 1 when
                // not. In edit mode it waits for SaveTask, which stores it the same way.
                if (!isEditMode && bean != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("favorite", isFavorite ? 0 : 1);
                    dbcom.updateValues(cv, "notesdata", Common.systemPath + "/" + bean.getFilepath());
                    Common.logI("TAG", "@@@@@@@@@ bean.getFilepath() :: " + bean.getFilepath());
                }
                break;

            case R.id.copy_menu:
                String notesValue = prefs.getBoolean("isRuledText", false) ? ruled_notes.getText().toString() : notes.getText().toString();
                // The clipboard gets the title, a newline, then the visible body field's text.
                ClipData data = ClipData.newPlainText("label", title.getText() + "\n" + notesValue);
                clipboard.setPrimaryClip(data);
                Toast.makeText(this, getString(R.string.notes_copied), Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * true enters edit mode, with fields focusable and only save and favorite shown. false returns
     * to read mode with the ad visible.
     */
    private void changeForEditView(boolean isViewTobeEditable) {
        if (isViewTobeEditable) {
            isEditMode = true;
            dateDisplay.setVisibility(View.GONE);
            save_menu.setVisible(true);
            favorite_menu.setVisible(true);
            share_menu.setVisible(false);
            edit_menu.setVisible(false);
            delete_menu.setVisible(false);
            copy_menu.setVisible(false);
            title.setFocusable(true);
            notes.setFocusable(true);
            ruled_notes.setFocusable(true);
            title.setFocusableInTouchMode(true);
            notes.setFocusableInTouchMode(true);
            ruled_notes.setFocusableInTouchMode(true);
            title.requestFocus();
            // Puts the cursor at the end of the existing title instead of the start.
            title.setSelection(title.getText().length());
            adView.setVisibility(View.GONE);

        } else {
            isEditMode = false;
            dateDisplay.setVisibility(View.VISIBLE);
            save_menu.setVisible(false);
            favorite_menu.setVisible(true);
            share_menu.setVisible(true);
            edit_menu.setVisible(true);
            delete_menu.setVisible(true);
            copy_menu.setVisible(true);
            // Only the focusable flag is cleared here; the touch-mode flags set in edit mode stay
            // as they are.
            title.setFocusable(false);
            notes.setFocusable(false);
            ruled_notes.setFocusable(false);
            adView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * isToFinishIfEmpty is true only when saving from the back dialog, so an untouched note there
     * just closes the screen.
     */
    private void save_process(boolean isToFinishIfEmpty) {
        String notesValue;
        if (prefs.getBoolean("isRuledText", false)) {
            notesValue = ruled_notes.getText().toString();
        } else {
            notesValue = notes.getText().toString();
        }

        if (TextUtils.isEmpty(notesValue) && TextUtils.isEmpty(title.getText()) && isToFinishIfEmpty) {
            finish();
        } else {
            // A save needs body text. A note with only a title gets the empty warning and is not
            // saved.
            if (notesValue.length() != 0) {
                new SaveTask().execute(notesValue);
            } else {
                Toast.makeText(this, getString(R.string.title_or_notes_empty), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void share_process() {
        // Keeps onPause from finishing the screen while the share chooser is in front.
        isHomePress = false;
        String notesValue = prefs.getBoolean("isRuledText", false) ? ruled_notes.getText().toString() : notes.getText().toString();
        StoreUtils.shareText(this, title.getText().toString() + "\n\n" + notesValue);
    }

    /**
     * Reachable only from read mode, which only opened notes enter, so bean is set here.
     */
    private void delete_process() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(String.format(getString(R.string.are_you_sure_want_to_delete), bean.getTitle()));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The row is removed first, then the encrypted file, then the server copy, and the
                // screen closes.
                dbcom.deleteTable("notesdata", Common.systemPath + "/" + bean.getFilepath());
                new File(Common.systemPath + "/" + bean.getFilepath()).delete();

                // # Delete note from server as well
                ServerSyncUtils.getThis().deleteNote(NotesEditorActivity.this, prefs.getString("server_user_id",""), bean);

                finish();

            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * Saves in the background. onPreExecute reads the title and tag label on the UI thread,
     * doInBackground writes the row, the file and the server copy, and onPostExecute closes the
     * activity.
     */
    private class SaveTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progDialog;
        private String titleText, category;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(NotesEditorActivity.this, null, getString(R.string.saving));
            // Views are read here because doInBackground runs off the UI thread and must not touch
            // them.
            titleText = title.getText().toString();
            category = categoryText.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            String notesValue = params[0];
            String tmptitle = null;

            // A missing title is taken from the body: a 12-character note becomes its own title,
            // while a 30-character note gives its first 20 characters.
            if (TextUtils.isEmpty(titleText)) {
                tmptitle = notesValue.length() < 20 ? notesValue : notesValue.substring(0, 20);
            } else {
                tmptitle = titleText;
            }

            long systime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The stored date uses "yyyy-MM-dd HH:mm:ss" in the English locale, taken at the
            // moment of saving.
            String datetime = sdf.format(Calendar.getInstance().getTime());

            if (newfile) {
                ContentValues cv = new ContentValues();
                // A new file is named after the current time in milliseconds, for example
                // 1700000000000.txt, inside Common.systemPath.
                cv.put("filepath", Common.systemPath + "/" + systime + ".txt");
                cv.put("title", tmptitle);
                cv.put("dateandtime", datetime);
                cv.put("favorite", isFavorite ? 0 : 1);
                cv.put("notes_or_list", 0); // 0 - note mode ; 1 - list mode
                cv.put("category", category.equals("Add Tag") ? "none" : category);
                dbcom.insertvalues(cv, "notesdata");
                Common.logI("TAG", "@@@@@@@@@@@ :: " + Common.systemPath + "/" + systime + ".txt");

                //write to file
                new File(Common.systemPath).mkdirs();
                // The text is encrypted in memory, so no plaintext reaches the storage.
                CroptoUtils.encryptStringToFile(notesValue, new File(Common.systemPath + "/" + systime + ".txt"), Common.key);
                // A fresh bean is built so the shared code below and the server call have a note
                // to fill.
                bean = new NewNotesListBean();
                bean.setFilepath(Common.systemPath + "/" + systime + ".txt");

            } else {
                ContentValues cv = new ContentValues();
                cv.put("title", tmptitle);
                cv.put("dateandtime", datetime);
                cv.put("favorite", isFavorite ? 0 : 1);
                cv.put("notes_or_list", 0); // 0 - note mode ; 1 - list mode
                cv.put("category", category.equals("Add Tag") ? "none" : category);
                // The existing row is matched by the bean's path joined to Common.systemPath, the
                // same key used by delete and the tag and favorite updates.
                dbcom.updateValues(cv, "notesdata", Common.systemPath + "/" + bean.getFilepath());
                CroptoUtils.encryptStringToFile(notesValue, new File
                        (Common.systemPath + "/" + bean.getFilepath()), Common.key);
                bean.setFilepath(Common.systemPath + "/" + bean.getFilepath());
            }
            
            // Both branches end with the bean holding the saved date, flag, tag and title before
            // it is sent to the server.
            bean.setDatetime(datetime);
            bean.setFavorite(isFavorite);
            bean.setCategory(category.equals("Add Tag") ? "none" : category);
            bean.setNotes(true);
            bean.setTitle(tmptitle);

            // # send the saved note to the server
            ServerSyncUtils.getThis().insertDataToServer(bean, notesValue, prefs.getString("server_user_id", ""), NotesEditorActivity.this, dbcom);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both outcomes show a toast and finish the screen; only the message differs between a
            // new note and an update.
            if (newfile) {
                Toast.makeText(NotesEditorActivity.this, getString(R.string.saved), Toast.LENGTH_LONG).show();
                finish();

            } else {
                Toast.makeText(NotesEditorActivity.this, getString(R.string.updated), Toast.LENGTH_LONG).show();
                finish();
            }
            progDialog.dismiss();
        }
    }

}
