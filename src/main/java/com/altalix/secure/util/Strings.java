package com.altalix.secure.util;

import java.nio.charset.Charset;

/**
 * UTF-8 conversions between strings and bytes for the DES helpers.
 */
public final class Strings
{
    /**
     * UTF-8 is always supported, so forName cannot fail here.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] toUTF8ByteArray(String string)
    {
        return string.getBytes(UTF8);
    }

    /**
     * Invalid UTF-8 sequences become U+FFFD instead of throwing.
     */
    public static String fromUTF8ByteArray(byte[] bytes)
    {
        return new String(bytes, UTF8);
    }
}
