package com.altalix.album.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 系统图库查询
 */
public class MediaDAO {

    /**
     * Thumbnails of the gallery's images, with their image id and file path; null when the gallery
     * cannot be queried.
     */
    public static Cursor getCameraThumbnails(Context context) {
        // Only the image id and the file path are read. The caller owns the cursor and must close
        // it.
        String[] projection = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA };
        return context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
    }
}
