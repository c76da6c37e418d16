/*
 * Builds a backup archive entirely in its constructor. It reads every notesdata row, ordered by
 * title, into NewNotesListBean objects and wraps them with Common.key and the given password in a
 * NewBackUpObject. That object is serialized into SecureNotePlusBackup.config in
 * Common.systemPath, every file in that folder is zipped into a numbered archive under
 * SecureNotePlusBackup on external storage, and the config is deleted again. The config must exist
 * before the folder is listed so that it lands in the zip, and it is removed only afterwards.
 */
package kk.securenote.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kk.securenote.fragments.NewNotesListBean;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;

public class BackUpProcess {

	private ArrayList<NewNotesListBean> listData = new ArrayList<>();
	private DBCommunicator dbcom;

	public BackUpProcess(Context context, String password) {

		dbcom = new DBCommunicator(context);
		getListData("title");

		NewBackUpObject backUpObject = new NewBackUpObject();
		backUpObject.setDeviceId(Common.key);
		backUpObject.setPassword(password);
		backUpObject.setNotesList(listData);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.ENGLISH);

		writeBackUpConfig(backUpObject, "SecureNotePlusBackup" + ".config");

		File f = new File(Common.systemPath);
		// Listed after the config file is written, so the archive includes it.
		File file[] = f.listFiles();
		File outputDir = new File(Environment.getExternalStorageDirectory() + "/SecureNotePlusBackup/");
		outputDir.mkdirs();

		// number the new archive after the ones already in the backup folder, past any name still taken
		int n = outputDir.list().length;
		n++;
		// Example: with two entries already in the folder, n starts at 3; if
		// SecureNotePlusBackup3.zip exists, the archive becomes SecureNotePlusBackup4.zip.
		while (new File(outputDir, "SecureNotePlusBackup" + n + ".zip").exists())
			n++;
		zipFiles(file, outputDir + "/SecureNotePlusBackup" + n + ".zip");

		File configFile = new File(Common.systemPath + "/" + "SecureNotePlusBackup.config");
		configFile.delete();

	}

	/**
	 * "title" sorts ascending and any other column name sorts descending; orderBy goes into the
	 * SQL text as it is.
	 */
	private void getListData(String orderBy) {

		SQLiteDatabase myDataBase = dbcom.dbhelper.getReadableDatabase();

		listData.clear();

		try {

			Cursor c = null;

			if (orderBy.equals("title")) {

				c = myDataBase.rawQuery("select * from notesdata order by "
						+ orderBy, null);

			} else {

				c = myDataBase.rawQuery("select * from notesdata order by "
						+ orderBy + " desc", null);

			}

			// An empty table leaves listData empty, so the backup still carries the password and
			// device id with no notes.
			if (c.getCount() > 0) {

				c.moveToFirst();

				do {

					NewNotesListBean bean = new NewNotesListBean();

					bean.setFilepath(c.getString(0));
					bean.setTitle(c.getString(1));
					bean.setDatetime(c.getString(2));
					bean.setCategory(c.getString(3));
					bean.setFavorite(c.getInt(4) == 0);
					bean.setNotes(c.getInt(5) == 0);
					bean.setServerId(c.getString(6));
					listData.add(bean);

				} while (c.moveToNext());
			}

			c.close();
			myDataBase.close();

		} catch (Exception e) {

			// A failure midway leaves listData with whatever rows were added before it, and the
			// backup continues with those.
			Log.i("Error", e.toString());
		}
	}

	/**
	 * Failures are only printed, so the archive is still built, just without the config.
	 */
	private void writeBackUpConfig(NewBackUpObject backUpObject, String fileName) {
		try {
			
			FileOutputStream fos = new FileOutputStream(Common.systemPath + "/" + fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(backUpObject);
			oos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each file becomes an entry named by its bare file name in one flat archive, copied in
	 * 4096-byte chunks.
	 */
	public static void zipFiles(File[] files, String zipFile) {
		BufferedInputStream origin = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
			byte data[] = new byte[4096];

			for (File file : files) {
				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi);
				ZipEntry entry = new ZipEntry(file.getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data)) != -1) {
					out.write(data, 0, count);
				}
				out.flush();
				origin.close();
			}
			out.close();


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closes the file, not out: finishing out after an error would make a partial zip look whole
			try {
				if (origin != null) origin.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (Exception e) {
			}
		}
	}
	
}
