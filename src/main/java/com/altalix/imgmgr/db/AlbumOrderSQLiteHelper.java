/*
 * Keeps a queue of album upload tasks in its own SQLite file, one row per task holding album id,
 * type, state, value, image key, date and login number. Rows in state "0" or "5" count as pending:
 * getAlbumOrders hands out the oldest of them, getRemainderTaskCountTips counts them, and
 * updateAlbumState or cancelAlbumOrders later change or drop a task. Most methods open the
 * database through the helper and close it when they finish, and the three write methods
 * synchronize on the helper instance.
 */
package com.altalix.imgmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altalix.imgmgr.model.AlbumSyncTask;

import java.util.ArrayList;

public class AlbumOrderSQLiteHelper extends SQLiteOpenHelper{

	public static final String TABLE_IMAGE = "table_album_orders";
	public static final String DB_IMAGE = "album_orders.db";
	
	String mCreateSql;
	/**
	 * getReadDatabase caches this handle and reopens it when it is null or closed; the other
	 * methods do not use it.
	 */
	SQLiteDatabase mReadedSQLiteDatabase;

	public AlbumOrderSQLiteHelper(Context context) {
		// This is version 5. Raising it runs onUpgrade, which drops the task table and loses every
		// queued task.
		super(context, DB_IMAGE, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createSql = "create table if not exists "
				+ TABLE_IMAGE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_albumId TEXT,"
				+ "_type TEXT,"
				+ "_state TEXT,"
				+ "_value TEXT,"
				+ "_imageKey TEXT,"
				+ "_date LONG," + "_loginNo TEXT)";

		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table " + TABLE_IMAGE;
		db.execSQL(sql);
		onCreate(db);
	}

	public long createAlbumOrder(final AlbumSyncTask albumInfoOder) {
		synchronized (this) {
			long count = 0;
			final SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues contentValue = new ContentValues();
				contentValue.put("_albumId", albumInfoOder.get_albumId());
				contentValue.put("_type", albumInfoOder.get_albumType());
				contentValue.put("_state", albumInfoOder.get_albumState());
				contentValue.put("_value", albumInfoOder.get_value());
				contentValue.put("_date", albumInfoOder.get_date());
				contentValue.put("_loginNo", albumInfoOder.get_logingNo());
				contentValue.put("_imageKey", albumInfoOder.getImageKey());
				// insert returns the new row id, or -1 on failure; count stays 0 only when an
				// exception was thrown and swallowed.
				count = db.insert(TABLE_IMAGE, null, contentValue);
			} catch (Exception e) {
			} finally {
				db.close();
			}
			return count;
		}
	}

	public int updateAlbumState(String _id, int state) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put("_state", state);
			// Returns how many rows changed, 0 for an unknown _id. Unlike the other writers, this
			// method leaves the database open.
			int ret = db.update(TABLE_IMAGE, contentValue, "_id=?", new String[] { _id });
			return ret;
		}

	}

	/**
	 * 获取剩余上传的照片的数量
	 */
	public String getRemainderTaskCountTips() {
		String tips = null;
		SQLiteDatabase db = getReadableDatabase();
		String sqlUploadedCount = "SELECT COUNT(*) from " +
				TABLE_IMAGE +" where _state='0' or _state='5'";
		Cursor uploadedCursor = null;
		try {
			uploadedCursor = db.rawQuery(sqlUploadedCount, null);
			uploadedCursor.moveToFirst();
			// COUNT(*) always returns one row, so three pending rows give the tip "(待上传照片3个)";
			// null comes back only on an error.
			final int retCount = (int) uploadedCursor.getLong(0);
			tips = "(待上传照片"+retCount+"个)";
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (uploadedCursor != null)
				uploadedCursor.close();
		}
		return tips;
	};

	public int cancelAlbumOrders(AlbumSyncTask order) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// The state goes into the SQL as a number, while albumId and value are bound as
				// arguments. Only rows matching all three are removed, and -1 reports an error.
				int ret = db.delete(TABLE_IMAGE, "_state="
						+ order.get_albumState() + " and _albumId=?"
						+ " and _value  =?",
						new String[] { String.valueOf(order.get_albumId()), String.valueOf(order.get_value()) });
				return ret;
			} catch (final Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				db.close();
			}
		}
	}

	public SQLiteDatabase getReadDatabase() {
		if (mReadedSQLiteDatabase == null || !mReadedSQLiteDatabase.isOpen())
			mReadedSQLiteDatabase = getReadableDatabase();
		return mReadedSQLiteDatabase;
	}

	public ArrayList<AlbumSyncTask> getAlbumOrders() {
		ArrayList<AlbumSyncTask> albumOders = new ArrayList<AlbumSyncTask>();
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getReadableDatabase();
				String sql = "select * from " + TABLE_IMAGE
						+ " where _state='0' or _state='5' order by _date limit 1";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					do {
						AlbumSyncTask albumOder = new AlbumSyncTask();
						albumOder.set_id(cursor.getString(cursor
								.getColumnIndex("_id")));
						albumOder.set_albumId(cursor.getString(cursor
								.getColumnIndex("_albumId")));
						// _state and _type go through Integer.parseInt, so a non-numeric or null
						// value throws, and the catch leaves the list empty.
						albumOder.set_albumState(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("_state"))));
						albumOder.set_albumType(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("_type"))));
						albumOder.set_date(cursor.getLong(cursor
								.getColumnIndex("_date")));
						albumOder.set_logingNo(cursor.getString(cursor
								.getColumnIndex("_loginNo")));
						albumOder.set_value(cursor.getString(cursor
								.getColumnIndex("_value")));
						albumOders.add(albumOder);

					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return albumOders;
	}

	/**
	 * True when this album has at least one row in state 5; any exception leaves count at 0 and
	 * gives false.
	 */
	public synchronized boolean getFalureCount(int albumId) {
		SQLiteDatabase db = null;
		long count = 0;
		try {
			db = getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select count(*) from table_album_orders where _state=5 and _albumId=?",
					new String[] { String.valueOf(albumId) });
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		if (count <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Works like getFalureCount but checks state 0, and it is not synchronized.
	 */
	public boolean getTaskCount(int albumId) {
		SQLiteDatabase db = null;
		long count = 0;
		try {
			db = getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select count(*) from table_album_orders where _state=0 and _albumId=?",
					new String[] { String.valueOf(albumId) });
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		if (count <= 0)
			return false;
		else
			return true;
	}

	public AlbumSyncTask getAlbumOrder(String albumId) {
		SQLiteDatabase dbtemp = null;
		AlbumSyncTask albumOder = null;
		try {
			dbtemp = getReadableDatabase();
			Cursor cursor = dbtemp.rawQuery(
					"select * from " + TABLE_IMAGE + " where _albumId=?",
					new String[] { albumId });
			// Only the first matching row is read, and only albumId, value, state and type are
			// filled, leaving _id, date and loginNo unset.
			if (cursor.getCount() != 0) {
				cursor.moveToNext();
				albumOder = new AlbumSyncTask();
				albumOder.set_albumId(cursor.getString(cursor
						.getColumnIndex("_albumId")));
				albumOder.set_value(cursor.getString(cursor
						.getColumnIndex("_value")));
				albumOder.set_albumState(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_state"))));
				albumOder.set_albumType(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_type"))));
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			dbtemp.close();
		}
		return albumOder;
	}

	public String getImageState(String albumId,String imageKey) {
		SQLiteDatabase db = getReadableDatabase();
		String sqlUploadedCount = "SELECT _state from " +
				TABLE_IMAGE +" where _albumId=? and _imageKey=?";
		Cursor uploadedCursor = null;
		try {
			uploadedCursor = db.rawQuery(sqlUploadedCount, new String[]{albumId,imageKey});
			uploadedCursor.moveToFirst();
			// Returns the state of the first row for this albumId and imageKey; when no row
			// matches, reading the empty cursor throws and the method returns null.
			return uploadedCursor.getString(0);
		} catch (final Exception e) {
			e.printStackTrace();
		}finally {
			if (uploadedCursor != null) {
				uploadedCursor.close();
			}
			if (db != null) {
				db.close();
			}

		}
		return null;
	}

}
