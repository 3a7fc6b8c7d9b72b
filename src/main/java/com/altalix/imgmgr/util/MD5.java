package com.altalix.imgmgr.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * MD5 of the file at path, as upper-case hex, the form the album server's MD5VALUE is compared
     * in. Null when the file cannot be read.
     */
    public static String md5sum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            // A 16-byte digest gives 32 characters.
            char[] hex = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Each byte becomes two hex digits, high nibble first. The & 0x0f drops the sign
                // bits that >> copies, so byte -1 gives "FF".
                hex[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(hex);
        } catch (Exception e) {
            // A missing or unreadable file gives null instead of throwing.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
