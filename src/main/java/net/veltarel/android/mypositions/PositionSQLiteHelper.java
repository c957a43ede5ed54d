/*
 * Opens positions.db through SQLiteOpenHelper, which runs onCreate to build the one positions
 * table the first time the file is opened.
 */
package net.veltarel.android.mypositions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the database that PositionDataSource reads and writes.
 */
public class PositionSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "positions.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which does nothing, so
	 * the old table would stay as it was.
	 */
	private static final int DATABASE_VERSION = 1;

	// creation_timestamp is filled by the database, in UTC and in the form Timestamp.valueOf
	// reads, with milliseconds so that positions saved within one second keep their order.
	private static final String DATABASE_CREATE = "CREATE TABLE positions ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "description TEXT, "
			+ "latitude REAL NOT NULL, "
			+ "longitude REAL NOT NULL, "
			+ "accuracy REAL, "
			+ "provider TEXT, "
			+ "creation_timestamp TEXT NOT NULL "
			+ "DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')));";

	public PositionSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// AUTOINCREMENT keeps the ids of deleted rows from being given out again.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version exists so far
	}
}
