/*
 * Encrypts and decrypts strings with Triple DES (DESede) in ECB mode with PKCS5 padding, returning
 * or reading Base64 text. The constructor builds the 24-byte SecretKey once. Each encrypt or
 * decrypt call gets a fresh Cipher from initCipher, so calls share only the key.
 */
package com.altalix.secure;

import com.altalix.secure.util.Strings;
import com.altalix.secure.util.encoders.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
	private static final String KEY_ALGORITHM = "DESede";
	private static final String CIPHER_ALGORITHM = "DESede/ECB/PKCS5Padding";

	private SecretKey secretKey;

	public TripleDES(String key) {
		secretKey = new SecretKeySpec(cleanKeyBytes(Strings.toUTF8ByteArray(key)), KEY_ALGORITHM);
	}

	/**
	 * Repeats the key bytes cyclically to exactly 24 bytes. For example, a 10-byte key yields
	 * bytes 0–9, 0–9, then 0–3, and a longer key is cut at 24. An empty key makes i % 0 throw
	 * ArithmeticException.
	 */
	private byte[] cleanKeyBytes(byte[] proposed) {
		if (proposed.length != 24) {
			byte[] required = new byte[24];
			for (int i = 0; i < required.length; i++)
				required[i] = proposed[i % proposed.length];
			proposed = required;
		}
		return proposed;
	}

	/**
	 * Called once per operation with Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; ECB needs no IV,
	 * so only the key is passed.
	 */
	private Cipher initCipher(int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, secretKey);
		return cipher;
	}

	public String encrypt(String src) throws Exception {
		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
		byte[] encrypt_datas = Strings.toUTF8ByteArray(src);
		byte[] result_datas = cipher.doFinal(encrypt_datas);
		return Base64.toBase64String(result_datas);
	}

	/**
	 * Exceptions from Base64 decoding or from a failed padding check in doFinal propagate to the
	 * caller.
	 */
	public String decrypt(String src) throws Exception {
		Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
		byte[] decrypt_datas = Base64.decode(src);
		byte[] result_datas = cipher.doFinal(decrypt_datas);
		return Strings.fromUTF8ByteArray(result_datas);
	}
}
