/*
 * Keeps offline customer records in SQLite, one row per unique plate number, holding account id,
 * person name, brand/model, address, a creation-date column and a JSON value string.
 * saveOffineData upserts by plate through isExistOffineData, updateOffineDataByplateNumber
 * replaces just the JSON, and getOffineListDateByKey returns the JSON strings of one account,
 * optionally filtered by a search key. Each method opens the database from the helper and closes
 * it in finally, and most swallow exceptions, so failed writes report nothing.
 */
package com.draberia.aep.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OffineLineDbHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "offine.db";
	private static final String TBL_NAME = "OffineDbTbl";

	public OffineLineDbHelper(Context context) {
		super(context,DB_NAME,null,1);
}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// _plateNumber is unique, which is why saving goes through an existence check instead of a
		// plain insert.
		db.execSQL(" CREATE TABLE "+TBL_NAME+"( _id integer PRIMARY KEY AUTOINCREMENT , "
				+ "_accountId text, _personName text, _plateNumber text unique, _brand_model text,_address text,_creDate datetime(getdate()),_offine_value text(5000)) " );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int n) {
		// Dropping and recreating discards every stored offline record on any version change.
		String sql = " drop table "+TBL_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 保存客户信息
	 */
	public void saveOffineData(String _accountId,String _personName,String _plateNumber,
			String _brand_model,String _address ,String json_value){
		SQLiteDatabase dbtemp=null;
		try {
			// A new plate is inserted; a known plate has all its other fields and the JSON
			// overwritten, and the plate itself is kept.
			if(isExistOffineData(_plateNumber) == false){
				dbtemp=getWritableDatabase();
				dbtemp.execSQL(" insert into "+TBL_NAME+"(_accountId,_personName,_plateNumber,_brand_model,_address,_offine_value )" +
						" values(?,?,?,?,?,?)",new Object[]{_accountId,_personName,_plateNumber,_brand_model,_address,json_value});
			}else{
				dbtemp=getWritableDatabase();
				dbtemp.execSQL(" update "+TBL_NAME+" set _accountId =?,_personName=?, _brand_model=?,_address=?,_offine_value=?" +
						" where _plateNumber=?", new Object[]{_accountId,_personName,_brand_model,_address,json_value,_plateNumber});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		
	}
	
	/**
	 * Does nothing if no row has this plate; errors are silently ignored.
	 */
	public void updateOffineDataByplateNumber(String _plateNumber,String json_value){
		SQLiteDatabase dbtemp=null;
		try {
			dbtemp=getWritableDatabase();
			dbtemp.execSQL(" update  "+TBL_NAME+" set _offine_value=? where _plateNumber=?",
					new Object[]{json_value,_plateNumber});
		} catch (Exception e) {
			
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
	}
	
	public List<String> getOffineListDateByKey(String key,String _accountId){
		SQLiteDatabase dbtemp=null;
		Cursor cursor = null;
		List<String> list = null;
		try {
			dbtemp = getReadableDatabase();
			list = new ArrayList<String>();
			String sqlOne = "";
			String[] args;
			// An empty key lists every row of the account; any other key is wrapped as a LIKE
			// pattern, e.g. "A1" becomes "%A1%" and is matched against name, plate, brand/model
			// and address.
			if("".equals(key)){
				sqlOne = "select * from "+TBL_NAME+" where ";
				args = new String[]{String.valueOf(_accountId)};
			}else{
				String like = "%"+key+"%";
				sqlOne = "select * from "+TBL_NAME+" where ((_personName like ?) or (_plateNumber like ?) "
						+ "or (_brand_model like ?) or (_address like ?)) and ";
				args = new String[]{like,like,like,like,String.valueOf(_accountId)};
			}
			// Both branches end with "where ..." or "and ", so this condition completes the
			// clause; args keep the same order, the four LIKE patterns first and the account id
			// last.
			String sqlTwo = "_accountId=?";
			String sqlThree = " order by _creDate";
			cursor=dbtemp.rawQuery(sqlOne+sqlTwo+sqlThree, args);
			if(cursor.getCount()!=0){
				while(cursor.moveToNext()){
					// column 7 is _offine_value
					String _offine_value = cursor.getString(7);
					list.add(_offine_value);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		// Null if opening the database failed; otherwise a list, possibly empty.
		return list;
	}
	
	public void deleteOffineDataByName(String _plateNumber){
		SQLiteDatabase dbtemp=null;
		try {
			dbtemp=getWritableDatabase();
			dbtemp.execSQL(" delete from  "+TBL_NAME+" where _plateNumber=?", new Object[]{_plateNumber});
		} catch (Exception e) {
			
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
	}
	
	/**
	 * Count stays 0 when the query throws, so a failed lookup reports the plate as absent.
	 */
	public boolean isExistOffineData(String _plateNumber){
		long count = 0;
		boolean flag=true;
		SQLiteDatabase dbtemp =null;
		try {
			dbtemp = getReadableDatabase();
			Cursor cursor = dbtemp.rawQuery("select count(*) from "+TBL_NAME+" where _plateNumber=?", new String[]{_plateNumber} );
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			
		}finally{
			if(dbtemp!=null){
				dbtemp.close();
			}
		}
		
		if(count<=0){
			flag=false;
		}
		return flag;
	}
}
