/*
 * Keeps a small SQLite table of activated apps. Each row holds a package name run through
 * NameEncryptor.encrypt with the host app's package name, a points value and a creation time
 * written as "yyyy-MM-dd HH:mm:ss". Every public method opens the database through one lazily
 * created instance, and the first of these calls also deletes rows older than 90 days. addActivate
 * inserts a row, and isActivated looks for any row with the same encrypted name. Errors are logged
 * and reported as false.
 */
package com.calvoria.esou.activate;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvoria.esou.util.Logger;
import com.calvoria.esou.util.NameEncryptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Database tool class, which allows to manage activated apps.</p>
 * <p>This class is implemented following the singleton pattern to avoid inconsistence</p>
 */
@SuppressLint("SimpleDateFormat")
public class ActivateDatabase {
	
	private ActivateDatabaseHelper helper;
	
	private static ActivateDatabase instance;
	
	/**
	 * Default constructor.
	 * @param context
	 *
	 */
	private ActivateDatabase(Context context) {
		// The helper gets the application context, so the static instance does not hold on to an
		// activity.
		helper = new ActivateDatabaseHelper(context.getApplicationContext());
	}
	
	/**
	 * Returns the singleton instance of this class.
	 * <p>The new database will be created the first time this function has been called.</p>
	 * <p>If this is the first call, the history activates information will be deleted.</p>
	 * @param context
	 * @return
	 */
	private synchronized static ActivateDatabase getInstance(Context context) {
		// deleteHistory calls getDatabase, which calls back into this method. Because instance is
		// assigned first and the lock is reentrant, the nested call just returns that instance.
		if(instance == null) {
			instance = new ActivateDatabase(context);
			
			// delete all history activates
			deleteHistory(context);
		}
		
		return instance;
	}

	/**
	 * Records an activated app.
	 * @param pkgNameExcludeHost
	 * @param points
	 */
	public static boolean addActivate(Context context, String pkgNameExcludeHost, int points) {
		boolean result = false;
		
		try {
			// isActivated encrypts in the same way, so a lookup only matches names stored by this
			// method for the same host package.
			String packageName = NameEncryptor.encrypt(context.getPackageName(), pkgNameExcludeHost);
			
			// get created
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Fixed-width, zero-padded fields make the text order of these strings match time
			// order, which deleteHistory's string comparison depends on.
			String createTime = simpleDateFormat.format(new Date());

			SQLiteDatabase db = getDatabase(context);

			// add new package name
			ContentValues values = new ContentValues();
			values.put(ActivateDatabaseHelper.ACTIVATE_PACKAGENAME, packageName);
			values.put(ActivateDatabaseHelper.ACTIVATE_POINTS, points);
			values.put(ActivateDatabaseHelper.ACTIVATE_CREATED, createTime);

			// insert returns -1 on error. Duplicates are allowed because the table has no unique
			// constraint, so adding the same package twice stores two rows.
			long id = db.insert(ActivateDatabaseHelper.ACTIVATE_TABLE_NAME, null, values);
			if(-1 != id) {
				result = true;
			}
		} catch (Exception ex) {
			Logger.e(ActivateDatabase.class.getSimpleName(), "addActivate", ex);
		}
		
		
		return result;
	}
	
	/**
	 * Returns whether the package has been recorded as activated.
	 * @param pkgNameExcludeHost
	 * @return
	 */
	public static boolean isActivated(Context context, String pkgNameExcludeHost) {
		boolean result = false;
		
		try {
			String packageName = NameEncryptor.encrypt(context.getPackageName(), pkgNameExcludeHost);
			
			SQLiteDatabase db = getDatabase(context);
			
			String[] columns = new String[] { ActivateDatabaseHelper.ACTIVATE_PACKAGENAME };
			String selection = ActivateDatabaseHelper.ACTIVATE_PACKAGENAME + " = ?";
			String[] selectionArgs = new String[] { packageName };

			Cursor cursor = db.query(ActivateDatabaseHelper.ACTIVATE_TABLE_NAME, columns, selection, selectionArgs, null, null, null);
			// Any number of matching rows counts as activated.
			if(cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			
			// release resources
			cursor.close();
			// Closing the shared connection is safe for later calls, because the helper opens a
			// new one on the next getDatabase.
			db.close();
		} catch (Exception ex) {
			result = false;
			Logger.e(ActivateDatabase.class.getSimpleName(), "isActivated", ex);
		}
		
		return result;
	}
	
	/**
	 * Deletes activates older than 90 days.
	 * @param context
	 */
	protected static void deleteHistory(Context context) {
		try {
			Calendar calendar = Calendar.getInstance();
			// The cutoff is now minus 90 days, with the time of day kept, and formatted the same
			// way addActivate writes it.
			calendar.add(Calendar.DAY_OF_MONTH, -90);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = simpleDateFormat.format(calendar.getTime());

			// A plain string "<" comparison works here because both sides use the same sortable
			// format.
			String sql = "delete from " + ActivateDatabaseHelper.ACTIVATE_TABLE_NAME + " where " + ActivateDatabaseHelper.ACTIVATE_CREATED + "<'" + dateString + "'";

			SQLiteDatabase db = getDatabase(context);
			db.execSQL(sql);
			
			// release resources
			db.close();
		} catch (Exception ex) {
			Logger.e(ActivateDatabase.class.getSimpleName(), "deleteHistory", ex);
		}
	}

	protected static SQLiteDatabase getDatabase(Context context) {
		// SQLiteOpenHelper.getReadableDatabase returns a writable database unless it can only open
		// one read-only, so inserts and deletes go through it as well.
		return getInstance(context).helper.getReadableDatabase();
	}
	
	/**
	 * Inner helper class which will create and maintain the underlying sqlite database.
	 */
	private static class ActivateDatabaseHelper extends SQLiteOpenHelper {
		
		public static final String ACTIVATE_TABLE_NAME = "activate";
		public static final String ACTIVATE_POINTS = "points";
		public static final String ACTIVATE_PACKAGENAME = "pkg_name";
		public static final String ACTIVATE_CREATED = "created";
		
		ActivateDatabaseHelper(Context context) {
			// The file name is "eswall.db" at version 1; raising the version runs onUpgrade, which
			// drops every stored row.
			super(context, "eswall.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE ").append(ACTIVATE_TABLE_NAME).append(" (");
			// An INTEGER PRIMARY KEY column is SQLite's row id, which is the value insert returns.
			sb.append("_id").append(" INTEGER PRIMARY KEY,");
			sb.append(ACTIVATE_PACKAGENAME).append(" VARCHAR,");
			sb.append(ACTIVATE_POINTS).append(" INTEGER,");
			sb.append(ACTIVATE_CREATED).append(" TIMESTAMP").append(");");

			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("ActivateDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// Drops the table and recreates it empty instead of migrating rows.
			db.execSQL("DROP TABLE IF EXISTS " + ACTIVATE_TABLE_NAME);

			onCreate(db);
		}
	}
}
