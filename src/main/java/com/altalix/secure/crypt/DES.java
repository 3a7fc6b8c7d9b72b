/*
 * Static helpers that run DES in CBC mode with PKCS5 padding through the standard JCE Cipher. Each
 * call builds a new Cipher from raw key and IV bytes. Any exception is printed and swallowed, so a
 * failed call returns null instead of throwing.
 */
package com.altalix.secure.crypt;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	
	  public static final String DES_ALGORITHM="DES/CBC/PKCS5Padding";
	  
	  public static final byte[] encryptCBC(byte[] plainData, byte[] keyData, byte[] ivData){
		  byte[] encryptData = null;
		  try{
			  Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
		      AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivData);
		      SecretKey key = new SecretKeySpec(keyData, "DES");
			  // 1 is Cipher.ENCRYPT_MODE. The key and IV must each be 8 bytes for DES, otherwise
			  // init throws and null is returned.
			  cipher.init(1, key, paramSpec);
			  encryptData = cipher.doFinal(plainData);
		  }catch (Exception e){
			  e.printStackTrace();
		  }
		  return encryptData;
	  }
	  
	  public static final byte[] decryptCBC(byte[] encryptData, byte[] keyData, byte[] ivData){
		  byte[] plainData = null;
		  try{
			  Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
			  AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivData);
			  SecretKey key = new SecretKeySpec(keyData, "DES");
			  // 2 is Cipher.DECRYPT_MODE; a wrong key or corrupt input usually fails in doFinal
			  // and yields null.
			  cipher.init(2, key, paramSpec);
			  plainData = cipher.doFinal(encryptData);
		  }catch (Exception e){
			  e.printStackTrace();
		  }
		  return plainData;
	  }
}
