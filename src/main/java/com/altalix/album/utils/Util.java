package com.altalix.album.utils;

import java.io.File;

public class Util {

    /**
     * Name of the folder holding the file, as the gallery names its albums.
     */
    public static String getDir(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, which gives "".
        return parent != null ? parent.getName() : "";
    }
}
