/*
 * Derives per-transaction keys and wraps the DES helper to encrypt and decrypt strings for the
 * payment screens. generatedKey hashes the configured eid together with a transaction id, and
 * decryptBestPay uses that key to encrypt clear text and URL-encode the result. The encrypt and
 * decrypt wrappers return null when the cipher throws, so every caller has to handle a null
 * result.
 */
package com.draberia.exhihall.payment.bestpay;

import android.util.Log;

import com.altalix.secure.DigestUtils;
import com.altalix.secure.IosAndroidDESUtil;
import com.altalix.zzb.ZZBConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {
	
	private static final String tag = EncodeUtils.class.getSimpleName();
	
	public static final String ATM_KEY="YOUR_KEY";
	public static final String ATM_NEW_KEY_TAG="atm_new_key_tag";;
	
	/**
	 * The eid is read from ZZBConfig on every call. The same eid and transaction id always give
	 * the same key, while a different id gives a different one. If eid is not set, string
	 * concatenation inserts "null" in its place.
	 */
	public static String generatedKey(String bizTransactionId){
    	
		String uuid = ZZBConfig.getInstance().get("eid");
		Log.w(tag,"@@##before generateKey");
    	
    	// 8-character key: first 8 chars of SHA-1(SHA-1(eid + "_" + bizTransactionId))
    	String encrypt = uuid+"_"+bizTransactionId;
    	String sha1_1 = DigestUtils.shaHex(encrypt);
    	String sha1_2 = DigestUtils.shaHex(sha1_1);
    	String secondkey = sha1_2.substring(0, 8);
    	
    	return secondkey;
	}
	
	/**
	 * A new cipher object is built from the key on each call. Any exception is only printed, and
	 * the method then returns null.
	 */
	public static  String encrypt(String data,String key){
		String result = null;
		try {
			
			IosAndroidDESUtil tripe3DES = new IosAndroidDESUtil(key);
			result = tripe3DES.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String decrypt(String data,String key){
		String result = null;
		try{		
			IosAndroidDESUtil tripe3DES = new IosAndroidDESUtil(key);
			result = tripe3DES.decrypt(data);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
    /**
     * 根据交易流水号生成秘钥，加密数据并进行URL编码，生成密文
	 * @param encryptClearText 明文
	 * @param bizTransactionId 交易流水号
	 * @return URL编码后的密文
	 */
	public static String decryptBestPay(String encryptClearText, String bizTransactionId){
	
		// The key depends on both the eid and bizTransactionId. Despite the method's name, this
		// line encrypts the clear text rather than decrypting it.
		String encodeKey = EncodeUtils.generatedKey(bizTransactionId);
		String code = EncodeUtils.encrypt(encryptClearText, encodeKey);
		try {
			code = URLEncoder.encode(code, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.w(tag, "@@##密文:"+code);
		return code;
	}

}
