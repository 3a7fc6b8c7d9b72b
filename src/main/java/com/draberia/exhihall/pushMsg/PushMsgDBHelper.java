package com.draberia.exhihall.pushMsg;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.baoxian.xmpp.app.BWPushMessage;

/**
 * SQLite store for received push messages in one table. Each public method opens its own
 * connection and closes it when done.
 */
public class PushMsgDBHelper extends SQLiteOpenHelper {
	public static final String TAG = PushMsgDBHelper.class.getSimpleName();
	private static final String DB_NAME = "msm.db";
	private static final String TBL_NAME= "PushMsgTbl";
	
	// Only set while the table is being created
	private SQLiteDatabase db;
	
	public PushMsgDBHelper(Context context) {
		// Schema version 17. Raising it runs onUpgrade, which discards every stored message.
		super(context, DB_NAME, null,17);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		String sql = "CREATE TABLE  "+TBL_NAME+"( "+
						"_id integer PRIMARY KEY AUTOINCREMENT , "+
						"msgID text  unique, "+ 
						"appID text , "+
						"msgType text, "+
						"sendTime timestamp, "+ 
						" msgBody text , "+
						" bizId text,"+
						"userName text, "+
						" msgState integer, "+ 
						" zzbPrvId text, "+ 
						" msgSender text, "+   
						" enablePay text, "+   
						" payStyle text) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the table and recreates it empty, so no rows carry over.
		String sql = "drop table "+TBL_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	
 	@SuppressLint("SimpleDateFormat")
	public boolean addMsg(BWPushMessage msg){
		boolean result = false;
		long rowId = -1;
		SQLiteDatabase db = null;
		
		if(msg == null) return false;
		
		try{
			ContentValues values  = new ContentValues();
			Random rand = new Random();
			int value = rand.nextInt();
			// msgID is a unique column. A repeated random value makes insert return -1, and addMsg
			// then returns false.
			values.put("msgID", value);
			values.put("msgType",msg.getMsgType());
			
			String msgDate = msg.getMsgDate();
			// A missing date falls back to the current local time in the same zero-padded text
			// form, so ordering by sendTime as text stays chronological.
			if(msgDate == null || msgDate.length() == 0){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				msgDate = dateFormat.format(new Date());
			}
			values.put("bizId", msg.getBizId());
			
			values.put("sendTime", msgDate);		
			values.put("userName", msg.getMsgUser());
			 
			// The whole message is kept as JSON. Reads rebuild the object from this column, then
			// overwrite msgID, date and state from their own columns.
			String msgJsonStr = JSON.toJSONString(msg);
			values.put("msgBody", msgJsonStr);
			// -1 marks a message unread, and getUnReadCount counts rows in this state.
			values.put("msgState", -1);
			values.put("payStyle", msg.getPayStyle()); 
			values.put("zzbPrvId", msg.getZzbPrvId());   
			values.put("msgSender", msg.getMsgSender()); 
			values.put("enablePay", msg.getEnablePay()); 
			
			db = this.getWritableDatabase();
			rowId = db.insert(TBL_NAME,null,values);
			
			if(rowId != -1)
				result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null)	db.close();
			Log.d("MsgDBHelper","Close");
		}
		return result;
	}
	
	/**
	 * Returns -1 when opening or deleting throws. A null whereClause deletes every row.
	 */
	public int deleteMsg( String whereClause,String[] value){
		int deleteCout=-1;
		SQLiteDatabase db = null;
		try{
			db = this.getWritableDatabase();
			deleteCout = db.delete(TBL_NAME,whereClause,value); 
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(db != null)	db.close();
		}
		return deleteCout;
	}
	
	public int deleteMsg( String bizId,String msgType){ 
		int deleteCout=-1;
		SQLiteDatabase db = null;
		try{
			db = this.getWritableDatabase();
			deleteCout = db.delete(TBL_NAME,"bizId=? and msgType=?",new String[]{bizId,msgType}); 
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(db != null)	db.close();
		}
		return deleteCout;
	}
	
	public int updateMsgState( String bizId,String msgType,int msgState){
		int updateCout=-1;
		SQLiteDatabase db = null;
		try{
			db = this.getWritableDatabase();
			ContentValues values  = new ContentValues();
			values.put("msgState", msgState); 
			updateCout = db.update(TBL_NAME,values,"bizId=?",new String[]{bizId}); 
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(db != null)	db.close();
		}
		return updateCout;
	}
	
	/**
	 * startResult is the row offset and maxResult the page size: offsets 20 and 10 return rows 21
	 * to 30. GROUP BY bizId keeps one row per bizId. A null msgType or bound throws inside the try
	 * and yields an empty list.
	 */
	public List<BWPushMessage> getScrollData(String msgType, Integer startResult, Integer maxResult ,String userName ) { 
		List<BWPushMessage> msgs = new ArrayList<BWPushMessage>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
	 
		try {
			if (msgType.equalsIgnoreCase("all")) {
				cursor = db.rawQuery(
						"select * from PushMsgTbl where userName = ? GROUP BY bizId ORDER BY sendTime DESC limit ?,?", 
						new String[] { userName,  startResult.toString(), maxResult.toString() });
			} else {
				cursor = db.rawQuery(
						"select * from PushMsgTbl where msgType = ? and userName = ? GROUP BY bizId ORDER BY sendTime DESC limit ?,?", 
						new String[] { msgType, userName,  startResult.toString(), maxResult.toString() });
			}
			// Rows whose body is null or fails to parse are skipped, so a page may hold fewer than
			// maxResult messages.
			while (cursor.moveToNext()) {
 
				BWPushMessage msg = getBWPushMessageByCursor(cursor);
				if (msg != null)
					msgs.add(msg); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();
		}
		return msgs;
	}
	
	public long getCount(String appID){ 		 	
		Cursor cursor = this.getReadableDatabase().rawQuery("select count(*) from PushMsgTbl", null); 
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}
	
	public long getUnReadCount(String userName){ 		 	
		SQLiteDatabase db = this.getReadableDatabase();
		// -1 is bound as text. The integer affinity of msgState converts it before comparing.
		Cursor cursor = db.rawQuery("select count(*) from PushMsgTbl where msgState=? and userName=?", new String[]{"-1",userName}); 
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}
	
	@Override
	public void close(){
 
		if(db != null){
			db.close();
		}
	}
	 
	

	private BWPushMessage getBWPushMessageByCursor(Cursor cursor){
		BWPushMessage v=null;
		
		// Returns null for a closed cursor or a null body.
		if(cursor == null || cursor.isClosed()) return v;
		
		String msgJson = cursor.getString(cursor.getColumnIndex("msgBody"));
		if(msgJson != null){
			try{
				v = JSON.parseObject(msgJson, BWPushMessage.class);
				v.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
				v.setMsgDate(cursor.getString(cursor.getColumnIndex("sendTime")));
				v.setMsgState(cursor.getInt(cursor.getColumnIndex("msgState")));
 
			}catch(Exception e){ 
				e.printStackTrace(); 
				// An unparseable body yields null, which callers skip.
				v = null;
			}
		} 

		return v;
	}

	/**
	 * Every message of one bizId for the user, newest first, with no grouping or paging.
	 */
	public List<BWPushMessage> getScrollData( String bizId,String userName) {
		List<BWPushMessage> msgs = new ArrayList<BWPushMessage>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
	 
		try { 
				cursor = db.rawQuery(
						"select * from PushMsgTbl where userName = ?  and bizId =?   ORDER BY sendTime DESC", 
						new String[] { userName, bizId });
		
			while (cursor.moveToNext()) {
 
				BWPushMessage msg = getBWPushMessageByCursor(cursor);
				if (msg != null)
					msgs.add(msg); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return msgs;
	}
}
