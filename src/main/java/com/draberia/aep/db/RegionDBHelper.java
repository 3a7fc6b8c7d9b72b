/*
 * Gives read-only lookups into a bundled region database whose table xzqhdm forms a tree: each row
 * has a code, a region name and the parent_code of its parent. getInstance builds one shared
 * helper, tries to open region.db in the app files directory, and if that leaves db null, copies
 * the raw resource there and opens it again. Every query uses the static db field directly instead
 * of the helper's open methods, which is why onCreate and onUpgrade are empty. Lookups return null
 * or an empty list when nothing matches or a query fails.
 */
package com.draberia.aep.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.SimpleCursorAdapter;

import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.zhanye.R;
import com.draberia.base.AEPApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RegionDBHelper extends SQLiteOpenHelper{

	private static String DB_NAME = "region.db";
	private static SQLiteDatabase db;
	private static RegionDBHelper databaseHelper = null;
	
	/**
	 * Private so instances come only from getInstance; it uses the application object, which must
	 * already be set.
	 */
	private RegionDBHelper(){
		
		super(AEPApplication.application,DB_NAME,null,3);

	}
	
	/**
	 * 单例类创建
	 * @return
	 */
	public static RegionDBHelper getInstance(){
		
		// Only the first call does setup; later calls return the same helper.
		if(databaseHelper == null){
			databaseHelper = new RegionDBHelper();
			databaseHelper.openDataBase();
			// openDataBase catches SQLiteException and leaves db null when the file is missing,
			// which triggers the copy.
			if(db == null){
				try {

					// A failed copy is only logged and the second open still runs; if db stays
					// null, queries throw, their catch blocks absorb it and they return null or
					// empty.
					databaseHelper.copyDatabase();
					
				} catch (Exception e) {
					
					Log.d("DBHelper", "Error in database creation");
				}
				databaseHelper.openDataBase();
			}
		}
		return databaseHelper;
	}
	
	/**
	 * 拷贝数据库文件到sqlite中
	 * @throws IOException
	 */
	private void copyDatabase() throws IOException{
	
		// Copies the raw resource byte for byte to the same files-directory name that openDataBase
		// opens.
		InputStream is = AEPApplication.application.getApplicationContext().getResources().openRawResource(R.raw.region);
		OutputStream os = AEPApplication.application.openFileOutput(DB_NAME, Context.MODE_PRIVATE);
		int length = 0;
		byte[] buffer = new byte[1024];
		// Stops when read returns 0 or -1.
		while((length = is.read(buffer)) > 0){
			os.write(buffer, 0, length);
		}
		os.flush();
		os.close();
		is.close();
	}
	
	/**
	 * 初始化数据库连接
	 */
	private void openDataBase(){
		
		try{
			if(AEPApplication.application != null){
				// Path is the files directory plus "/region.db", the file openFileOutput writes in
				// copyDatabase.
				db = SQLiteDatabase.openDatabase(AEPApplication.application.getFilesDir().getAbsolutePath()
			            + "/" + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过父亲节点编码，获得行政区域列表
	 * @param context
	 * @param parentCode
	 * @return
	 */
	public SimpleCursorAdapter getListByParentCode(Context context,String parentCode){
		
		Cursor cursor = null;
		SimpleCursorAdapter list = null;
		try{
			 // code is aliased to _id because CursorAdapter needs an _id column; the cursor stays
			 // open because the adapter reads from it.
			 cursor = db.rawQuery("select code as _id, region from xzqhdm where parent_code = ?", new String[]{parentCode});
			// Returns null when the parent has no children, so callers must handle a null adapter.
			if(cursor.getCount() !=0){
				list = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, cursor, new String[]{"region"}, new int[]{android.R.id.text1});
				list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
			}

		}catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 通过编码，获得行政区域节点对象
	 * @param code
	 * @return
	 */
	public FhRegion getProviceRegion(String code){
		Cursor cursor = null;
		FhRegion fhRegion = null;
		
		try{
			 // Same query as getAddressInfoByZoneId; this one silently drops errors instead of
			 // printing them.
			 cursor = db.rawQuery("select region,parent_code from xzqhdm where code = ?", new String[]{code});
			if(cursor.getCount() !=0){
				cursor.moveToFirst();
				
				String name = cursor.getString(0);
				String parentCode = cursor.getString(1);
				
				fhRegion = new FhRegion();
				fhRegion.setParent_code(parentCode);
				fhRegion.setRegion(name);
				fhRegion.setCode(code);
			}

		}catch (Exception e) {
		}finally{
			if(cursor !=null){
				cursor.close();
			}
		}
		
		return fhRegion;
		
	}
	
	
	/**
	 * 根据行政区划代码得到 行政区域名称
	 * @param zoneid
	 * @return
	 */
	public FhRegion getAddressInfoByZoneId(String zoneid){
		Cursor cursor = null;
		FhRegion fhRegion = null;
		
		try{
			cursor=db.rawQuery("select region,parent_code from xzqhdm where code = ?", new String[]{zoneid});
			if(cursor.getCount() !=0){
				cursor.moveToFirst();
				
				String name = cursor.getString(0);
				String parentCode = cursor.getString(1);
				
				fhRegion = new FhRegion();
				fhRegion.setParent_code(parentCode);
				fhRegion.setRegion(name);
				fhRegion.setCode(zoneid);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null){
				cursor.close();
			}
		}
		return fhRegion;
	}
	
	/**
	 * 通过编码获得到省列表
	 * @param context
	 * @param code
	 * @return
	 */
	public SimpleCursorAdapter getProvinceListByParentCode(Context context, String code) {
		Cursor cursor = null;
		SimpleCursorAdapter list = null;
		try{
			 // Matches the row with this code itself rather than its children, giving an adapter
			 // of the matching rows.
			 cursor = db.rawQuery("select code as _id, region from xzqhdm where code = ?", new String[]{code});
			if(cursor.getCount() !=0){
				list = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, cursor, new String[]{"region"}, new int[]{android.R.id.text1});
				list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
			}

		}catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 通过父亲节点求叶子节点
	 * @param parentCode
	 * @return
	 */
	public List<FhRegion> getRegions(String parentCode){
		
		Cursor cursor = null;
		List<FhRegion> regions = new ArrayList<FhRegion>();
		
		try{
			 cursor = db.rawQuery("select region,code from xzqhdm where parent_code = ?", new String[]{parentCode});
			 // Yields an empty list when the parent has no children or the query fails.
			 while(cursor.moveToNext()){
				 String name = cursor.getString(0);
				 String code = cursor.getString(1);
				 
				 FhRegion fhRegion = new FhRegion();
				 fhRegion.setParent_code(parentCode);
				 fhRegion.setRegion(name);
				 fhRegion.setCode(code);
				 regions.add(fhRegion);
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return regions;
	}
	@Override
	public synchronized void close() {

		// Neither db nor the singleton is reset, so getInstance after close returns this helper
		// with a closed database.
		if(db != null) db.close();
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}


}
