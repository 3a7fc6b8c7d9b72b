/*
 * Stores named insurance configuration records (name, type and a long value text) in one SQLite
 * table, seeded on creation with three system-type rows whose values are read from asset text
 * files. Each public accessor gets the database from the helper, runs its statement and closes
 * that database in a finally block. addInsureConfig calls isExistName first, then inserts or
 * updates, so a name appears at most once, matching the unique _name column. Upgrading drops the
 * table and reruns onCreate, which discards user rows and reseeds the defaults.
 */
package com.draberia.aep.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draberia.aep.bean.SelInsureConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class InsInsureConfigDbHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "InsInsureConfigDB.db";
	private static final String TBL_NAME = "InsInsureConfigDB";
	
	/**
	 * Set only inside onCreate, so it holds the database that created the table; the overridden
	 * close() closes this reference.
	 */
	private static SQLiteDatabase db;
	private Context context = null;
	
	/**
	 * Values for the _type column; onCreate tags its three seeded rows with CONFIG_TYPE_SYSTEM.
	 */
	public static final String CONFIG_TYPE_TEMP = "temp";
	public static final String CONFIG_TYPE_SYSTEM = "system";
	public static final String CONFIG_TYPE_USER = "user";
	
	public static final String CONFIG_TYPE_LAST_YEAR = "last_year";
	public static final String CONFIG_TYPE_NEW = "new";

	public InsInsureConfigDbHelper(Context context) {
		// Schema version 4; raising it makes the framework call onUpgrade, which wipes and reseeds
		// the table.
		super(context,DB_NAME,null,4);
		this.context = context;
}

	@Override
	public void onCreate(SQLiteDatabase db) {
		InsInsureConfigDbHelper.db=db;
		
		// _name is unique, so inserting an existing name fails; addInsureConfig avoids that by
		// checking isExistName first.
		db.execSQL(" CREATE TABLE "+TBL_NAME+"( _id integer PRIMARY KEY AUTOINCREMENT , "
				+ "_name text  unique, _type text,_value text(5000)) " );
		// A missing or unreadable asset yields "" from getConfigValueByName, so the seeded row is
		// still inserted, with an empty value.
		String hotValue = getConfigValueByName(context, "insconfig_scheme_hot.txt");
		db.execSQL("insert into  "+TBL_NAME+"(_name,_type,_value) values(?,?,?)",
				new Object[]{"大众热门型",CONFIG_TYPE_SYSTEM,hotValue});
		
		String overallValue = getConfigValueByName(context, "insconfig_scheme_overall.txt");
		db.execSQL("insert into  "+TBL_NAME+"(_name,_type,_value) values(?,?,?)",
				new Object[]{"全面保障型",CONFIG_TYPE_SYSTEM,overallValue});
		
		String benefitsValue = getConfigValueByName(context, "insconfig_scheme_benefits.txt");
		db.execSQL("insert into  "+TBL_NAME+"(_name,_type,_value) values(?,?,?)",
				new Object[]{"经济实惠型",CONFIG_TYPE_SYSTEM,benefitsValue});
	}
	
	/**
	 * Reads a whole asset file into a String using the platform default charset; returns "" if
	 * opening or reading throws IOException.
	 */
	public static  String getConfigValueByName(Context context,String fileName){
		String resultStr = "";
		try {
			InputStream inputStream = context.getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte b[] = new byte[1024];
			int n = 0;
			// Reads in 1024-byte chunks until read returns -1; a 2500-byte file gives chunks of
			// 1024, 1024 and 452, then -1 ends the loop.
			while (n != -1) {
				n = inputStream.read(b);
				if (n != -1) {
					bos.write(b, 0, n);
				}
			}
			bos.flush();
			resultStr = bos.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int n) {
		Log.w("InsInusreConf", "@@##onUpgrade old new :" + old+"-"+n );
		// Dropping before onCreate is required because CREATE TABLE fails if the table still
		// exists; every stored row, including user-saved ones, is lost.
		String sql = " drop table "+TBL_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	
	/**
	 * Inserts a new config or overwrites the value of one with the same name; returns false only
	 * when an exception was thrown.
	 */
	public boolean addInsureConfig(SelInsureConfig config){
		boolean flag=true;
		SQLiteDatabase dbtemp=null;
		try {
			// isExistName also returns false when its query fails, so a failed lookup leads to an
			// insert, which the unique constraint may reject, giving false.
			if(isExistName(config.get_name()) == false){
				dbtemp=getWritableDatabase();
				dbtemp.execSQL(" insert into "+TBL_NAME+"(_name,_type,_value) values(?,?,?)", 
						new Object[]{config.get_name(),config.get_type(),config.get_value()});
			}else{
				dbtemp=getWritableDatabase();
				// Only _name (set to itself) and _value change; an existing row keeps its original
				// _type.
				dbtemp.execSQL(" update "+TBL_NAME+" set  _name=?,_value=? where _name=?", 
						new Object[]{config.get_name(),config.get_value(),config.get_name()});
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return flag;
	}
	
	/**
	 * Counts rows with this exact name; true only for a count of at least one, and any exception
	 * gives false.
	 */
	public boolean isExistName(String _name){
		boolean flag=true;
		SQLiteDatabase dbtemp=null;
		try {
			dbtemp=getReadableDatabase();
			Cursor cursor = dbtemp.rawQuery("select count(*) from "+TBL_NAME+" where _name=?", new String[]{_name} );
			cursor.moveToFirst();
			long rows=cursor.getLong(0);
			cursor.close();
			if(rows<=0){
				flag=false;
			}
		} catch (Exception e) {
			flag=false;
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return flag;
	} 
	
	/**
	 * Returns true even when no row matched, because execSQL does not report how many rows were
	 * deleted.
	 */
	public boolean delInsureConfig(String _name){
		boolean flag=true;
		SQLiteDatabase dbtemp=null;
		try {
			dbtemp=getWritableDatabase();
			dbtemp.execSQL(" delete from  "+TBL_NAME+" where _name=?", new String[]{_name});
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return flag;
	}
	
	/**
	 * 获得险种列表
	 * @return
	 */
	public ArrayList<SelInsureConfig> getInsureConfigList(){
		SQLiteDatabase dbtemp=null;
		Cursor cursor=null;
		ArrayList<SelInsureConfig> list=null;
		try {
			dbtemp=getReadableDatabase();
			// The list is created only after the database opens, so an open failure returns null
			// while an empty table returns an empty list.
			list=new ArrayList<SelInsureConfig>();
			// _id is AUTOINCREMENT, so ascending order is insertion order and the three seeded
			// rows come first.
			cursor=dbtemp.rawQuery("select _id,_name,_type,_value from "+TBL_NAME+"  order by _id asc", null);
			if(cursor.getCount()!=0){
				while(cursor.moveToNext()){
					int _id=cursor.getInt(0);
					String _name=cursor.getString(1);
					String _type=cursor.getString(2);
					String _value=cursor.getString(3);
					SelInsureConfig selInsureConfig=new SelInsureConfig();
					selInsureConfig.set_id(String.valueOf(_id));
					selInsureConfig.set_name(_name);
					selInsureConfig.set_value(_value);
					selInsureConfig.set_type(_type);
					list.add(selInsureConfig);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor!=null){
					cursor.close();
				}
			} catch (Exception e) {
			}
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return list;
	}
	
	/**
	 * 通过名称取到配置对象
	 * @param _ename
	 * @return
	 */
	public SelInsureConfig getInsureConfigByName(String _ename){
		SQLiteDatabase dbtemp=null;
		Cursor cursor=null;
		// Stays null when the name is absent or the query fails; when found, only _id and _value
		// are filled, name and type are left unset.
		SelInsureConfig selInsureConfig=null;
		try {
			dbtemp=getReadableDatabase();
			cursor=dbtemp.rawQuery("select _id,_value from "+TBL_NAME+" where _name=?", new String[]{_ename});
			if(cursor.getCount()!=0){
				cursor.moveToNext();
				int _id=cursor.getInt(0);
				selInsureConfig=new SelInsureConfig();
				selInsureConfig.set_id(String.valueOf(_id));
				String _value=cursor.getString(1);
				selInsureConfig.set_value(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// Wrapped in its own try because cursor is still null if rawQuery threw.
				cursor.close();
			} catch (Exception e) {
			}
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return selInsureConfig;
	}
	
	/**
	 * Returns 0 on failure, which callers cannot tell apart from an empty table.
	 */
	public long getCount(){
		SQLiteDatabase dbtemp=null;
		long rows=0;
		try {
			dbtemp=getReadableDatabase();
			Cursor cursor=dbtemp.rawQuery("select count(*) from "+TBL_NAME, null);
			cursor.moveToFirst();
			rows=cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		return rows;
	}
	
	
	
	@Override
	public void close() {
		// Closes only the static reference captured in onCreate; the superclass close is not
		// called here.
		if(db !=null){
			db.close();
		}
	}

}
