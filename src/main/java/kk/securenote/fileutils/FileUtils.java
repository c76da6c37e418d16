/*
 * Saves and loads the lock pattern as a serialized char array in a file named "pattern" in the
 * app's files directory. Both methods swallow every exception. A failed write leaves no error, and
 * a failed or missing read returns null.
 */
package kk.securenote.fileutils;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * Replaces any pattern saved earlier.
	 */
	public static void writePatternData(char[] pattern, Activity act) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(act.getFilesDir() + "/" + "pattern"));
			oos.writeObject(pattern);
			oos.close();
		} catch (Exception ex) {
		}
	}

	public static char[] readPatternData(Activity act) {
		try {
			char[] tempPattern = null;
			if (new File(act.getFilesDir() + "/" + "pattern").exists()) {
				ObjectInputStream oos = new ObjectInputStream(
						new FileInputStream(act.getFilesDir() + "/" + "pattern"));
				tempPattern = (char[]) oos.readObject();
				oos.close();
				return tempPattern;
			}
		} catch (Exception ex) {
		}
		// Null means either no pattern was saved or it could not be read.
		return null;
	}
}
