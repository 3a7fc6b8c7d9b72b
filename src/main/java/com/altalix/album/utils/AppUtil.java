package com.altalix.album.utils;

public class AppUtil {

    /**
     * The uploaded thumbnail of a cloud image: the same name without "_orig", as InsLabelImgPicker
     * uploads them ("x_orig.jpg" and "x.jpg").
     */
    public static String getThumbnailsUrl(String url) {
        // Every "_orig" is removed, not only the last, e.g. "a_orig.jpg" becomes "a.jpg".
        return url.replace("_orig", "");
    }

    /**
     * The last path segment of a url or path.
     */
    public static String getFileName(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/' gives
        // "".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
