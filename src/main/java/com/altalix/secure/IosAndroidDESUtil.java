/*
 * Encrypts and decrypts strings with single DES in CBC mode, carrying ciphertext as URL-encoded
 * Base64 text. The constructor derives an 8-byte key once from the UTF-8 bytes of the key string.
 * encrypt runs UTF-8 bytes, then DES.encryptCBC, then Base64, then URL encoding, and decrypt
 * undoes these steps in reverse order. Both use the same static iv array.
 */
package com.altalix.secure;

import com.altalix.secure.crypt.DES;
import com.altalix.secure.util.Strings;
import com.altalix.secure.util.encoders.Base64;
import com.altalix.secure.util.encoders.Hex;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class IosAndroidDESUtil {
	//CBC模式向量  
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private byte[] key_byte;
	
	/**
	 * The length check counts chars, not bytes, so any key of 8 or more chars is accepted.
	 */
	public IosAndroidDESUtil(String key) throws Exception {
		if(key.length() < 8){
			throw new Exception("The private encrypt key's length must longer than 8!");
		}
		key_byte = initKey(key);
	}
	
	/**
	 * Copies at most the first 8 UTF-8 bytes; for example, "abcdefghij" keeps "abcdefgh". A
	 * shorter byte array would leave the trailing bytes zero.
	 */
	private byte[] initKey(String key){
		byte[] result = new byte[8];
		System.out.println(Hex.toHexString(result));
		byte[] key_utf8_byte = Strings.toUTF8ByteArray(key);
		int length;
		//低位向高位截8位
		if(result.length > key_utf8_byte.length){
			length = key_utf8_byte.length;
		}else{
			length = result.length;
		}
		for(int i=0;i<length;i++){
			result[i] = key_utf8_byte[i];
		}
		return result;
	}
	
	public String encrypt(String src) throws Exception {
		byte[] src_utf8_byte = Strings.toUTF8ByteArray(src);
		byte[] encrypt_byte = DES.encryptCBC(src_utf8_byte, key_byte, iv);
		return URLEncoder.encode(Base64.toBase64String(encrypt_byte),"UTF-8");
	}
	
	public String decrypt(String src) throws Exception {
		String decoder_src = URLDecoder.decode(src, "UTF-8");
		byte[] base64_decode_byte = Base64.decode(decoder_src);
		byte[] decrypt_byte = DES.decryptCBC(base64_decode_byte, key_byte, iv);
		String decrypt_data = Strings.fromUTF8ByteArray(decrypt_byte);
		return decrypt_data;
	}

}
