package com.altalix.secure;

import com.altalix.secure.util.Strings;
import com.altalix.secure.util.encoders.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as hex text, as the payment-password protocol sends them.
 */
public class DigestUtils {

	/**
	 * SHA-1 of the UTF-8 bytes of data, as 40 lower-case hex characters.
	 */
	public static String shaHex(String data) {
		try {
			// A new MessageDigest is made per call, since instances are not thread-safe. A null
			// data throws NullPointerException.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return Hex.toHexString(digest.digest(Strings.toUTF8ByteArray(data)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
