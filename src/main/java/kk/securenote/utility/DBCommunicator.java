/*
 * Wraps a SQLite database named "securenotepad", at schema version 3, holding note metadata, a
 * login record and password-recovery data. Each write method opens a writable database, runs one
 * insert, delete or update, then closes it, logging failures instead of throwing them. Reads go
 * straight through the public dbhelper field, as FileUtils does.
 */
package kk.securenote.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBCommunicator
{
	private static final String TAG = "DBCommunicator";

	public DBhelper dbhelper;

	public class DBhelper extends SQLiteOpenHelper
	{
		public DBhelper(Context context)
		{
			super(context, "securenotepad", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase database)
		{
			// Fresh installs get the version 3 layout directly, including serverid, because
			// onUpgrade runs only for existing databases.
			database.execSQL("create table if not exists notesdata(filepath text ,title text ,dateandtime datetime, category text, favorite int, notes_or_list int, serverid text);");
			database.execSQL("create table if not exists noteslogin(password text, datetxt text);");
			database.execSQL("create table if not exists passwordrecovery(question text, answer text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			// Version 1 tables lack category, favorite and notes_or_list. Existing rows get
			// "none", 1 and 0 for these columns.
			if (oldVersion == 1)
			{
				Common.logI(TAG, "@@@@@@@@@ onUpgrade");
				db.execSQL("alter table notesdata add category text");
				db.execSQL("alter table notesdata add favorite int");
				db.execSQL("alter table notesdata add notes_or_list int");

				ContentValues values = new ContentValues();
				values.put("category", "none");
				values.put("favorite", 1);
				values.put("notes_or_list", 0);

				db.update("notesdata", values, null, null);
			}

			// Runs for any upgrade that targets version 3. An upgrade from version 1 therefore
			// runs both blocks, and one from version 2 runs only this one.
			if(newVersion == 3) {
				Common.logI("TAG", "@@@@@@@@@ onUpgrade");
				db.execSQL("alter table notesdata add serverid text");
			}
		}
	}

	public DBCommunicator(Context context)
	{
		dbhelper = new DBhelper(context);
	}
	
	/*Insert values to DB*/
	public void insertvalues(ContentValues values, String tableName)
	{
		try
		{
			SQLiteDatabase sqlitedatabase = dbhelper.getWritableDatabase();
			// The insert's result is not checked; a failed insert only logs when it throws.
			sqlitedatabase.insert(tableName, null, values);
			sqlitedatabase.close();
		}
		catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	/*Delete all rows of the table*/
	public void deleteTable(String tableName)
	{
		try
		{
			SQLiteDatabase sqlitedatabase = dbhelper.getWritableDatabase();
			sqlitedatabase.delete(tableName, null, null);
			sqlitedatabase.close();
		}
		catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	/**
	 * Deletes only the rows whose filepath equals the given path. The path is passed as a bound
	 * argument rather than pasted into the SQL.
	 */
	public void deleteTable(String tableName, String filepath)
	{
		try
		{
			SQLiteDatabase sqlitedatabase = dbhelper.getWritableDatabase();
			sqlitedatabase.delete(tableName, "filepath=?", new String[] {filepath});
			sqlitedatabase.close();
		}
		catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	/*Update DB values with file name*/
	public void updateValues(ContentValues values, String tableName, String filepath)
	{
		try
		{
			SQLiteDatabase sqlitedatabase = dbhelper.getWritableDatabase();
			// Updates every row whose filepath matches; when no row matches, nothing changes and
			// no error is logged.
			sqlitedatabase.update(tableName, values, "filepath=?", new String[] {filepath});
			sqlitedatabase.close();
		}
		catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	/*Update all rows of the table*/
	public void updateValues(ContentValues values, String tableName) {
		try
		{
			SQLiteDatabase sqlitedatabase = dbhelper.getWritableDatabase();
			// The null where clause applies the values to every row in the table.
			sqlitedatabase.update(tableName, values, null, null);
			sqlitedatabase.close();
		}
		catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
}
