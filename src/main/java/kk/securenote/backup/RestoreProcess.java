/*
 * Restores notes from a zipped backup. The archive is extracted into a folder named after the zip
 * under a fixed external-storage directory. A serialized config inside it is read as the newer
 * object type or, failing that, the legacy one, and its stored password is compared with the one
 * supplied. For each listed note not already in the app's note folder, the backed-up file is
 * decrypted with a key built from the config's device id, a row is inserted into the notes table,
 * and the text is re-encrypted into the app folder with the app key. The extracted folder is then
 * deleted and a localized status message is returned.
 */
package kk.securenote.backup;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.inno.securenote.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.fragments.NotesListBean;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.DeleteDir;

public class RestoreProcess {

    private Context context;

    private DBCommunicator dbcom;

    public RestoreProcess(Context con) {
        context = con;
        dbcom = new DBCommunicator(con);
    }

    /**
     * Returns one of four localized messages: success, success with a count of skipped notes,
     * password mismatch, or invalid file when neither config type could be read, which includes a
     * failed unzip. Example: a backup listing 5 notes, 2 of which already exist in the app folder,
     * inserts 3 rows and reports 2 fails.
     */
    public String doRestoreProcess(String pass_to_restore, String file_path) {

        NewBackUpObject newBackupObject;
        BackUpObject backupObject;

        String sd_path = Environment.getExternalStorageDirectory() + "/SecureNotePlusBackup";
        File backupDir = new File(sd_path);
        backupDir.mkdirs();

        String returnString = "";
        boolean unzipped = RestoreProcess.deCompressZip(file_path, sd_path);

        File file = new File(file_path);
        // The folder name is the zip name without its last extension, the same name deCompressZip
        // derives, so notes.bak.zip becomes notes.bak; a name with no dot makes lastIndexOf return
        // -1 and substring throw here.
        String folderToAccess = file.getName().substring(0, file.getName().lastIndexOf("."));

        folderToAccess = sd_path + "/" + folderToAccess;

        // Try the newer backup format first, then fall back to the legacy one; a damaged archive is neither
        newBackupObject = unzipped ? RestoreProcess.readNewBackupData(folderToAccess + "/SecureNotePlusBackup.config") : null;

        if (newBackupObject != null) {
            // Plain string comparison against the password stored in the config; a null
            // pass_to_restore throws here.
            if (pass_to_restore.equals(newBackupObject.getPassword())) {

                Common.logI("RestoreProcess", "@@@@@@@@@@ " + newBackupObject.getDeviceId());
                Common.logI("RestoreProcess", "@@@@@@@@@@ " + newBackupObject.getNotesList().size());
                int fail_count = 0;

                for (NewNotesListBean bean : newBackupObject.getNotesList()) {

                    // Only the file name of the stored path is kept, so the note lands in the
                    // app's own note folder whatever path it had when backed up; an existing file
                    // with that name is left untouched and counted as a fail.
                    String pathtofetch = Common.systemPath + "/" + new File(bean.getFilepath()).getName();
                    if (!new File(pathtofetch).exists()) {
                        File noteFile = new File(pathtofetch);
                        // The source file is looked up in the extracted folder by the same name,
                        // and the first key tried is the config's device id followed by a fixed
                        // suffix.
                        String filecontent = CroptoUtils.decryptReturnString(new File(folderToAccess + "/" + noteFile.getName()), newBackupObject.getDeviceId() + "SALT_PLACEHOLDER");
                        // Older backups were encrypted with the device id alone
                        if(TextUtils.isEmpty(filecontent))
                        {
                            filecontent = CroptoUtils.decryptReturnString(new File(folderToAccess + "/" + noteFile.getName()), newBackupObject.getDeviceId());
                        }
                        // Only the length is logged, 0 when decryption returned null.
                        Log.i("RestoreProcess", "@@@@@@@@@@ " + (filecontent == null ? 0 : filecontent.length()));

                        ContentValues cv = new ContentValues();
                        cv.put("filepath", pathtofetch);
                        cv.put("title", bean.getTitle());
                        cv.put("dateandtime", bean.getDatetime());
                        // Both flags are stored inverted: 0 when the bean is a favorite or a note,
                        // 1 otherwise.
                        cv.put("favorite", (bean.isFavorite()) ? 0 : 1);
                        cv.put("notes_or_list", (bean.isNotes()) ? 0 : 1);
                        // Only the newer format carries a server id; the legacy branch writes no
                        // such column.
                        cv.put("serverid", bean.getServerId());

                        // A null or empty category is stored as the literal none.
                        if(!TextUtils.isEmpty(bean.getCategory()))
                        {
                            cv.put("category", bean.getCategory());
                        }
                        else
                        {
                            cv.put("category", "none");
                        }
                        dbcom.insertvalues(cv, "notesdata");

                        new File(Common.systemPath).mkdirs();
                        // Re-encrypts the decrypted text with the app's own key, so the restored
                        // note no longer depends on the backed-up device id.
                        CroptoUtils.encryptStringToFile(filecontent, new File(pathtofetch), Common.key);

                    } else {
                        ++fail_count;
                    }
                }

                if (fail_count > 0) {
                    // The format string receives the number of notes skipped because their file
                    // already existed.
                    returnString = String.format(context.getString(R.string.restore_success_with_fails), fail_count);
                } else {
                    returnString = context.getString(R.string.restore_successed);
                }
            } else {
                returnString = context.getString(R.string.password_missmatch);
            }
        } else {
            // Legacy path: the same flow as above, with NotesListBean entries and no server id.
            backupObject = unzipped ? RestoreProcess.readBackupData(folderToAccess + "/SecureNotePlusBackup.config") : null;
            if (backupObject != null) {
                if (pass_to_restore.equals(backupObject.getPassword())) {

                    Common.logI("RestoreProcess", "@@@@@@@@@@ " + backupObject.getDeviceId());
                    Common.logI("RestoreProcess", "@@@@@@@@@@ " + backupObject.getNotesList().size());
                    int fail_count = 0;

                    for (NotesListBean bean : backupObject.getNotesList()) {

                        String pathtofetch = Common.systemPath + "/" + new File(bean.getFilepath()).getName();
                        if (!new File(pathtofetch).exists()) {
                            File noteFile = new File(pathtofetch);
                            String filecontent = CroptoUtils.decryptReturnString(new File(folderToAccess + "/" + noteFile.getName()), backupObject.getDeviceId() + "SALT_PLACEHOLDER");
                            if(TextUtils.isEmpty(filecontent))
                            {
                                filecontent = CroptoUtils.decryptReturnString(new File(folderToAccess + "/" + noteFile.getName()), backupObject.getDeviceId());
                            }
                            Common.logI("RestoreProcess", "@@@@@@@@@@ " + (filecontent == null ? 0 : filecontent.length()));

                            ContentValues cv = new ContentValues();
                            cv.put("filepath", pathtofetch);
                            cv.put("title", bean.getTitle());
                            cv.put("dateandtime", bean.getDatetime());
                            cv.put("favorite", (bean.isFavorite()) ? 0 : 1);
                            cv.put("notes_or_list", (bean.isNotes()) ? 0 : 1);

                            if(!TextUtils.isEmpty(bean.getCategory()))
                            {
                                cv.put("category", bean.getCategory());
                            }
                            else
                            {
                                cv.put("category", "none");
                            }
                            dbcom.insertvalues(cv, "notesdata");

                            new File(Common.systemPath).mkdirs();
                            CroptoUtils.encryptStringToFile(filecontent, new File(pathtofetch), Common.key);

                        } else {
                            ++fail_count;
                        }
                    }

                    if (fail_count > 0) {
                        returnString = String.format(context.getString(R.string.restore_success_with_fails), fail_count);
                    } else {
                        returnString = context.getString(R.string.restore_successed);
                    }
                } else {
                    returnString = context.getString(R.string.password_missmatch);
                }
            } else {
                returnString = context.getString(R.string.invalid_file);
            }
        }

        // Runs for every outcome, removing the extracted folder whether or not the restore
        // succeeded.
        new DeleteDir().deleteAll(new File(folderToAccess));

        return returnString;
    }

    /**
     * Returns null when the file is missing or unreadable, holds a class outside the allowed list,
     * or has a root object of another allowed type, since the failed cast is caught like any other
     * exception.
     */
    public static BackUpObject readBackupData(String path_of_file) {
        try {
            if (new File(path_of_file).exists()) {
                FileInputStream fis = new FileInputStream(path_of_file);
                try {
                    return (BackUpObject) new BackupConfigInputStream(fis).readObject();
                } finally {
                    fis.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Works like readBackupData for the newer type; a legacy config deserializes but fails the
     * cast and yields null, which is what sends doRestoreProcess to the legacy path.
     */
    public static NewBackUpObject readNewBackupData(String path_of_file) {
        try {
            if (new File(path_of_file).exists()) {
                FileInputStream fis = new FileInputStream(path_of_file);
                try {
                    return (NewBackUpObject) new BackupConfigInputStream(fis).readObject();
                } finally {
                    fis.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /** Reads a backup config, resolving only the classes that a backup config holds. */
    static class BackupConfigInputStream extends ObjectInputStream {

        /**
         * Fully qualified names checked against every class descriptor read from the stream,
         * including ArrayList and Date.
         */
        private static final List<String> BACKUP_CLASSES = Arrays.asList(NewBackUpObject.class.getName(),
                BackUpObject.class.getName(), NewNotesListBean.class.getName(), NotesListBean.class.getName(),
                ArrayList.class.getName(), Date.class.getName());

        BackupConfigInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Any other class name aborts deserialization with InvalidClassException, which the
            // read methods turn into null.
            if (!BACKUP_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not part of a backup");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Extracts every entry into sdRoot plus the zip name without its extension, creating folders
     * as needed; returns false on any exception, including a zip name that has no dot.
     */
    public static boolean deCompressZip(String zipPath, String sdRoot) {
        ZipInputStream zip_in = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(zipPath);
            String folderToAccess = file.getName().substring(0, file.getName().lastIndexOf("."));
            folderToAccess = sdRoot + "/" + folderToAccess;
            new File(folderToAccess).mkdirs();
            // The trailing separator makes the prefix check exact, so a sibling folder such as
            // backup2 does not pass for backup.
            String canonicalTarget = new File(folderToAccess).getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipPath);
            zip_in = new ZipInputStream(fis);
            ZipEntry entry;
            while ((entry = zip_in.getNextEntry()) != null) {
                String file_path = folderToAccess + File.separator + entry.getName();
                // Skip entries that would be extracted outside the target folder
                if (!new File(file_path).getCanonicalPath().startsWith(canonicalTarget))
                    continue;
                // Creates parent folders for nested file entries; directory entries create nothing
                // more and are skipped.
                new File(file_path).getParentFile().mkdirs();
                if (entry.isDirectory())
                    continue;
                FileOutputStream fos = new FileOutputStream(file_path);
                bos = new BufferedOutputStream(fos, 2048);
                int count;
                byte data[] = new byte[2048];
                // Copies the current entry in 2048-byte chunks until read reports the entry's end.
                while ((count = zip_in.read(data, 0, 2048)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                // Closed per entry; the finally block closes the last stream again, which also
                // covers an exception in the middle of an entry.
                bos.close();
                zip_in.closeEntry();
            }
            zip_in.close();
            System.out.println("Unzip Success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zip_in != null) zip_in.close();
                if (bos != null) bos.close();
            } catch (Exception e) {
            }
        }
    }
}
