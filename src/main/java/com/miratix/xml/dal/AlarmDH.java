/*
 * Stores Alarm rows in the alarm table of the shared database and reads them back. open() builds
 * the nested SQLiteOpenHelper and keeps its writable database. Insert and getAllAlarm both use
 * that database, so open() must come first and close() last.
 */
package com.miratix.xml.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miratix.xmltv.Alarm;

import java.util.ArrayList;

public class AlarmDH {

	/**
	 * The literal table name alarm must stay equal to Constant.XMLTV_TABLE_ALARM_NAME, which
	 * Insert and the query use.
	 */
	private static final String CREATE_TABLE_ALARM = "CREATE TABLE IF NOT EXISTS alarm (ID INTEGER, Name VARCHAR, Time LONG)";

	private DBHelper helper;

	private final Context mContext;

	private SQLiteDatabase db;

	public AlarmDH(Context ctx) {
		this.mContext = ctx;
	}
	
	public AlarmDH open() {
		helper = new DBHelper(mContext, Constant.XMLTV_DB_NAME, null, Constant.XMLTV_DB_VERSION);
		db = helper.getWritableDatabase();
		return this;
	}
	
	public long Insert(Alarm alarm) {
		ContentValues value = new ContentValues();
		value.put("ID", alarm.getID());
		value.put("Name", alarm.getName());
		value.put("Time", alarm.getTime());
		
		// Time is stored as milliseconds; insert returns the new row id, or -1 on failure.
		return db.insert(Constant.XMLTV_TABLE_ALARM_NAME, null, value);
	}
	
	public ArrayList<Alarm> getAllAlarm() {
		ArrayList<Alarm> result = null;
		Cursor c = db.query(Constant.XMLTV_TABLE_ALARM_NAME, new String[] {"ID", "Name", "Time"}, null, null, null, null, null);
		// A table with no rows gives an empty list; null is returned only when the query gives no
		// cursor.
		if(c != null) {
			result = new ArrayList<Alarm>();
			if(c.moveToFirst()) {
				do {
					int ID = Integer.parseInt(c.getString(c.getColumnIndex("ID")));
					String Name = c.getString(c.getColumnIndex("Name"));
					long time = Long.parseLong(c.getString(c.getColumnIndex("Time")));
					Alarm alarm = new Alarm(ID, Name, time);
					
					result.add(alarm);
				} while(c.moveToNext());
			}
			c.close();
		}
		
		return result;
	}

	public void close() {
		helper.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_ALARM);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	};
}
