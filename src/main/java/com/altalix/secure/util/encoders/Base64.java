package com.altalix.secure.util.encoders;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks), handed on to Android's codec.
 */
public class Base64
{
    public static String toBase64String(byte[] data)
    {
        // NO_WRAP keeps the output on one line; the default flags insert line breaks.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data)
    {
        // This accepts text with or without line breaks. Malformed input throws
        // IllegalArgumentException.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
