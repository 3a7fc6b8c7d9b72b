/*
 * Application subclass that publishes itself in the static application field and keeps two
 * process-wide tables created in onCreate: a typed cache for strings, ints and booleans, and a
 * general object store. Both are Hashtables, so null keys or values passed to the put methods
 * throw.
 */
package com.draberia.base;

import android.util.Log;

import com.baidu.frontia.FrontiaApplication;

import java.util.Hashtable;

public class AEPApplication extends FrontiaApplication {
	public static AEPApplication application;
	private		static	final		String	TAG	= AEPApplication.class.getName();
	private	     Hashtable<String,Object> gGlobalData;
	private 	Hashtable<String, Object> gStaticGlobalCache;  

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		Log.d(TAG,"AEPApplication is onCreate......");
		gGlobalData = new Hashtable<String,Object>();
		gStaticGlobalCache =	new Hashtable<String, Object>( ); 
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	 
	 /**
	  * putString, putInt and putBoolean share one table, so a key written by one replaces a value
	  * written by another.
	  */
	 public	void	putString(String	key,String string	)
	 {
	 	gStaticGlobalCache.put(key, string		);
	 }
	
	 public	void	putInt(String	key,int	string	)
	 {
	 	gStaticGlobalCache.put(key, string		);
	 }
	
	 public	void	putBoolean(String	key,boolean	string	)
	 {
	 	gStaticGlobalCache.put(key, string		);
	 }
	 
	 public	String	getString(	String	key	)
	 {
		 return	key	==	null	?	null:	(String) gStaticGlobalCache.get(key	);
	 }
	
	 /**
	  * Returns defValue for a null or absent key; a value of another type stored under the key
	  * causes a ClassCastException.
	  */
	 public	int	getInt(	String	key,int	defValue	)
	 {
		 if	(key	!=	null	)
		 {
			 Integer	ret	=	(	Integer	)	gStaticGlobalCache.get(key	);
			 if	(ret	!=	null	)	return	ret.intValue();
		 }
	 	return defValue;
	 }
	
	 public	boolean	getBoolean(	String	key,boolean	defValue	)
	 {
		 if	(key	!=	null	)
		 {
			 Boolean	ret	=	(	Boolean	)	gStaticGlobalCache.get(key	);
			 if	(ret	!=	null	)	return	ret.booleanValue();
		 }
	 	return defValue;
	 }
	
	 public	Object	getObject(	String	key	)
	 {
		 return key ==null ?null:gGlobalData.get(key);
	 }
	 
	 public	void	putObject(	String	key,Object	object	)
	 {
		gGlobalData.put(key, object);
	 }
	 
	 /**
	  * remove and clear touch only the object store; the typed cache is emptied only by
	  * clearStatic.
	  */
	 public	void	remove(	Object	key	)
	 {
		 if	(gGlobalData	!=	null	)gGlobalData.remove(key	);
	 }
	
	 public	void	clear()
	 {
		 if	(gGlobalData	!=	null	)gGlobalData.clear();
	 }

	 public	void	clearStatic()
	 {
		 if	(gStaticGlobalCache	!=	null	)gStaticGlobalCache.clear();
	 }
}
