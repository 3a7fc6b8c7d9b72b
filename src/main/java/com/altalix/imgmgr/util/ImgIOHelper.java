package com.altalix.imgmgr.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照片存储目录及相册选图的路径解析
 */
public class ImgIOHelper {

    /**
     * Fixed when the class loads, from the external storage directory at that moment.
     */
    public static final String ZZB_STORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/zzb/images/";

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss.'jpg'");

    /**
     * A new file in ZZB_STORE_DIR named after the current time. A name already taken on disk gets
     * a "_n" suffix, so a photo written earlier in the same second is kept.
     */
    public static File getStoragePath() {
        File dir = new File(ZZB_STORE_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String name = DATE_FORMAT.format(new Date());
        File file = new File(dir, name);
        // A taken name is tried with "_1", then "_2" and so on. The name holds ".jpg" only once,
        // at its end.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name.replace(".jpg", "_" + i + ".jpg"));
        }
        // This only picks a name; the file is not created here.
        return file;
    }

    /**
     * File path of a picked image: a file uri's own path, or the MediaStore DATA column of a
     * content uri. Null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme is compared without case. Any other scheme, including none, is queried as a
        // content uri.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    /**
     * As getPath, and also resolves the document uris that the system picker returns from
     * Android 4.4 on.
     */
    public static String getPath2(Context context, Uri uri) {
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id has the form "type:id", e.g. "primary:DCIM/a.jpg" or "image:42".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is resolved; a document on another volume gives null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // split[1] is the row id, looked up in the external images table.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
            }
            // Documents from any other provider give null.
            return null;
        }
        return getPath(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    selection, selectionArgs, null);
            // Only the first row is read; an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                // A missing DATA column throws, and that is caught, giving null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
