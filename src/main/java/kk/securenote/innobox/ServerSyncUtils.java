/*
 * Keeps notes in step with a remote server that takes form POSTs to Common.serverUrl, each naming
 * its action in a "Method" field. Note creates, updates and deletes are tried at once when a
 * network and a server user id exist. Otherwise the local file path or the server id goes into one
 * of two serialized HashSets in the app's files directory, "syncdata" or "deletedata", which
 * checkAnyDataHaveToSync later replays. downloadingPreviousData pages through the server's notes
 * and adds the ones missing locally as rows and encrypted files. Background work runs in
 * AsyncTasks that raise the shared syncingProcess flag and refresh NotesListFragment before and
 * after.
 */
package kk.securenote.innobox;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.inno.securenote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.fragments.NotesListFragment;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSyncUtils {

    private static final String TAG = "ServerSyncUtils";
    /**
     * Set on the UI thread by every AsyncTask here, true in onPreExecute and false in
     * onPostExecute, and read by the list UI through updateSyncUI.
     */
    public static boolean syncingProcess;
    private static ServerSyncUtils serverSyncUtils;

    /**
     * Creates the shared instance lazily on first call; later calls return the same object.
     */
    public static ServerSyncUtils getThis() {
        if (serverSyncUtils == null)
            serverSyncUtils = new ServerSyncUtils();

        return serverSyncUtils;
    }

    /**
     * Sends one note to the server: an insert when the bean has no server id, else an update.
     * Without a network or a user id it only queues the note's path in "syncdata".
     */
    public void insertDataToServer(final NewNotesListBean bean, final String content, final String serverUserId,
                                   final Activity context, final DBCommunicator dbCommunicator) {
        Common.logI(TAG, "@@@@@@@@ insertDataToServer");
        if (isNetworkAvailable(context) && !TextUtils.isEmpty(serverUserId)) {
            Common.logI(TAG, " @@@@@@@@@@ insertDataToServer true");
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The note's Description is this JSON object as a string;
                        // downloadingPreviousData reads back the same keys.
                        JSONObject dateObject = new JSONObject();
                        dateObject.put("dateTime", bean.getDatetime());
                        dateObject.put("filePath", bean.getFilepath());
                        dateObject.put("title", bean.getTitle());
                        dateObject.put("content", content);
                        dateObject.put("isFavorite", bean.isFavorite());
                        dateObject.put("serverId", bean.getServerId());
                        dateObject.put("category", bean.getCategory());
                        dateObject.put("isNotes", bean.isNotes());
                        Common.logI(TAG, "@@@@@@@@@ dateObject.toString() :: " + dateObject.toString());
                        if (TextUtils.isEmpty(bean.getServerId())) {
                            //insert
                            String output = insertOrUpdateData(serverUserId, "",
                                    dateObject.toString());
                            // insertOrUpdateData returns "" on any failure, and parsing "" throws
                            // JSONException, so an unreachable server lands in the catch below.
                            JSONObject outputObj = new JSONObject(output);
                            JSONObject outputData = outputObj.getJSONObject("Output");
                            String status = outputData.getJSONObject("Result").getString("Status");
                            Common.logI(TAG, "@@@@@@@@@ output :: " + output);
                            // On a match, the id the server assigned is saved in the row's
                            // serverid column, so later saves of this note are sent as updates.
                            if (status.equals("succes")) {
                                JSONObject serverData = outputData.getJSONObject("Notes");
                                String serverNoteId = serverData.getString("Id");
                                ContentValues cv = new ContentValues();
                                cv.put("serverid", serverNoteId);
                                // Rows are matched by Common.systemPath plus the file's bare name;
                                // for a bean path ".../x/n1.txt" the key is systemPath +
                                // "/n1.txt".
                                dbCommunicator.updateValues(cv, "notesdata", Common.systemPath + "/" + new File(bean.getFilepath()).getName());
                                Common.logI(TAG, "@@@@@@@@@ updated :: " + bean.getFilepath());
                            }
                        } else {
                            //update; with no answer, an empty user id remembers the note for a later sync
                            if (TextUtils.isEmpty(insertOrUpdateData(serverUserId, bean.getServerId(), dateObject.toString())))
                                insertDataToServer(bean, content, "", context, dbCommunicator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //no readable answer to the insert: remember the note for a later sync
                        insertDataToServer(bean, content, "", context, dbCommunicator);
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before doInBackground, so the sync indicator shows
                    // before any request is sent.
                    syncingProcess = true;
                    if (NotesListFragment.getThis() != null)
                        NotesListFragment.getThis().updateSyncUI();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    syncingProcess = false;
                    if (NotesListFragment.getThis() != null)
                        NotesListFragment.getThis().updateSyncUI();
                }
            }.execute();
        } else {
            //remember the note for a later sync
            HashSet<String> storedData = readSyncData(context);
            if (storedData == null)
                storedData = new HashSet<>();
            // Uses the same path form as the database rows, so checkUploadDataWantToSync can find
            // the row later.
            storedData.add(Common.systemPath + "/" + new File(bean.getFilepath()).getName());
            writeSyncData(storedData, context);
        }
    }

    /**
     * Deletes the note's server copy in the background, or queues its server id in "deletedata"
     * when that is not possible right now.
     */
    public void deleteNote(final Activity context, final String serverUserId, final NewNotesListBean bean) {
        Common.logI("TAG", "@@@@@@@@@@ " + bean.getServerId());
        Common.logI("TAG", "@@@@@@@@@@ " + serverUserId);
        // A note with no server id has no server copy, so it never takes the network path.
        if (isNetworkAvailable(context) && !TextUtils.isEmpty(serverUserId)
                && !TextUtils.isEmpty(bean.getServerId())) {
            Common.logI("TAG", "@@@@@@@@@@ condition true");
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        //delete; with no answer, an empty user id remembers it for a later delete
                        if (TextUtils.isEmpty(deleteData(serverUserId, bean.getServerId())))
                            deleteNote(context, "", bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    syncingProcess = true;
                    if (NotesListFragment.getThis() != null)
                        NotesListFragment.getThis().updateSyncUI();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    syncingProcess = false;
                    if (NotesListFragment.getThis() != null)
                        NotesListFragment.getThis().updateSyncUI();
                }
            }.execute();
        } else {
            //remember the server id for a later delete
            HashSet<String> storedData = readDeleteData(context);
            if (storedData == null)
                storedData = new HashSet<>();

            // An empty server id is not added, but the set is still written back unchanged.
            if (!TextUtils.isEmpty(bean.getServerId()))
                storedData.add(bean.getServerId());
            writeDeleteData(storedData, context);
        }
    }

    /**
     * Fetches every server note for the user, five per page, and adds each note whose path is not
     * yet in notesdata. A toast reports the result when done.
     */
    public void downloadingPreviousData(final Activity context, final String serverUserId,
                                        final DBCommunicator dbCommunicator) {
        if (!isNetworkAvailable(context))
            return;
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute. It ends false when any
            // exception occurs or when the last page parsed had a status other than "success".
            boolean state;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
                    ArrayList<String> localPaths = new ArrayList<>();
                    // Paths already in notesdata are collected first, so server notes already held
                    // locally are skipped rather than duplicated.
                    Cursor localCursor = db.rawQuery("select filepath from notesdata", null);
                    if (localCursor.getCount() > 0) {
                        String filepath;
                        localCursor.moveToFirst();
                        do {
                            filepath = localCursor.getString(0);
                            localPaths.add(filepath);
                        } while (localCursor.moveToNext());
                    }
                    localCursor.close();
                    // The read connection is closed before the loop; new rows go through
                    // dbCommunicator.insertvalues.
                    db.close();
                    int currentIndex = 0;
                    int divideValue = 5;
                    int totalMessages = 0;
                    // Pages are numbered from 1: the first request asks for page 1 with a limit of
                    // 5.
                    do {
                        currentIndex++;
                        //get the datas from server
                        String output = downloadData(serverUserId, currentIndex, divideValue);
                        Common.logI("ServerSyncUtils", "@@@@@@@@@ output :: " + output);

                        JSONObject outputObj = new JSONObject(output);
                        JSONObject outputData = outputObj.getJSONObject("output");
                        JSONObject resultObject = outputData.getJSONObject("Result");
                        String status = resultObject.getString("status");
                        state = status.equals("success");
                        if (state) {
                            // TotalCount drives the loop condition below; a failed first page
                            // leaves it at 0, which ends the loop after one request.
                            totalMessages = Integer.parseInt(resultObject.getString("TotalCount"));
                            JSONArray readData = outputData.getJSONArray("Notes");
                            String notesFullData;
                            for (int i = 0; i < readData.length(); i++) {
                                JSONObject allObject = readData.getJSONObject(i);
                                notesFullData = allObject.getString("Description");
                                // Description holds the note's JSON as a string, so it is parsed a
                                // second time.
                                JSONObject description = (new JSONObject(notesFullData));
                                // Only the file name of the server's path is kept and placed under
                                // this device's systemPath; "/a/b/n1.txt" becomes systemPath +
                                // "/n1.txt".
                                String itemPath =
                                        Common.systemPath + "/" + (new File(description.getString("filePath"))).getName();
                                if (localPaths.contains(itemPath)) {
                                    Common.logI("TAG", "already available");
                                    continue;
                                } else {
                                    //write data
                                    ContentValues cv = new ContentValues();
                                    cv.put("filepath", itemPath);
                                    cv.put("title", description.getString("title"));
                                    cv.put("dateandtime", description.getString("dateTime"));
                                    // Booleans are stored inverted: isFavorite true becomes 0 and
                                    // false becomes 1, the same for isNotes. The upload code reads
                                    // 0 back as true.
                                    cv.put("favorite", description.getBoolean("isFavorite") ? 0 : 1);
                                    cv.put("serverid", allObject.getString("Id"));
                                    cv.put("category", description.getString("category"));
                                    cv.put("notes_or_list", description.getBoolean("isNotes") ? 0 : 1);
                                    dbCommunicator.insertvalues(cv, "notesdata");
                                    //write the data into the file system
                                    Common.logI("TAG", "@@@@@@@@ description.getString(\"filePath\") :: " + description.getString("filePath"));
                                    Common.logI("TAG", "@@@@@@@@ description.getString(\"title\") :: " + description.getString("title"));
                                    // Makes sure the notes directory exists before the encrypted
                                    // file is written into it.
                                    new File(Common.systemPath).mkdirs();
                                    // The plain content from the server is stored only encrypted
                                    // on disk, under Common.key.
                                    CroptoUtils.encryptStringToFile(description
                                            .getString("content"), new File(itemPath), Common.key);
                                    state = true;
                                }
                            }
                        }
                    } while ((totalMessages - (currentIndex * divideValue)) > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rows and files written before the exception stay in place; the remaining
                    // pages are not fetched.
                    state = false;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if (NotesListFragment.getThis() != null)
                    NotesListFragment.getThis().updateSyncUI();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                syncingProcess = false;
                if (NotesListFragment.getThis() != null)
                    NotesListFragment.getThis().updateSyncUI();
                Toast.makeText(context, state ? "Notes synced successfully"
                        : context.getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /**
     * Sends every row of notesdata: inserts for rows without a server id, updates for the rest.
     * Its requests run on the calling thread, which Android rejects on the main thread, so it
     * belongs on a background thread.
     */
    public void uploadAllDataWantToSync(Activity context, DBCommunicator dbCommunicator, String serverUserId) {
        if (!isNetworkAvailable(context))
            return;
        try {
            SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
            Cursor localCursor = db.rawQuery("select * from notesdata", null);
            if (localCursor.getCount() > 0) {
                localCursor.moveToFirst();
                do {
                    JSONObject data = new JSONObject();
                    // Columns are read by position: 0 file path, 1 title, 2 date, 3 category, 4
                    // favorite, 5 notes-or-list flag, 6 server id.
                    data.put("dateTime", localCursor.getString(2));
                    data.put("filePath", localCursor.getString(0));
                    data.put("title", localCursor.getString(1));
                    data.put("category", localCursor.getString(3));
                    // The encrypted note file is decrypted with Common.key, so the content is sent
                    // as plain text inside Description.
                    data.put("content", CroptoUtils.decryptReturnString(new File(localCursor.getString(0)), Common.key));
                    data.put("isFavorite", localCursor.getInt(4) == 0);
                    data.put("isNotes", localCursor.getInt(5) == 0);
                    data.put("serverId", localCursor.getString(6));
                    if (TextUtils.isEmpty(localCursor.getString(6))) {
                        String output = insertOrUpdateData(serverUserId, "", data.toString());
                        JSONObject outputObj = new JSONObject(output);
                        JSONObject outputData = outputObj.getJSONObject("Output");
                        String status = outputData.getJSONObject("Result").getString("Status");
                        if (status.equals("succes")) {
                            JSONObject serverData = outputData.getJSONObject("Notes");
                            String serverNoteId = serverData.getString("Id");
                            ContentValues cv = new ContentValues();
                            cv.put("serverid", serverNoteId);
                            // The new server id is written back to the row whose filepath equals
                            // column 0.
                            dbCommunicator.updateValues(cv, "notesdata", localCursor.getString(0));
                        }
                    } else
                        insertOrUpdateData(serverUserId, localCursor.getString(6), data.toString());
                } while (localCursor.moveToNext());
            }
            localCursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the queued server-side deletes. Called only from checkAnyDataHaveToSync's background
     * thread.
     */
    private void checkDeleteDataWantToSync(Activity context, String serverUserId) {
        if (!isNetworkAvailable(context))
            return;
        HashSet<String> storedData = readDeleteData(context);
        if (storedData != null && storedData.size() > 0) {
            try {
                //keep the deletes that got no answer for the next sync
                HashSet<String> failed = new HashSet<>();
                for (String serverNoteId : storedData)
                    if (TextUtils.isEmpty(deleteData(serverUserId, serverNoteId)))
                        failed.add(serverNoteId);
                // The set shrinks to the deletes that got an empty reply; stored {a, b, c} with
                // only b unanswered is rewritten as {b}.
                storedData.retainAll(failed);
                writeDeleteData(storedData, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays the queued note paths against notesdata, sending an insert or an update for each
     * queued row found. It then rewrites "syncdata" with only the updates that got no answer.
     */
    private void checkUploadDataWantToSync(Activity context, DBCommunicator dbCommunicator, String serverUserId) {
        if (!isNetworkAvailable(context))
            return;
        HashSet<String> storedData = readSyncData(context);
        if (storedData != null && storedData.size() > 0) {
            try {
                //keep the updates that got no answer for the next sync
                HashSet<String> failed = new HashSet<>();
                SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
                Cursor localCursor = db.rawQuery("select * from notesdata", null);
                if (localCursor.getCount() > 0) {
                    localCursor.moveToFirst();
                    do {
                        // Rows whose path is not queued are skipped, so only notes changed while
                        // offline are sent.
                        if (storedData.contains(localCursor.getString(0))) {
                            JSONObject data = new JSONObject();
                            data.put("dateTime", localCursor.getString(2));
                            data.put("filePath", localCursor.getString(0));
                            data.put("title", localCursor.getString(1));
                            data.put("category", localCursor.getString(3));
                            data.put("content", CroptoUtils.decryptReturnString(new File(localCursor.getString(0)), Common.key));
                            data.put("isFavorite", localCursor.getInt(4) == 0);
                            data.put("isNotes", localCursor.getInt(5) == 0);
                            data.put("serverId", localCursor.getString(6));
                            // An insert never goes into failed, so its path leaves the queue once
                            // this pass completes. An empty reply, though, fails to parse and
                            // aborts the pass before the queue is rewritten.
                            if (TextUtils.isEmpty(localCursor.getString(6))) {
                                String output = insertOrUpdateData(serverUserId, "", data.toString());
                                JSONObject outputObj = new JSONObject(output);
                                JSONObject outputData = outputObj.getJSONObject("Output");
                                String status = outputData.getJSONObject("Result").getString("Status");
                                if (status.equals("succes")) {
                                    JSONObject serverData = outputData.getJSONObject("Notes");
                                    String serverNoteId = serverData.getString("Id");
                                    ContentValues cv = new ContentValues();
                                    cv.put("serverid", serverNoteId);
                                    dbCommunicator.updateValues(cv, "notesdata", localCursor.getString(0));
                                }
                            } else if (TextUtils.isEmpty(insertOrUpdateData(serverUserId, localCursor.getString(6), data.toString())))
                                failed.add(localCursor.getString(0));
                        }
                    } while (localCursor.moveToNext());
                }
                localCursor.close();
                db.close();
                // Queued paths with no matching row are dropped here too, since they never reach
                // failed.
                storedData.retainAll(failed);
                writeSyncData(storedData, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the queued uploads and then the queued deletes, one after the other, on a single
     * background thread, with the sync indicator shown meanwhile.
     */
    public void checkAnyDataHaveToSync(final Activity act,
                                       final DBCommunicator dbCommunicator, final String serverUserId) {
        if (!isNetworkAvailable(act))
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                checkUploadDataWantToSync(act, dbCommunicator, serverUserId);
                checkDeleteDataWantToSync(act, serverUserId);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if (NotesListFragment.getThis() != null)
                    NotesListFragment.getThis().updateSyncUI();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                syncingProcess = false;
                if (NotesListFragment.getThis() != null)
                    NotesListFragment.getThis().updateSyncUI();
            }
        }.execute();
    }

    /**
     * Queues every note that has no server id, so the next checkAnyDataHaveToSync inserts it. It
     * runs on the calling thread and writes only when the table has rows.
     */
    public void detectFirstTimeSyncData(Activity act, DBCommunicator dbCommunicator) {
        if (!isNetworkAvailable(act))
            return;
        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        HashSet<String> data = readSyncData(act);
        if (data == null)
            data = new HashSet<>();
        Cursor localCursor = db.rawQuery("select * from notesdata", null);
        if (localCursor.getCount() > 0) {
            localCursor.moveToFirst();
            do {
                // Adds to whatever is already queued; a path queued before is not duplicated,
                // because the queue is a set.
                if (TextUtils.isEmpty(localCursor.getString(6)))
                    data.add(localCursor.getString(0));
            } while (localCursor.moveToNext());
            writeSyncData(data, act);
        }
        localCursor.close();
        db.close();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Replaces the whole "syncdata" file with the serialized set; write errors are ignored.
     */
    public void writeSyncData(HashSet<String> filepaths, Context _context) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(_context.
                    getFilesDir() + "/syncdata"));
            os.writeObject(filepaths);
            os.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when the file is missing or cannot be read, and callers treat null as an empty
     * queue.
     */
    public HashSet<String> readSyncData(Context _context) {
        try {
            if (new File(_context.getFilesDir() + "/syncdata").exists()) {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream(_context.
                        getFilesDir() + "/syncdata"));
                HashSet<String> filepaths = (HashSet<String>) is.readObject();
                is.close();
                return filepaths;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as writeSyncData, but for the server ids of pending deletes in "deletedata".
     */
    public void writeDeleteData(HashSet<String> filepaths, Context _context) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(_context.
                    getFilesDir() + "/deletedata"));
            os.writeObject(filepaths);
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same as readSyncData for "deletedata": null when it is missing or unreadable.
     */
    public HashSet<String> readDeleteData(Context _context) {
        try {
            if (new File(_context.getFilesDir() + "/deletedata").exists()) {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream(_context.
                        getFilesDir() + "/deletedata"));
                HashSet<String> filepaths = (HashSet<String>) is.readObject();
                is.close();
                return filepaths;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Posts the Register form and returns the raw reply body. A non-2xx status or any other
     * failure is caught and gives "".
     */
    public String registerUser(String email, String password) {
        String output = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("Email", email)
                    .add("Password", password)
                    .add("Method", "Register")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Posts the Login form; the raw reply body comes back, or "" on any failure, as in
     * registerUser.
     */
    public String loginUser(String email, String password) {
        String output = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("Email", email)
                    .add("Password", password)
                    .add("Method", "Login")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Returns the requested page of the user's notes as raw JSON, or "". Being synchronized on the
     * shared instance, it does not run at the same time as the other synchronized requests here.
     */
    private synchronized String downloadData(String userId, int pageNumber, int dataCount) {
        String output = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("Page", "" + pageNumber)
                    .add("Limit", "" + dataCount)
                    .add("Method", "UserSync")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * An empty noteId asks the server to create a note, and its reply then carries the new Id; a
     * non-empty one updates that note. "" means the request failed.
     */
    private synchronized String insertOrUpdateData(String userId, String noteId,
                                                   String description) {
        String output = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("NoteId", noteId)
                    .add("Description", description)
                    .add("Method", "SaveNotes")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Callers treat an empty return as "no answer" and queue the id for retry.
     */
    private synchronized String deleteData(String userId, String noteId) {
        String output = "";
        try {
            Common.logI("TAG", "@@@@@@@@@@ deleteData");
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("NoteId", noteId)
                    .add("Method", "DeleteNotes")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Its reply is parsed by InnCloudRecoveryMailSendingTask, which expects Output.Result.Status
     * and, on failure, ErrorMessage.
     */
    public synchronized String sendForgetPassword(String email) {
        String output = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("Email", email)
                    .add("Method", "ForgotPassword")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
            // Get response body
            output = response.body().string();
            Common.logI("TAG", "@@@@@@@@ output :: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
