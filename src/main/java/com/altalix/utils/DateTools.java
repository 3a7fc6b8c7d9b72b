package com.altalix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss"; albums are listed newest first by sorting this text.
     */
    public static String getCurrentTime() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        // Fixed-width, zero-padded fields make text order match time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
