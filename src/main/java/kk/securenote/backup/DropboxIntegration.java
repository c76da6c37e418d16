/*
 * Syncs the local notes directory with the Dropbox root on a background AsyncTask, and chooses
 * upload or restore by comparing file counts. Backup writes a serialized config holding every
 * notes row plus this device's ID into the notes directory, then uploads files that are new or
 * whose size changed. Restore downloads that config to a temp directory. For each listed note
 * missing locally, it downloads and decrypts the file with the backing-up device's key, inserts
 * its row, and re-encrypts it with this device's key. Every remote call goes through the
 * activity's mDBApi, and the outcome reaches the UI as a toast followed by
 * DropBoxSyncInterface.onFinished.
 */
package kk.securenote.backup;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI.Entry;
import com.inno.securenote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kk.securenote.activity.NotesListActivity;
import kk.securenote.fileutils.DecryptReturnString;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.innobox.WriteFile;
import kk.securenote.fragments.NotesListBean;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.DeleteDir;
import kk.securenote.utility.GetAndroidIDS;

public class DropboxIntegration {

    /**
     * Supplies the mDBApi client, the Context for dialogs and toasts, and the Context for the
     * database and ID helpers.
     */
    private NotesListActivity notesListActivity;
    private GetAndroidIDS androidIDS;
    private DBCommunicator dbcom;
    private WriteFile wf;
    /**
     * Filled by getListData and cleared at the start of each call, so it holds only the latest
     * query result.
     */
    private ArrayList<NotesListBean> listData = new ArrayList<NotesListBean>();
    private DropBoxSyncInterface dropBoxSyncInterface;

    /**
     * mContext must be a NotesListActivity, because any other Context throws ClassCastException on
     * the cast below.
     */
    public DropboxIntegration(Context mContext, DropBoxSyncInterface mDropInterface) {
        this.notesListActivity = (NotesListActivity) mContext;
        dbcom = new DBCommunicator(notesListActivity);
        androidIDS = new GetAndroidIDS(notesListActivity);
        wf = new WriteFile();
        this.dropBoxSyncInterface = mDropInterface;
    }

    /**
     * Creates a fresh task each time, since one AsyncTask instance can execute only once.
     */
    public void doBackupTask() {
        new BackUpTask().execute();
    }

    private class BackUpTask extends AsyncTask<Void, String, Void> {
        ProgressDialog progressDialog;
        /**
         * Set when the sync throws; onPostExecute reads it on the UI thread to pick the toast
         * text.
         */
        Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(notesListActivity, "", notesListActivity.getString(R.string.processing));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Lists the remote root with its children (list flag true), with a file limit of 5
                // * 100 = 500 entries.
                Entry existingEntry = notesListActivity.mDBApi.metadata("/", 5 * 100, null, true, null);
                File file = new File(Common.systemPath);
                // If systemPath does not exist, listFiles returns null, and the length check
                // throws into the catch below, so the message appears as the error toast.
                File flist[] = file.listFiles();
                // More local files than remote entries (minus the config): upload, otherwise restore
                if (existingEntry.contents.size() - 1 < flist.length) {
                    // For example, 3 remote entries (config included) and 3 local files give 2 <
                    // 3, so backup runs. With 4 remote entries, 3 < 3 is false and restore runs.
                    backupProcess(existingEntry);
                } else {
                    // Also chosen when the local directory is empty, since remote size - 1 is then
                    // at least 0.
                    restoreProcess(existingEntry);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                error = ex;
            }
            try {
                // Holds the task one extra second before onPostExecute, on both the success and
                // failure paths.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Shows the success string when nothing failed; otherwise it shows the exception's
            // toString.
            Toast.makeText(notesListActivity, error == null ? notesListActivity.getString(R.string.dropbox_sync_success) : error.toString(), Toast.LENGTH_LONG).show();
            // Called after the dialog is dismissed, whether the sync succeeded or not.
            dropBoxSyncInterface.onFinished();
        }

    }

    /**
     * Deletes the remote config so the fresh one is uploaded as a new file. Removing it from
     * contents keeps the upload loop from treating it as already present. The break right after
     * remove stops the for-each before it touches the modified list.
     */
    private void backupProcess(Entry existingEntry) throws Exception {
        for (Entry file : existingEntry.contents) {
            if (file.fileName().equals("SecureNotePlusBackup.config")) {
                notesListActivity.mDBApi.delete("/SecureNotePlusBackup.config");
                existingEntry.contents.remove(file);
                break;
            }
        }
        //WRITE BACKUP CONFIGURATION
        getListData("title");
        BackUpObject bakupObject = new BackUpObject();
        // Restore reads this ID back to rebuild the key the note files were encrypted with on this
        // device.
        bakupObject.setDeviceId(androidIDS.getAndroidID());
        bakupObject.setNotesList(listData);
        SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.ENGLISH);
        // Written into systemPath, so the upload loop below sends it along with the notes.
        writeBackUpConfig(bakupObject, "SecureNotePlusBackup.config");
        //WRITE BACKUP CONFIGURATION

        File file = new File(Common.systemPath);
        File flist[] = file.listFiles();
        // Files with no remote entry are uploaded with putFile. Files whose name matches but whose
        // length differs, such as 120 local bytes against 100 remote, use putFileOverwrite. Files
        // that match by both name and length are skipped.
        for (File f : flist) {
            boolean overWrite = false;
            boolean fileExist = false;
            for (Entry ef : existingEntry.contents) {
                if (f.getName().equals(ef.fileName())) {
                    fileExist = true;
                    // Only the byte length is compared, so a change that keeps the length counts
                    // as unchanged.
                    if (f.length() != ef.bytes) {
                        fileExist = false;
                        overWrite = true;
                    }
                    break;
                }
            }
            if (!fileExist) {
                FileInputStream inputStream = new FileInputStream(f);
                Entry response = null;
                if (overWrite) {
                    response = notesListActivity.mDBApi.putFileOverwrite("/" + f.getName(), inputStream,
                            f.length(), null);
                } else
                    response = notesListActivity.mDBApi.putFile("/" + f.getName(), inputStream,
                            f.length(), null, null);
                inputStream.close();
                Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
            }
        }
    }

    /**
     * Needs the remote config to exist. If getFile throws, nothing is restored and the temp
     * directory cleanup below is skipped.
     */
    private void restoreProcess(Entry existingEntry) throws Exception {
        File file = new File(Common.dropBoxTempSystemPath);
        // Creates the temp directory before any FileOutputStream is opened inside it.
        file.mkdirs();

        BackUpObject backupObject;
        File backUpFile = new File(Common.dropBoxTempSystemPath + "/" + "SecureNotePlusBackup.config");
        FileOutputStream outputStream = new FileOutputStream(backUpFile);
        notesListActivity.mDBApi.getFile("/" + "SecureNotePlusBackup.config", null, outputStream, null);
        outputStream.close();
        // Null when the config is missing or cannot be deserialized; then no notes are restored,
        // but the temp directory is still deleted.
        backupObject = readBackupData(backUpFile.getAbsolutePath());

        if (backupObject != null) {
            File phoneFiles[] = new File(Common.systemPath).listFiles();
            for (NotesListBean bean : backupObject.getNotesList()) {
                File file1 = new File(bean.getFilepath());
                // Only notes whose stored path is absent on this device are restored; existing
                // files and their rows are left untouched.
                if (!file1.exists()) {
                    File backFile = new File(bean.getFilepath());
                    FileOutputStream outputStream1 = new FileOutputStream(Common.dropBoxTempSystemPath + "/" + backFile.getName());
                    notesListActivity.mDBApi.getFile("/" + backFile.getName(), null, outputStream1, null);
                    outputStream1.close();
                    // The key is the backing-up device's ID from the config plus the same fixed
                    // suffix used when re-encrypting below.
                    DecryptReturnString drs = new DecryptReturnString(new File(Common.dropBoxTempSystemPath + "/" + backFile.getName()), backupObject.getDeviceId() + "kalandar");
                    // Null if decryption failed inside DecryptReturnString, which only logs its
                    // errors.
                    String oldFileContent = drs.getOutput();
                    ContentValues cv = new ContentValues();
                    cv.put("filepath", bean.getFilepath());
                    cv.put("title", bean.getTitle());
                    cv.put("dateandtime", bean.getDatetime());
                    // Stores 0 for true on both flags, which matches getListData reading 0 as
                    // true.
                    cv.put("favorite", bean.isFavorite() ? 0 : 1);
                    cv.put("notes_or_list", bean.isNotes() ? 0 : 1);
                    // A null or empty category is stored as "none".
                    if (!TextUtils.isEmpty(bean.getCategory()))
                        cv.put("category", bean.getCategory());
                    else
                        cv.put("category", "none");
                    dbcom.insertvalues(cv, "notesdata");
                    new File(Common.systemPath).mkdirs();
                    // Re-encrypts with this device's ID plus the suffix, so the file becomes
                    // readable under this install's key.
                    CroptoUtils.encryptStringToFile(oldFileContent, new File(bean.getFilepath()), androidIDS.getAndroidID() + "kalandar");
                }
            }
        }
        //--REMOVE FILE
        DeleteDir ddr = new DeleteDir();
        // Removes the downloaded config and the encrypted copies; it is reached only if nothing
        // above threw.
        ddr.deleteAll(new File(Common.dropBoxTempSystemPath));
    }

    /**
     * Deserializes a BackUpObject through RestoreProcess.BackupConfigInputStream and returns null
     * if the file is missing or any exception occurs. The stream is closed in the finally block
     * even if reading fails.
     */
    private static BackUpObject readBackupData(String filepath) {
        try {
            BackUpObject temp = null;
            if (new File(filepath).exists()) {
                FileInputStream fis = new FileInputStream(filepath);
                try {
                    temp = (BackUpObject) new RestoreProcess.BackupConfigInputStream(fis).readObject();
                } finally {
                    fis.close();
                }
                return temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Relies on the column order of select *: 0 filepath, 1 title, 2 dateandtime, 3 category, 4
     * favorite, 5 notes_or_list. "title" sorts ascending and any other column sorts descending. An
     * exception is only logged, which can leave listData partly filled.
     */
    private void getListData(String sorttext) {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        listData.clear();
        try {
            Cursor c = sorttext.equals("title") ? db.rawQuery("select * from notesdata order by " + sorttext, null)
                    : db.rawQuery("select * from notesdata order by " + sorttext + " desc", null);

            // An empty table skips the loop, because moveToFirst would have no row to read.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    NotesListBean notelistbean = new NotesListBean();
                    notelistbean.setFilepath(c.getString(0));
                    notelistbean.setTitle(c.getString(1));
                    notelistbean.setDatetime(c.getString(2));
                    notelistbean.setCategory(c.getString(3));
                    // 0 in the table means true, for both favorite and notes.
                    notelistbean.setFavorite(c.getInt(4) == 0 ? true : false);
                    notelistbean.setNotes(c.getInt(5) == 0 ? true : false);
                    listData.add(notelistbean);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    /**
     * Writes values with Java serialization, replacing any file already at that name. Errors are
     * only printed, so backupProcess carries on and uploads whatever config file is on disk.
     */
    private void writeBackUpConfig(BackUpObject values, String filename) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Common.systemPath + "/" + filename));
            oos.writeObject(values);
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the caller react once the sync task has finished on the UI thread.
     */
    public interface DropBoxSyncInterface {
        void onFinished();
    }


}
