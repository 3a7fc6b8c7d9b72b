/*
 * Keeps app settings in one shared instance that puts an in-memory Bundle in front of the
 * SharedPreferences file named after the package. get() checks the Bundle first and copies any
 * string it finds in the preference file back into the Bundle. putToPreference() writes the file
 * and then the Bundle, so later reads see the new value. The server getters fall back to string
 * resources when nothing is stored. The host type, taken from the stored login server, decides
 * which IM and integral hosts are returned. getInstance(Context) must run before the no-argument
 * getInstance(), which throws otherwise.
 */
package com.altalix.zzb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.draberia.zzb.R;

@SuppressLint("WorldWriteableFiles")
public class ZZBConfig {

	public static final String TAG = "ZZBConfig";
	private static ZZBConfig mZZBConfig;
	/**
	 * This is the in-memory layer. put(), remove() and clear() change only this Bundle and never
	 * the preference file.
	 */
	private Bundle mBundle;
	private Context mContext;
	private Authorition mAuthorition;

	/**
	 * The instance is built only on the first call. A context passed on any later call is ignored,
	 * so the first caller's context serves every later preference and resource lookup.
	 */
	public static ZZBConfig getInstance(Context context) {
		if (mZZBConfig == null) {
			mZZBConfig = new ZZBConfig(context);
		}
		return mZZBConfig;
	}

	public static ZZBConfig getInstance() {
		if (mZZBConfig == null) {
			throw new NullPointerException("mZZBConfig is not  init");
		}
		return mZZBConfig;
	}

	private ZZBConfig(Context context) {
		mContext = context;
		mBundle = new Bundle();
	}

	@SuppressLint("WorldReadableFiles")
	public String get(String key) {
		// A null here sends the lookup on to the preference file, whether the key is missing or
		// holds a value that is not a string.
		String value = mBundle.getString(key);
		if (value == null) {
			SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
			value = pre.getString(key, null);
			// The value is cached so later reads of this key skip the file. A null is never
			// cached, so a missing key is read from the file again each time.
			if (value != null) {
				put(key, value);
			}
		}
		return value;
	}

	public void put(String key, String value) {
		mBundle.putString(key, value);
	}

	public void put(String key, int value) {
		mBundle.putInt(key, value);
	}

	public void put(String key, boolean value) {
		mBundle.putBoolean(key, value);
	}

	/**
	 * This reads only the Bundle. An int written by putToPreference(String,int) shows here because
	 * that method also puts it in the Bundle, but a value that exists only in the file does not;
	 * getIntFromPrefercence reads the file.
	 */
	public int getInt(String key, int defaultvalue) {
		return mBundle.getInt(key, defaultvalue);
	}

	public boolean getBoolean(String key, boolean defaultvalue) {
		return mBundle.getBoolean(key, defaultvalue);
	}

	/**
	 * The nested Bundle for each group is created on first use. getCache therefore returns null
	 * both for an unknown group and for an unknown key in a known group.
	 */
	public void putCache(String cacheNam, String key, String value) {
		Bundle bundle = mBundle.getBundle(cacheNam);
		if (bundle == null) {
			bundle = new Bundle();
			mBundle.putBundle(cacheNam, bundle);
		}
		bundle.putString(key, value);
	}

	public String getCache(String cacheName, String key) {
		Bundle bundle = mBundle.getBundle(cacheName);
		if (bundle == null) {
			return null;
		} else  {
			return bundle.getString(key);
		}
	}

	/**
	 * 存储值到共享参数
	 */
	public void putToPreference(String key, String value) {
		SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, value);
		// commit() writes the file on the calling thread. The Bundle is then updated so that get()
		// returns the new value without reading the file.
		editor.commit();
		put(key, value);
		Log.d(TAG, "key: " + key + "   value: " + value);
	}

	public void putToPreference(String key, int value) {
		SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
		put(key, value);
		Log.d(TAG, "key: " + key + "   value: " + value);
	}

	@SuppressLint("WorldReadableFiles")
	public String getStringFromPrefercence(String key) {
		// This skips the Bundle, so it returns the file's value even when put() has set a
		// different value in memory.
		SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		String value = pre.getString(key, null);
		Log.d(TAG, "key: " + key + "   value: " + value);
		return value;
	}

	@SuppressLint("WorldReadableFiles")
	public int getIntFromPrefercence(String key, int defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		return pre.getInt(key, defaultValue);
	}

	public void remove(String key) {
		mBundle.remove(key);
	}

	public void clear() {
		mBundle.clear();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// 以下是本类特有方法
	// ---------------------------------------------------------------------------------------------------------------

	/***
	 * 获取中智保服务器地址
	 */
	public String getZZBServer() {
		// A stored empty string counts as unset, so the resource default replaces it both in the
		// file and in memory.
		String url = get("zzb_server");
		if (url == null || url.length() == 0) {
			url = mContext.getResources().getString(R.string.host_zzb_com);
			putToPreference("zzb_server", url);
			put("zzb_server", url);
		}
		return url;
	}

	public void setZZBServer(String url) {
		putToPreference("zzb_server", url);
	}

	public String getLoginServerURL() {
		String url = get("app_server");
		// The default is written to preferences, so a later getHostType matches it against host_3
		// and reports HOST_TYPE_COM.
		if (url == null || url.length() == 0) {
			url = mContext.getResources().getString(R.string.host_3);
			putToPreference("app_server", url);
		}
		return url;
	}

	public static final int HOST_TYPE_COM = 0;
	public static final int HOST_TYPE_ORG = 1;
	public static final int HOST_TYPE_NET = 2;

	/**
	 * The stored login server is mapped by exact string comparison. host_1 gives NET, host_2 gives
	 * ORG, and host_3, an unset value or any other URL gives COM. Unlike getLoginServerURL, this
	 * method only reads and stores no default.
	 */
	public int getHostType() {
		String url = get("app_server");
		if (url == null || url.length() == 0) {
			return HOST_TYPE_COM;
		}
		String host_1 = mContext.getResources().getString(R.string.host_1);
		String host_2 = mContext.getResources().getString(R.string.host_2);
		String host_3 = mContext.getResources().getString(R.string.host_3);
		if (host_1.equals(url)) {
			return HOST_TYPE_NET;
		} else if (host_2.equals(url)) {
			return HOST_TYPE_ORG;
		} else if (host_3.equals(url)) {
			return HOST_TYPE_COM;
		}
		return HOST_TYPE_COM;
	}

	/**
	 * The branches follow getHostType. For example, if app_server equals host_2, the type is ORG
	 * and host_2_im is returned.
	 */
	public String getXMPPServieHost(String cpmapUrl) {
		int type = getHostType();
		if (type == HOST_TYPE_COM) {
			return mContext.getResources().getString(R.string.host_3_im);
		} else if (type == HOST_TYPE_ORG) {
			return mContext.getResources().getString(R.string.host_2_im);
		} else if (type == HOST_TYPE_NET) {
			return mContext.getResources().getString(R.string.host_1_im);
		} else {
			return mContext.getResources().getString(R.string.host_3_im);
		}
	}

	/**
	 * Uses the same type-to-resource mapping as getXMPPServieHost, but returns the integral host
	 * strings.
	 */
	public String getIntegralServieHost(String cpmapUrl) {
		int type = getHostType();
		if (type == HOST_TYPE_COM) {
			return mContext.getResources().getString(R.string.host_3_integral);
		} else if (type == HOST_TYPE_ORG) {
			return mContext.getResources().getString(R.string.host_2_integral);
		} else if (type == HOST_TYPE_NET) {
			return mContext.getResources().getString(R.string.host_1_integral);
		} else {
			return mContext.getResources().getString(R.string.host_3_integral);
		}
	}

	/**
	 * Returns null when UploadServer has never been set. Unlike the other server getters, there is
	 * no resource default.
	 */
	public String getAlbumServer() {
		String url = get("UploadServer");
		return url;
	}

	public void setAlbumServer(String url) {
		putToPreference("UploadServer", url);
	}

	/**
	 * An empty Authorition is created on first use and kept only in memory. Neither it nor a value
	 * given to setAuthorition is written to preferences.
	 */
	public Authorition getAuthorition() {
		if (mAuthorition == null) {
			mAuthorition = new Authorition();
		}
		return mAuthorition;
	}

	public void setAuthorition(Authorition authorition) {
		this.mAuthorition = authorition;
	}

	/***
	 * 保存最近一次使用的专员手机号Email地址
	 */
	public void setSaveMobileEmail(String mobile, String email) {
		// Both values are written, even when one is empty. The getUse methods then treat an empty
		// value as absent.
		putToPreference("agent_number", mobile);
		putToPreference("agent_email", email);
	}
	
	public String getSaveMobile() {
		String mobile = get("agent_number");
		return mobile;
	};
	
	public String getSaveEmail() {
		String email = get("agent_email");
		return email;
	};
	
	/**
	 * 保存默认的手机号码
	 */
	public void saveDefaultMobile(String mobile) {
		putToPreference("mobile", mobile);
	}

	/**
	 * 默认的手机号码
	 * 
	 * @return 保存过的默认手机号码，未保存则为null
	 */
	public String getDefaultMobile() {
		String mobile = get("mobile");
		return mobile;
	}

	/**
	 * 保存默认的Email
	 */
	public void saveDefaultEmail(String email) {
		putToPreference("email", email);
	}

	/**
	 * 默认的Email
	 * 
	 * @return 保存过的默认Email，未保存则为null
	 */
	public String getDefaultEmail() {
		String email = get("email");
		return email;
	}

	/**
	 * 中智保使用的手机号码，优先返回保存的专员手机号，如果专员手机号为空，则返回默认的中智保手机号，如果都为空，则返回测试手机号
	 * 
	 * @return 用户上次使用的专员手机号
	 */
	public String getUseMobile() {
		// Falls back in order from the saved agent number to the default mobile to a fixed test
		// number. For example, an empty agent_number with a stored mobile returns the mobile.
		String mobile = getSaveMobile();
		if (TextUtils.isEmpty(mobile)) {
			mobile = getDefaultMobile();
			if (!TextUtils.isEmpty(mobile)) {
				return mobile;
			}
			return "13800000000";// 测试手机号
		}
		return mobile;
	}

	/**
	 * 中智保使用的Email，优先返回保存的专员Email，如果专员Email为空，则返回默认的中智保Email，如果都为空，则返回测试Email
	 * 
	 * @return 用户上次使用的专员Email
	 */
	public String getUseEmail() {
		// Uses the same three-step fallback as getUseMobile, applied to agent_email, then email,
		// then a fixed test address.
		String email = getSaveEmail();
		if (TextUtils.isEmpty(email)) {
			email = getDefaultEmail();
			if (!TextUtils.isEmpty(email)) {
				return email;
			}
			return "demo_user@mail.example";// 测试Email
		}
		return email;
	}
}
