/*
 * Collects every entry in the notes directory as a full path and registers each one as a
 * "notesdata" row stamped with the current time.
 */
package kk.securenote;

import android.content.ContentValues;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kk.securenote.utility.DBCommunicator;

public class GetOldFiles {
	
	public ArrayList<String> getFiles(String system_path) {
		File f = new File(system_path);
		// mkdirs makes a missing directory give an empty list; list() returns null if the path
		// cannot be read as a directory, which the check below handles.
		f.mkdirs();
		String[] files = f.list();
		ArrayList<String> fileList = new ArrayList<String>();
		if (files != null) {
			for(String file : files) {
				fileList.add(system_path + "/" + file);
			}
		}
		return fileList;
	}

	public void insertOldFilesToDB(ArrayList<String> filepaths, DBCommunicator dbcom) {
		// One timestamp is taken before the loop, so all rows inserted in one call share it.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date today = Calendar.getInstance().getTime();
		String currentDateTimeString = df.format(today);
		
		for(String s : filepaths) {
			File f = new File(s);
			String name = f.getName();
			// Title is the file name without its extension
			int dot = name.lastIndexOf(".");
			
			ContentValues cv = new ContentValues();
			cv.put("filepath", s);
			// Example: "diary.old.txt" becomes "diary.old"; a name with no dot is used whole.
			cv.put("title", dot < 0 ? name : name.substring(0, dot));
			cv.put("dateandtime", currentDateTimeString);
			dbcom.insertvalues(cv, "notesdata");
		}
		
	}
}
