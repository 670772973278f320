package com.miratix.xml.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Icon;
import com.miratix.xmltv.TvDataException;

import java.util.ArrayList;

/**
 * Deal with interact with channel table
 * 
 */
public class ChannelDAL {

	/**
	 * Every method opens the database and closes it in finally, so xmltvDB is never kept open
	 * between calls.
	 */
	private Context mContext;
	SQLiteDatabase xmltvDB = null;

	/**
	 * Building this object creates the channel table when it is missing; channels already stored
	 * are kept.
	 */
	public ChannelDAL(Context c) throws TvDataException {
		mContext = c;
		openOrCreateDatabase();
	}

	/**
	 * create the channel table if it does not exist; with drop, drop it first and create it anew
	 */
	private void CreateChannelTable(boolean drop) {
		// The drop comes first, so the CREATE below builds the table with the current four columns.
		if (drop)
			xmltvDB.execSQL(String.format(
					"DROP TABLE IF EXISTS %s ",
					Constant.XMLTV_TABLE_CHANNEL_NAME));
		xmltvDB.execSQL(String.format(
				"CREATE TABLE IF NOT EXISTS %s (Id VARCHAR, Name VARCHAR, Url VARCHAR, ProviderId VARCHAR);",
				Constant.XMLTV_TABLE_CHANNEL_NAME));
	}

	/**
	 * open database, if it dose not exist then create new database
	 * 
	 * 
	 * @throws TvDataException
	 */
	private void openOrCreateDatabase() throws TvDataException {
		try {
			xmltvDB = mContext.openOrCreateDatabase(Constant.XMLTV_DB_NAME,
					Context.MODE_PRIVATE, null);
			// This runs on every construction, not just the first.
			CreateChannelTable(false);
		} catch (SQLiteException se) {
			Log.e(this.getClass().getSimpleName(),
					"Could not create or Open the database");
			throw new TvDataException("Could not create or Open the database",
					se);
		} finally {
			// The database is closed even when one of the table statements throws.
			xmltvDB.close();
		}
	}
	
	/**
	 * update list of channel to channel table
	 * 
	 * @param channels
	 * @throws TvDataException
	 */
	public void updateToDB(ArrayList<Channel> channels)
			throws TvDataException {
		try {
			xmltvDB = mContext.openOrCreateDatabase(Constant.XMLTV_DB_NAME,
					Context.MODE_PRIVATE, null);
			// The list replaces the stored one: the table is dropped and made anew first.
			CreateChannelTable(true);
			for (Channel c: channels) {
				// A channel without an icon is stored with an empty Url.
				String url = "";
				if(c.icon != null) {
					url = c.icon.src;
				}
				// The bound values must follow the column order Id, Name, Url, ProviderId.
				xmltvDB.execSQL("INSERT INTO " + Constant.XMLTV_TABLE_CHANNEL_NAME 
						+ " Values (?,?,?,? );", new Object[] {c.id, c.displayName, url, c.providerId});
			}
		} catch (SQLiteException se) {
			Log.e(this.getClass().getSimpleName(),
					"Could not update to database");
			throw new TvDataException("Could not update to database", se);
		} finally {
			xmltvDB.close();
		}
	}
	
	/**
	 * load all channel from database database
	 * 
	 * @return list of channel
	 * @throws TvDataException
	 */
	public ArrayList<Channel> loadAllChannelFromDB()
			throws TvDataException {
		ArrayList<Channel> result = null;
		try {
			xmltvDB = mContext.openOrCreateDatabase(Constant.XMLTV_DB_NAME,
					Context.MODE_PRIVATE, null);
			Cursor c = xmltvDB.rawQuery("SELECT * FROM "
					+ Constant.XMLTV_TABLE_CHANNEL_NAME, null);
			if (c != null) {
				result = new ArrayList<Channel>();
				if (c.moveToFirst()) {
					do {
						String id = c.getString(c.getColumnIndex("Id"));
						String displayName = c.getString(c.getColumnIndex("Name"));
						String url = c.getString(c.getColumnIndex("Url"));
						String providerId = c.getString(c.getColumnIndex("ProviderId"));
						
						Channel ch = new Channel();
						ch.id = id;
						ch.displayName = displayName;
						// Every loaded channel gets an Icon, even when Url is empty. Width and
						// height are not stored, so they come back as 0.
						ch.icon = new Icon(url, 0, 0);
						ch.providerId = providerId;
						
						result.add(ch);
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (SQLiteException se) {
			Log.e(this.getClass().getSimpleName(),
					"Could not create or Open the database");
			throw new TvDataException("Could not update to database", se);
		} finally {
			xmltvDB.close();
		}
		// Empty list when the channel table has no rows.
		return result;
	}
}
