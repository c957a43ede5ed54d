/*
 * Reads and writes rows of the positions table through an SQLiteDatabase taken from
 * PositionSQLiteHelper. Callers bracket each operation with open and close, as both activities do,
 * because every query method uses the db field that open sets. Each write bumps the static
 * dataSetVersion, which MainActivity compares with its own copy to decide whether to reload its
 * list.
 */
package net.veltarel.android.mypositions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object
 *
 */
public class PositionDataSource {
	// This value is increased each time a SQL operation was done
	// to this object
	public static long dataSetVersion = 0;
	
	private SQLiteDatabase db;

	// database fields array
	private String[] allColumns = { 
			"_id", 
			"description",
			"latitude",
			"longitude",
			"accuracy",
			"provider",
			"creation_timestamp" };
	private PositionSQLiteHelper dbHelper;

	public PositionDataSource(Context context) {
		dbHelper = new PositionSQLiteHelper(context);
	}

	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}
	
	public boolean isOpen(){
		return db.isOpen();
	}

	public void close() {
		dbHelper.close();
	}

	public long createPosition(Double latitude, Double longitude, Float accuracy) {
		return createPosition("", latitude, longitude, accuracy, 
				"");
	}

	public long createPosition(String provider, Double latitude, Double longitude, 
			Float accuracy) {
		return createPosition(provider, latitude, longitude, accuracy, 
				"");
	}

	public long createPosition(String provider, Double latitude, Double longitude,
			Float accuracy, final String description) {
		ContentValues values = new ContentValues();
		values.put("description", description);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("accuracy", accuracy);
		// The provider is stored upper-cased, so "gps" is saved as "GPS".
		values.put("provider", provider.toUpperCase());
		
		long insertId = db.insert("positions", null,
				values);
		// The version rises after every insert call whatever insertId is, including -1 for a
		// failed insert.
		dataSetVersion++;
		return insertId;
	}
	
	public int updatePosition(Position position){
		long id = position.getId();
		ContentValues values = new ContentValues();
		values.put("description", position.getDescription());
		// Only the description column changes, and the where clause matches the single row with
		// this id.
		int result = db.update("positions", 
				values, "_id = " + id, null);
		dataSetVersion++;
		return result;
	}

	public void deletePosition(Position position) {
		long id = position.getId();
		db.delete("positions", 
				"_id = " + id, null);
		dataSetVersion++;
	}

	public List<Position> getAllPositions() {
		List<Position> positions = new ArrayList<Position>();

		Cursor cursor = db.query("positions",
				allColumns, null, null, null, null, 
				"creation_timestamp DESC");
		
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Position position = cursorToPosition(cursor);
			positions.add(position);
			cursor.moveToNext();
		}
		
		// close the cursor
		cursor.close();
		return positions;
	}
	
	public Position getPosition(long id){
		Position position = null;
		
		Cursor cursor = db.query("positions", allColumns, 
				"_id = " + id, null,  null, null, null);
		if (cursor != null){
			// No matching row leaves position null, and the caller receives that null.
			if (cursor.moveToFirst()){
				position = cursorToPosition(cursor);
			}
			cursor.close();
		}
		
		return position;
	}

	private Position cursorToPosition(Cursor cursor) {
		Position position = new Position();
		// Column indexes follow the order of allColumns, so the two must change together.
		position.setId(cursor.getLong(0));
		position.setDescription(cursor.getString(1));
		position.setLatitude(cursor.getDouble(2));
		position.setLongitude(cursor.getDouble(3));
		position.setAccuracy(cursor.getFloat(4));
		position.setProvider(cursor.getString(5));
		// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] text form and throws
		// IllegalArgumentException on anything else.
		position.setCreationTimestamp(Timestamp.valueOf(cursor.getString(6)));
		return position;
	}
}
