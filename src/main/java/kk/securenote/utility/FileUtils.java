/*
 * Links note files on storage to the notesdata table. changeEncryptionPassword re-encrypts the
 * notes in a folder, moving them from a key derived from the device ID to Common.key. getOldFiles
 * lists a folder's note paths, and insertOldFilesToDB adds a row for each, decrypting the file to
 * tell checklists from plain notes. getAllFileNamesFromDB reads the stored paths back. The other
 * methods read and write UTF-8 text files and a serialized pattern in the app's private files
 * directory. Both folder scans skip "SecureNotePlusBackup.config", and I/O errors are swallowed.
 */
package kk.securenote.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FileUtils {

    public static void changeEncryptionPassword(Context context, String filesPath) {


        // Reads the device's ANDROID_ID. Its first 8 characters plus "KEY_PART" form the old key;
        // substring throws if the ID is shorter than 8 characters.
        String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        String str = id.substring(0, 8);

        File files = new File(filesPath);

        File[] fileList = files.listFiles();


        if(fileList != null) {
            for (File file : fileList) {
                if(!file.getName().equals("SecureNotePlusBackup.config")) {
                    String s = CroptoUtils.decryptReturnString(file, str + "KEY_PART");
                    Common.logI("TAG","@@@@@@@@@@ s :: " + s);
                    // An empty result means decryption failed or the note was empty; such files
                    // are left as they are.
                    if (!TextUtils.isEmpty(s)) {
                        CroptoUtils.encryptStringToFile(s, file, Common.key);
                        Common.logI("TAG","@@@@@@@@@@ changed successfully");
                    }
                }
            }
        }
    }

    public static ArrayList<String> getOldFiles(String systemPath) {
        Common.logI("TAG","@@@@@@@ system_path :: " + systemPath);
        File dir = new File(systemPath);
        Common.logI("TAG","@@@@@@@ system_path :: " + dir.exists());
        // Creating the folder first means a new install gets an empty list; a null listing is
        // handled as well.
        dir.mkdirs();
        String[] fileNames = dir.list();
        ArrayList<String> filesList = new ArrayList<String>();
        if(fileNames != null) {
            for (String fileName : fileNames) {
                if(!fileName.equals("SecureNotePlusBackup.config")) {
                    filesList.add(systemPath + "/" + fileName);
                }
            }
        }
        return filesList;
    }

    public static void insertOldFilesToDB(ArrayList<String> filesList, DBCommunicator communicator) {
        // Every inserted row shares this one timestamp, taken before the loop starts.
        String currentdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        for(String filePath : filesList) {

            String data = CroptoUtils.decryptReturnString(new File(filePath),Common.key);

            String fileName = new File(filePath).getName();
            int dot = fileName.lastIndexOf(".");

            ContentValues values =  new ContentValues();
            values.put("filepath",filePath);
            values.put("title",dot < 0 ? fileName : fileName.substring(0, dot));
            values.put("dateandtime",currentdate);
            values.put("favorite", 1);
            // A note counts as a checklist (1) when its decrypted text has a "[ ] " or "[x] "
            // marker. A file that cannot be decrypted yields "" and is stored as a plain note (0).
            if (data.contains("[ ] ") || data.contains("[x] ")) {
                values.put("notes_or_list",1);
            }else {
                values.put("notes_or_list",0);
            }

            values.put("category", "none");

            communicator.insertvalues(values,"notesdata");
        }

    }

    /**
     * Synchronized on the FileUtils class, so two calls never run at the same time. Paths come
     * back in query order; the list is empty when there are no rows or an error occurs.
     */
    public static synchronized ArrayList<String> getAllFileNamesFromDB(DBCommunicator communicator) {
        SQLiteDatabase db = communicator.dbhelper.getReadableDatabase();
        ArrayList<String> filesList = new ArrayList<String>();
        String query = "select filepath from notesdata";

        try
        {
            Cursor cur = db.rawQuery(query, null);
            // The count check keeps an empty result from entering the read loop.
            if (cur.getCount() > 0)
            {
                cur.moveToFirst();
                do
                {

                    filesList.add(cur.getString(0));
                }
                while (cur.moveToNext());
            }
            cur.close();
            db.close();

        }
        catch (Exception e)
        {
            Log.i("Error", e.toString());
        }
        return filesList;
    }

    /**
     * Overwrites the file with the content encoded as UTF-8. Errors are printed, not thrown.
     */
    public static void writeFileContent(String path, String content) {
        try{
            FileOutputStream fout = new FileOutputStream(path);
            OutputStreamWriter opstr=new OutputStreamWriter(fout, "UTF-8");
            BufferedWriter bw = new BufferedWriter(opstr);
            bw.write(content);
            bw.close();
            opstr.close();
            fout.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static String getFileContent(String filePath) {
        String text = "";
        StringBuffer filecontent = new StringBuffer("");
        try{
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader inptst=new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(inptst);
            // readLine drops each line ending and "\n" is added back, so CRLF text becomes LF and
            // a non-empty result always ends with "\n". For example, "a\r\nb" becomes "a\nb\n".
            while( (text=br.readLine())!=null) {
                filecontent.append(text+"\n");
            }
            br.close();
        }catch (Exception e) {
            Common.logI("TAG",e.toString());
        }
        return filecontent.toString();
    }

    /**
     * Serializes the char array into the private "pattern" file, replacing any earlier one.
     * Failures are ignored.
     */
    public static void writePatternData(char[] patternData, Activity context) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream( context.getFilesDir() + "/pattern"));
            os.writeObject(patternData);
            os.close();
        }catch (Exception e) {

        }
    }


    /**
     * Returns null both when no pattern was saved and when reading or casting fails.
     */
    public static char[] readPatternData(Activity activity) {
        char[] pattern = null;
        try{
            if(new File(activity.getFilesDir() + "/pattern").exists()) {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream( activity.getFilesDir() + "/pattern"));
                pattern = (char[])is.readObject();
                is.close();
                return pattern;
            }
        }
        catch(Exception ex) {

        }
        return null;
    }
}
