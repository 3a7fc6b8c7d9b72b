/*
 * Stores albums and their links to business records in one local SQLite database with two tables:
 * imgMrg holds one row per album for a login user, and imgBindTable links an albumId to a
 * bizId/bizType pair. An adapter can be used only after open(), which getDBAdapterInstance calls
 * for you. Every read and write then goes through that single writable handle, and close()
 * releases it. createAlbumVoModel turns album rows into AlbumVOModel objects and also queries the
 * bind table, so each model carries whether its album is bound. Most methods swallow exceptions
 * and report failure as false, null or -1.
 */
package com.altalix.imgmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.BindVOModel;

import java.util.ArrayList;

/**
 * 相册数据库
 *
 */
public class AlbumDBAdapter {

    public static final String TAG = "MyDataBaseAdapter";

    private Context mContext = null;
    /**
     * Null until open() runs. While it is null the insert and update methods return false, and
     * several query methods reach their catch block and return null or -1.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    private DatabaseHelper mDatabaseHelper = null;


    private static final String DB_NAME = "Baoxian_Album.db";

    private static final String DB_TABLE = "imgMrg";

    private static final String DB_TABLE_BIND = "imgBindTable";

    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops
     * both tables and loses all stored albums and bindings.
     */
    private static final int DB_VERSION = 3;

    public static final String KEY_ID = "_id";

    public static final String KEY_ALBUM_NAME = "albumName";
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_ALBUM_STATE = "albumState";
    public static final String KEY_USER = "login_no";
    public static final String KEY_IMAGE_DATA = "imageData";
    public static final String KEY_CREAT_DATE = "created_date";


    public static final String KEY_BIND_BIZ_ID = "bizId";
    public static final String KEY_BIND_BIZ_TYPE = "bizType";

    /**
     * There is no unique constraint on albumId or bizId, so insertBindItem avoids duplicate
     * albumId/bizId pairs by updating before it inserts.
     */
    private static final String DB_CREATE_BIND_TABLE = "CREATE TABLE   if not exists " + " "
            + DB_TABLE_BIND + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "albumId"
            + " TEXT,bizId TEXT,bizType TEXT,imageData TEXT)";

    /**
     * albumId is plain TEXT with no unique index, so updates and deletes by albumId hit every row
     * sharing that value, while getAlbumAlbumVOModel returns only the first such row.
     */
    private static final String DB_CREATE = "CREATE TABLE   if not exists " + " "
            + DB_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ALBUM_NAME
            + " TEXT," + KEY_ALBUM_ID + " TEXT," + KEY_ALBUM_STATE + " TEXT," + KEY_USER
            + " TEXT," + KEY_IMAGE_DATA + " TEXT," + KEY_CREAT_DATE + " TEXT)";

    public AlbumDBAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Each call builds a new adapter with its own helper and opens it for writing; the caller owns
     * it and should call close() when done.
     */
    public static AlbumDBAdapter getDBAdapterInstance(Context context) {
        AlbumDBAdapter dbAapter = new AlbumDBAdapter(context);
        dbAapter.open();
        return dbAapter;
    }

    /**
     * 数据库Helper类
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
            db.execSQL(DB_CREATE_BIND_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from any older version destroys both tables and recreates them empty, with
            // no data carried over.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_BIND);
            onCreate(db);

        }

    }

    /**
     * Open the database. If it cannot be opened, try to create a new instance
     * of the database. If it cannot be created, throw an exception to signal
     * the failure
     * 
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public void open() throws SQLException {
        // Creating the helper does not touch the file. getWritableDatabase is what creates the
        // database or runs onCreate/onUpgrade, and it throws if the database cannot be opened for
        // writing.
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * 插入一条相册记录
     * 
     * @param albumVOModel
     *            相册信息
     * @return 是否插入成功
     */
    public boolean insertAlbumItem(AlbumVOModel albumVOModel) {
        boolean result = false;
        try {
            if (mSQLiteDatabase != null && albumVOModel != null) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(KEY_ALBUM_NAME, albumVOModel.getAlbumName());
                contentValue.put(KEY_ALBUM_ID, albumVOModel.getAlbumId());
                contentValue.put(KEY_IMAGE_DATA, albumVOModel.getValue());
                // New albums always start with state "0"; createAlbumVoModel does not read this
                // column back.
                contentValue.put(KEY_ALBUM_STATE,"0");
                contentValue.put(KEY_USER, albumVOModel.getUser());
                contentValue.put(KEY_CREAT_DATE, albumVOModel.getCreateDate());
                // SQLiteDatabase.insert returns -1 instead of throwing when an insert fails, so
                // that value maps to false.
                result = mSQLiteDatabase.insert(DB_TABLE, null, contentValue) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean updateAlbumItemName(AlbumVOModel albumVOModel) {
        boolean result = false;
        try {
            if (mSQLiteDatabase != null && albumVOModel != null) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(KEY_ALBUM_NAME, albumVOModel.getAlbumName());
                // Only the name column changes. Every row whose albumId matches is renamed, and
                // the result is true when at least one row was.
                result = mSQLiteDatabase.update(DB_TABLE, contentValue, "albumId =? ",
                        new String[] {
                            albumVOModel.getAlbumId()
                        }) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean updateAlbumItem(AlbumVOModel albumVOModel) {
        boolean result = false;
        try {
            if (mSQLiteDatabase != null && albumVOModel != null) {
                ContentValues contentValue = new ContentValues();
                // Replaces only the imageData text, keyed by albumId, so the name, user and date
                // stay as they were inserted.
                contentValue.put(KEY_IMAGE_DATA, albumVOModel.getValue());
                result = mSQLiteDatabase.update(DB_TABLE, contentValue, "albumId =? ",
                        new String[] {
                            albumVOModel.getAlbumId()
                        }) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public AlbumVOModel getAlbumAlbumVOModel(String albumId) {
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery("select " + "*" + " from " + DB_TABLE + "  where albumId=?",
                    new String[] {
                        albumId
                    });
            try {
                // Only the first matching row is used; no match returns null, the same as an error
                // does.
                if (cursor.moveToFirst()) {
                    return createAlbumVoModel(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private AlbumVOModel createAlbumVoModel(Cursor cursor) {
        AlbumVOModel model = new AlbumVOModel();
        model.setAlbumId(cursor.getString(cursor.getColumnIndex(KEY_ALBUM_ID)));
        model.setAlbumName(cursor.getString(cursor.getColumnIndex(KEY_ALBUM_NAME)));
        model.setValue(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_DATA)));
        model.setCreateDate(cursor.getString(cursor.getColumnIndex(KEY_CREAT_DATE)));
        // This runs one extra count query per album, so a page of 20 albums from queryAlbumList
        // costs 21 queries in total.
        boolean isBound=isBinded(model.getAlbumId());
        model.setBound(isBound);
        return model;
    }


    public ArrayList<AlbumVOModel> getAlbumList(String user, int off, int max) {
        return queryAlbumList(user, off, max, null);
    }

    public ArrayList<AlbumVOModel> queryAlbumList(String user, int off, int max,
            String searchKeys) {
        ArrayList<AlbumVOModel> list = null;
        try {
            // Wraps the key in % wildcards for a substring match, so "trip" becomes "%trip%". A
            // null key becomes "%", which matches every non-null name. Any % or _ inside the key
            // also acts as a wildcard.
            searchKeys = searchKeys == null ? "%" : "%" + searchKeys + "%";
            // LIMIT off,max skips off rows and returns up to max rows, newest created_date first,
            // compared as text; off=20 and max=10 gives the third page of ten.
            Cursor cursor = mSQLiteDatabase.rawQuery("select " + "*" + " from " + DB_TABLE +
                                                             "  where " + "  " + KEY_ALBUM_NAME + " like ? " + "  "
                                                             + " and " + "  " + KEY_USER + " =? " +
                                                             " order by " + "  " + KEY_CREAT_DATE + " desc "
                                                             + " limit ?,?",
                    new String[] {
                            searchKeys, user, "" + off, "" + max
                    });
            // An empty list means nothing matched, while null (set in the catch) means the query
            // failed.
            list = new ArrayList<AlbumVOModel>();
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        AlbumVOModel model = createAlbumVoModel(cursor);
                        list.add(model);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public int getAlbumCount(String user) {
        int albumCount = 0;
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery("select count(*) from " + DB_TABLE +
                                                             " where " + KEY_USER + " =?",
                    new String[] {
                        user
                    });
            if (cursor.moveToFirst()) {
                // count(*) always yields one row, so albumCount is 0 when the user has no albums
                // and -1 only on an error.
                albumCount = (int) cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            albumCount = -1;
        }
        return albumCount;
    }

    public boolean deleteAlbum(String albumId) {
        boolean flag = true;
        int retCount = 0;
        try {
            // Only the album row is removed. Bindings for the same albumId stay in imgBindTable
            // until unBind is called with that albumId.
            retCount = mSQLiteDatabase.delete(DB_TABLE, KEY_ALBUM_ID + " =? ",
                    new String[] {
                        albumId
                    });
            if (retCount <= 0) {
                flag = false;

            }
        } catch (Exception e) {

            e.printStackTrace();
            flag = false;
        }

        return flag;
    }


    public boolean insertBindItem(BindVOModel bindVOModel) {
        boolean result = false;
        try {
            if (mSQLiteDatabase != null && bindVOModel != null) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(KEY_ALBUM_ID, bindVOModel.getAlbumId());
                contentValue.put(KEY_BIND_BIZ_ID, bindVOModel.getBizId());
                contentValue.put(KEY_BIND_BIZ_TYPE, bindVOModel.getBizType());

                // Matches on albumId and bizId only, so an existing pair has its bizType
                // overwritten instead of gaining a second row. An update that hit any row already
                // counts as success.
                String upWhere = " " + KEY_ALBUM_ID + "=?  and" + "  " + KEY_BIND_BIZ_ID + "  =?";
                int updateCount = mSQLiteDatabase.update(DB_TABLE_BIND, contentValue, upWhere,
                        new String[] {
                                bindVOModel.getAlbumId(), bindVOModel.getBizId()
                        });

                // 没有已存在的绑定记录时才插入新记录
                result = true;
                if (updateCount == 0) {
                    result = mSQLiteDatabase.insert(DB_TABLE_BIND, null, contentValue) != -1;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean unBind(String bizId, String bizType, String albumId) {
        boolean flag = true;
        int retCount = 0;

        // Picks the narrowest filter the arguments allow: all three values, then bizId with
        // bizType, then albumId alone. With bizId "b1", bizType null and albumId "a1", the third
        // branch removes every binding of a1 whatever its bizId. If neither the bizId/bizType pair
        // nor albumId is complete, nothing is deleted and false is returned.
        if (bizId != null && bizType != null && albumId != null) {
            retCount = mSQLiteDatabase.delete(DB_TABLE_BIND,
                    KEY_BIND_BIZ_ID + " =?  and " + KEY_BIND_BIZ_TYPE + " =? and " + KEY_ALBUM_ID + " =?",
                    new String[] {
                            bizId, bizType, albumId
                    });
        } else if (bizId != null && bizType != null) {
            retCount = mSQLiteDatabase.delete(DB_TABLE_BIND,
                    KEY_BIND_BIZ_ID + " =?  and " + KEY_BIND_BIZ_TYPE + " = ?",
                    new String[] {
                            bizId, bizType
                    });
        } else if (albumId != null) {
            retCount = mSQLiteDatabase.delete(DB_TABLE_BIND, KEY_ALBUM_ID + " =? ", new String[] {
                    albumId
            });
        }
        // false means no row matched; database exceptions from these deletes propagate to the
        // caller.
        if (retCount <= 0) {
            flag = false;
        }
        return flag;
    }


    public ArrayList<String> queryBindListByBiz(String bizId, String bizType) {
        ArrayList<String> list = null;
        try {

            // Collects every albumId bound to the pair, including duplicates if the bind table
            // holds them. An empty list means none, and null means the query failed.
            Cursor cursor = mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_BIND +
                                                             "  where " + KEY_BIND_BIZ_ID + " =? " + "  "
                                                             + " and " + KEY_BIND_BIZ_TYPE + " =?",
                    new String[] {
                        bizId, bizType

                    });
            list = new ArrayList<String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String albumId = cursor.getString(cursor.getColumnIndex(KEY_ALBUM_ID));
                    list.add(albumId);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }


    public AlbumVOModel queryBindByBiz(String bizId, String bizType) {
        AlbumVOModel vo = null;
        ArrayList<String> list = queryBindListByBiz(bizId, bizType);
        if (list != null && list.size() > 0) {
            // The query has no ORDER BY, so SQLite decides which bound album counts as first. The
            // album row itself may also be missing, which gives null.
            String albumId = list.get(0);
            vo = getAlbumAlbumVOModel(albumId);
        }
        return vo;

    }


    public boolean isBinded(String albumId) {
        boolean isBind = false;
        if (albumId != null) {
            try {
                // A null albumId or any error reports false, which looks the same as an unbound
                // album.
                Cursor cursor = mSQLiteDatabase.rawQuery("select count(*) from " + DB_TABLE_BIND +
                                                                 " where " + KEY_ALBUM_ID + " =?",
                        new String[] {
                                albumId
                        });
                if (cursor.moveToFirst()) {
                    int count = (int) cursor.getLong(0);
                    if (count > 0) {
                        isBind = true;
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return isBind;
    }


    public void close() {
        try {
            // Closing the helper closes the database returned by open(), so the adapter cannot be
            // used again until open() is called once more.
            if (mDatabaseHelper != null)
                mDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
