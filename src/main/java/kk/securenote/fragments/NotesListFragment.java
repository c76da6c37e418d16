/*
 * Shows the stored notes and lists as a swipeable list and lets the user filter, search, sort,
 * star, share and delete them. Every view change goes through refreshList, which asks getListData
 * to query the notesdata table with the current starred flag, category, search text and sort
 * order. It then rebuilds the adapter over listData. Edits made here (starring, deleting) update
 * the local table and the encrypted note file together, then hand the change to ServerSyncUtils.
 * The sync code can call back through the static getThis and updateSyncUI.
 */
package kk.securenote.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.inno.securenote.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kk.securenote.activity.ListEditorActivity;
import kk.securenote.activity.NotesEditorActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.androidutils.StoreUtils;
import kk.securenote.innobox.ServerSyncUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.SwipeListMenuComponents;

public class NotesListFragment extends Fragment {

    private NotesListActivity activity;
    private SwipeMenuListView list;
    private LinearLayout spinnerLayout, add_button_content;
    private TextView actionbarSpinnerText;
    private DBCommunicator dbcom;
    private NotesListAdapter adapter;
    /**
     * sortType is the choice currently ticked in the sort dialog and decides the query order (0 by
     * title, 1 by date). sortIndicator is the last confirmed choice, saved under "sortingType",
     * and is the item the dialog opens on.
     */
    private int sortType = 1, sortIndicator = 1;
    private MenuItem sort_menu, search_menu, delete_menu, multidelete_menu, multicancel_menu, likeus_menu, followus_menu;
    /**
     * categoryString holds the exact text of the picked category menu item. When it equals the
     * all_notes string, no category filter is applied. An empty searchString means no title
     * filter.
     */
    private String searchString = "", categoryString = "";
    private SearchRunnable searchRunnable;
    /**
     * When true, getListData keeps only rows whose favorite column is 0, which is how starred
     * entries are stored.
     */
    private boolean isStarred = false;
    /**
     * Rebuilt in place by each getListData call and shared with the adapter and the click
     * handlers, so list positions index straight into it.
     */
    private ArrayList<NewNotesListBean> listData = new ArrayList<>();
    /**
     * Created with no looper argument, so it posts to the thread that built the fragment.
     * updateSyncUI and the search delay rely on this to run refreshList there.
     */
    private Handler handler = new Handler();
    private ImageView no_notes;
    private Button add_button, add_lists, add_notes, add_close_button;
    private boolean isMultiSelect = false;
    /**
     * Holds the bean objects ticked in multi-select mode. Deletion uses only each bean's file
     * path, so it still works after listData has been rebuilt with new beans.
     */
    private ArrayList<NewNotesListBean> selectedList = new ArrayList<>();
    /**
     * Set in onCreateView, so getThis returns null until the first view has been created.
     */
    private static NotesListFragment notesListFragment;
    private SharedPreferences prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = View.inflate((activity = (NotesListActivity) getActivity()),
                R.layout.notes_list_fragment, null);
        notesListFragment = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The saved sort choice seeds both the working and the confirmed value, defaulting to 1
        // (by date).
        sortType = sortIndicator = prefs.getInt("sortingType", 1);
        list = (SwipeMenuListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(new list_click());
        list.setOnItemLongClickListener(new list_long_click());
        SwipeListMenuComponents.applySwipeMenuForNotes(activity, list);

        no_notes = (ImageView) v.findViewById(R.id.no_notes_img);
        spinnerLayout = (LinearLayout) View.inflate(activity, R.layout.toolbar_spinner, null);
        // Replaces the action bar's custom view with the category spinner; updateCategory later
        // decides whether it or the plain title is shown.
        activity.getSupportActionBar().setCustomView(spinnerLayout);
        actionbarSpinnerText = (TextView) spinnerLayout.findViewById(R.id.toolbarSpinnerText);
        actionbarSpinnerText.setText(getString(R.string.all_notes));
        categoryString = getString(R.string.all_notes);
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(activity, spinnerLayout);
                Menu menu = popupMenu.getMenu();
                // Item order 0 is the all-notes entry, and the saved labels follow in order 1, 2,
                // ... . Only the title of the picked item is used, so all items share id 0.
                ArrayList<String> labels = Common.readLabels(activity);
                menu.add(0, 0, 0, getString(R.string.all_notes));
                int i = 1;
                for (String tmp : labels) {
                    menu.add(0, 0, i, tmp);
                    i++;
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        actionbarSpinnerText.setText(item.getTitle());
                        categoryString = item.getTitle().toString();
                        refreshList();
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        dbcom = new DBCommunicator(activity);

        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Swipe button index 0 toggles the star, 1 shares and 2 deletes; returning false
                // lets the swipe menu close after the action.
                final NewNotesListBean bean = listData.get(position);
                switch (index) {
                    case 0:

                        bean.setFavorite(!bean.isFavorite());
                        if (bean.isFavorite()) {
                            Toast.makeText(activity, "Marked as important", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(activity, "Unmarked as important", Toast.LENGTH_LONG)
                                    .show();
                        }
                        ContentValues cv = new ContentValues();
                        // The column is stored inverted: 0 means starred. Example: an unstarred
                        // bean flips to favorite true, so 0 is written, and the starred filter
                        // "favorite = 0" then picks it up.
                        cv.put("favorite", !bean.isFavorite() ? 1 : 0);
                        // Rows are keyed by the full path, which is systemPath, a slash and the
                        // bare file name kept in the bean.
                        dbcom.updateValues(cv, "notesdata", Common
                                .systemPath
                                + "/"
                                + bean.getFilepath());

                        // getListData filled datetime with the locale display format, so it is
                        // turned back into the stored "yyyy-MM-dd HH:mm:ss" form before the bean
                        // goes to the server.
                        bean.setDatetime(new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                                .format(bean.getJavadateObject()));
                        // Sends the bean together with the note text, decrypted from its file with
                        // Common.key, under the saved server user id (empty if none is stored).
                        ServerSyncUtils.getThis().insertDataToServer(bean, CroptoUtils.decryptReturnString(new File(Common.systemPath + "/" + bean.getFilepath()), Common.key), prefs.getString("server_user_id", ""), activity, dbcom);
                        // Reloads from the table, so the toggled bean is replaced by a fresh one
                        // read from the database.
                        refreshList();

                        break;
                    case 1:

                        shareProcess(bean);

                        break;
                    case 2:

                        deleteProcess(bean);

                        break;
                }
                return false;
            }
        });

        add_button_content = (LinearLayout) v.findViewById(R.id.add_button_content);

        add_button = (Button) v.findViewById(R.id.add_button);
        add_close_button = (Button) v.findViewById(R.id.add_close_button);
        add_notes = (Button) v.findViewById(R.id.add_notes_button);
        add_lists = (Button) v.findViewById(R.id.add_list_button);

        add_button.setVisibility(View.VISIBLE);
        add_close_button.setVisibility(View.GONE);

        add_button_content.setVisibility(View.GONE);

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening swaps the plus button for the close button and slides in the note/list
                // choice panel.
                add_close_button.setVisibility(View.VISIBLE);

                add_button.setVisibility(View.GONE);

                add_button_content.setVisibility(View.VISIBLE);
                add_button_content.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.jump_from_down));
            }
        });

        add_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The panel and close button are hidden only when the slide-out animation ends, so
                // the panel stays visible while it animates away.
                add_button.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.jump_to_down);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        add_button_content.setVisibility(View.GONE);
                        add_close_button.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                add_button_content.setAnimation(anim);
            }
        });

        add_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the open add panel before leaving. isHomePress is set to false before
                // each launch of another activity in this class.
                add_close_button.performClick();
                activity.isHomePress = false;

                Intent i = new Intent(activity, NotesEditorActivity.class);
                activity.startActivityForResult(i, 0);
            }
        });

        add_lists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_close_button.performClick();
                activity.isHomePress = false;

                Intent i = new Intent(activity, ListEditorActivity.class);
                activity.startActivityForResult(i, 0);
            }
        });

        // Runs once per view creation, after dbcom exists, so the sync helper can read the local
        // table.
        ServerSyncUtils.getThis().checkAnyDataHaveToSync(activity, dbcom, prefs.getString("server_user_id", ""));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    public static NotesListFragment getThis() {
        return notesListFragment;
    }

    public void updateSyncUI() {
        // Posts instead of refreshing directly so that callers on other threads, such as sync
        // callbacks, get the list rebuilt on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs on every return to the screen, which picks up notes created or changed in the
        // editor activities.
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notes_list_fragment_menu, menu);
        sort_menu = menu.findItem(R.id.sort_menu);
        delete_menu = menu.findItem(R.id.delete_menu);
        multidelete_menu = menu.findItem(R.id.multidelete_menu);
        multicancel_menu = menu.findItem(R.id.multicancel_menu);
        likeus_menu = menu.findItem(R.id.action_like_us);
        followus_menu = menu.findItem(R.id.action_follow_us);

        final SearchView searchView =
                new SearchView(activity.getSupportActionBar().getThemedContext());
        searchView.setQueryHint("");
        // The search item is added in code with id 0 at order 1, not inflated from the menu
        // resource, so it carries its own SearchView.
        search_menu = menu.add(Menu.NONE, 0, 1, getString(R.string.search));
        search_menu.setActionView(searchView);
        search_menu.setIcon(R.drawable.search);
        search_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus clears the search and shows the unfiltered list again.
                if (!hasFocus) {

                    searchString = "";
                    searchNotesProcess();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke updates the filter; the query itself is delayed in
                // searchNotesProcess.
                searchString = newText;
                searchNotesProcess();

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting only hides the keyboard and shows the progress indicator for 1000 ms,
                // because typing has already triggered the filtered query.
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                activity.setSupportProgressBarIndeterminateVisibility(true);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        activity.setSupportProgressBarIndeterminateVisibility(false);
                    }
                }, 1000);

                return false;
            }

        });

        // Needs the menu fields set above and spinnerLayout from onCreateView, so it must run
        // after both.
        showMultiDeleteMenus(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sort_menu:
                sort_process();
                break;

            case R.id.delete_menu:
                // Entering multi-select swaps the menus and rebuilds the adapter so rows show
                // selection icons.
                showMultiDeleteMenus(true);
                isMultiSelect = true;
                refreshList();
                break;

            case R.id.multidelete_menu:
                if (selectedList.size() > 0) {
                    multiDeleteProcess();
                } else {
                    Toast.makeText(activity, R.string.no_item_selected,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.multicancel_menu:
                showMultiDeleteMenus(false);
                isMultiSelect = false;
                // Cancelling drops every ticked bean so a later multi-select starts empty.
                selectedList.clear();
                refreshList();
                break;
            case R.id.action_follow_us:

                activity.isHomePress = false;
                StoreUtils.twitterFollowUs(activity, "https://twitter.com/examplenotes");

                break;

            case R.id.action_like_us:
                activity.isHomePress = false;
                StoreUtils.facebookLikeUs(activity, "https://www.facebook.com/examplenotes");

                break;
        }

        // Calls the superclass for every id, including ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public entry for other classes to force a reload with the current filters.
     */
    public void updateData() {
        refreshList();
    }

    /**
     * The notes view shows the category spinner; the starred view hides it and shows the normal
     * title, filtering to starred rows.
     */
    public void updateCategory(Common.CurrentFragment currentFragment) {

        if (currentFragment == Common.CurrentFragment.NOTES_LIST) {

            isStarred = false;

            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        } else if (currentFragment == Common.CurrentFragment.STARRED_LIST) {

            isStarred = true;

            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
        refreshList();
    }

    /**
     * Debounces typing: each non-empty change cancels the pending search and schedules a new one
     * 500 ms later. Example: typing "abc" quickly runs one query, for "abc". Empty text refreshes
     * at once.
     */
    private void searchNotesProcess() {

        if (!TextUtils.isEmpty(searchString)) {

            if (searchRunnable != null)
                handler.removeCallbacks(searchRunnable);

            searchRunnable = new SearchRunnable();
            handler.postDelayed(searchRunnable, 500);
        } else {
            refreshList();
        }

    }

    /**
     * Swaps between the normal menus and the two multi-select actions; callers must also set
     * isMultiSelect to match.
     */
    private void showMultiDeleteMenus(boolean isDelete) {

        if (isDelete) {

            spinnerLayout.setVisibility(View.GONE);
            search_menu.setVisible(false);
            sort_menu.setVisible(false);
            delete_menu.setVisible(false);

            likeus_menu.setVisible(false);
            followus_menu.setVisible(false);

            multidelete_menu.setVisible(true);
            multicancel_menu.setVisible(true);
        } else {

            spinnerLayout.setVisibility(View.VISIBLE);
            search_menu.setVisible(true);
            sort_menu.setVisible(true);
            delete_menu.setVisible(true);

            likeus_menu.setVisible(true);
            followus_menu.setVisible(true);

            multidelete_menu.setVisible(false);
            multicancel_menu.setVisible(false);
        }
    }

    private void multiDeleteProcess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.confirm));
        // The confirm message is formatted with the number of ticked items.
        builder.setMessage(String.format(
                activity.getString(R.string.are_you_sure_wnat_to_delete_items),
                selectedList.size()));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // For each ticked item, removes the table row keyed by its full path,
                        // deletes the encrypted file, then asks the sync helper to delete it on
                        // the server.
                        for (NewNotesListBean tmp : selectedList) {

                            dbcom.deleteTable("notesdata", Common.systemPath
                                    + "/" + tmp.getFilepath());

                            new File(Common.systemPath + "/" + tmp.getFilepath())
                                    .delete();

                            ServerSyncUtils.getThis().deleteNote(activity, prefs.getString("server_user_id", ""), tmp);
                        }

                        selectedList.clear();
                        isMultiSelect = false;
                        refreshList();
                        showMultiDeleteMenus(false);
                    }
                });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * Builds the WHERE clause piece by piece: the first filter adds "where", later ones add "and".
     * Category and search text are bound as arguments. Example: starred, category "Work", search
     * "ab", by date gives " where favorite = 0 and category=? and title like ?  order by
     * dateandtime COLLATE NOCASE desc" with args Work and %ab%.
     */
    private void getListData(String orderBy) {

        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        listData.clear();
        try {
            String selectQuery = "";
            ArrayList<String> selectArgs = new ArrayList<>();
            if (isStarred) {
                selectQuery += " where favorite = 0";
            }

            // Compared against the all-notes string, so picking that menu item turns the category
            // filter off.
            if (!categoryString.equals(getString(R.string.all_notes))) {
                if (selectQuery.length() > 0) {
                    selectQuery = selectQuery + " and category=?";
                } else {
                    selectQuery = selectQuery + " where category=?";
                }
                selectArgs.add(categoryString);
            }

            if (!TextUtils.isEmpty(searchString)) {
                if (selectQuery.length() > 0) {
                    selectQuery = selectQuery + " and title like ? ";
                } else {
                    selectQuery = selectQuery + " where title like ? ";
                }
                selectArgs.add("%" + searchString + "%");
            }

            // Only "title" or "dateandtime" are passed in by refreshList. Titles sort A to Z, and
            // dates sort newest first, as the stored format orders as text.
            if (orderBy.equals("title")) {
                selectQuery += " order by " + orderBy + "  COLLATE NOCASE";
            } else {
                selectQuery += " order by " + orderBy + " COLLATE NOCASE desc";
            }

            Cursor c = db.rawQuery("select * from notesdata" + selectQuery,
                    selectArgs.toArray(new String[0]));

            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    NewNotesListBean bean = new NewNotesListBean();

                    // Column 0 holds the full path; only the file name is kept, and callers put
                    // systemPath back in front.
                    File f = new File(c.getString(0));
                    bean.setFilepath(f.getName());
                    bean.setTitle(c.getString(1));

                    String date = c.getString(2);
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    // A row whose date does not parse throws, ends the loop and leaves only the
                    // beans added before it.
                    Date javadate = sdf.parse(date);
                    bean.setJavadateObject(javadate);
                    bean.setDatetime(DateFormat.getDateTimeInstance().format(
                            javadate));

                    bean.setCategory(c.getString(3));
                    // Both flags are read inverted: favorite 0 means starred, and the type column
                    // 0 means a text note rather than a list.
                    bean.setFavorite(c.getInt(4) == 0);
                    bean.setNotes(c.getInt(5) == 0);
                    bean.setServerId(c.getString(6));

                    listData.add(bean);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }

    }

    /**
     * Sort index 0 maps to ordering by title, any other value to ordering by date.
     */
    private void refreshList() {

        if (sortType == 0) {
            getListData("title");
        } else {
            getListData("dateandtime");
        }

        // Both branches build a new adapter over listData, with the multi-select flag; they differ
        // only in showing the empty image or the list.
        if (listData.size() == 0) {
            no_notes.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);

            adapter = new NotesListAdapter(activity, listData,
                    isMultiSelect, dbcom);
            list.setAdapter(adapter);
        } else {
            no_notes.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

            adapter = new NotesListAdapter(activity, listData,
                    isMultiSelect, dbcom);
            list.setAdapter(adapter);
        }
    }

    private class SearchRunnable implements Runnable {

        public void run() {
            refreshList();
        }
    }

    private void sort_process() {

        CharSequence[] options =
                {activity.getString(R.string.by_name),
                        activity.getString(R.string.by_date)};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        builder.setTitle(activity.getString(R.string.sort));
        builder.setSingleChoiceItems(options, sortIndicator, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Ticking an option only changes the working sortType; nothing is saved or
                // reloaded until the sort button is pressed.
                if (which == 0) {

                    sortType = 0;
                } else {

                    sortType = 1;
                }

            }
        });
        builder.setPositiveButton(activity.getString(R.string.sort),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming copies the choice to sortIndicator, saves it under
                        // "sortingType" and reloads in the new order.
                        if (sortType == 0) {
                            sortIndicator = 0;
                            prefs.edit().putInt("sortingType", 0).commit();
                            refreshList();
                        } else {
                            sortIndicator = 1;
                            prefs.edit().putInt("sortingType", 1).commit();
                            refreshList();
                        }
                    }
                });
        // Cancel keeps the saved choice.
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Puts the working value back to the last confirmed choice so a ticked but
                // unconfirmed option is not used.
                sortType = sortIndicator;
            }
        });
        builder.create().show();

    }

    private void shareProcess(NewNotesListBean bean) {

        activity.isHomePress = false;

        // Decrypts the note file with Common.key and shares the title, a newline, then the plain
        // content as text.
        File f = new File(Common.systemPath + "/" + bean.getFilepath());
        String content = CroptoUtils.decryptReturnString(f, Common.key);

        StoreUtils.shareText(activity, bean.getTitle() + "\n" + content);
    }

    private void deleteProcess(final NewNotesListBean bean) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(String.format(
                getString(R.string.are_you_sure_want_to_delete),
                bean.getTitle()));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The same three steps as multi-delete, for one bean: table row, local
                        // file, then server delete, before reloading.
                        dbcom.deleteTable("notesdata", Common.systemPath
                                + "/" + bean.getFilepath());

                        new File(Common.systemPath + "/" + bean.getFilepath())
                                .delete();

                        ServerSyncUtils.getThis().deleteNote(activity, prefs.getString("server_user_id", ""), bean);

                        refreshList();
                    }
                });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    private class list_click implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

            // A tap anywhere in the list first closes an open add panel.
            if (add_close_button.getVisibility() == View.VISIBLE)
                add_close_button.performClick();

            // Positions map straight into listData because the adapter is built over that same
            // list.
            NewNotesListBean bean = listData.get(pos);
            if (isMultiSelect) {

                // In multi-select mode a tap toggles the bean's flag, swaps the row's tick icon in
                // place and adds or removes the bean from selectedList, without reloading.
                ImageView select_img = (ImageView) v
                        .findViewById(R.id.multiselect_icon);

                if (bean.isSelected()) {

                    bean.setSelected(false);
                    select_img.setImageResource(R.drawable.untic);

                    selectedList.remove(bean);
                } else {

                    bean.setSelected(true);
                    select_img.setImageResource(R.drawable.tic);

                    selectedList.add(bean);
                }

            } else {
                activity.isHomePress = false;

                {
                    // Text notes open in the note editor and lists in the list editor, each
                    // getting the bean under the "notes" extra.
                    if (bean.isNotes()) {
                        Intent i = new Intent(activity, NotesEditorActivity.class);
                        i.putExtra("notes", bean);
                        startActivityForResult(i, 0);
                    } else {
                        Intent i = new Intent(activity, ListEditorActivity.class);
                        i.putExtra("notes", bean);
                        startActivityForResult(i, 0);
                    }


                }
            }
        }// onItemClick
    }

    private class list_long_click implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            // A long press opens the same swipe buttons, and returning true keeps the normal click
            // from firing too.
            list.smoothOpenMenu(position);
            return true;
        }
    }
}
