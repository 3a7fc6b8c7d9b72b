/*
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric lacks:
 * the gallery's images are the JPEG files under the external storage directory, each in the
 * album (bucket) of its folder. It answers image queries (_id, _data, bucket_display_name; a
 * selection "_id=?"; an item's uri answers that item only), has no thumbnails, scans a file
 * (MediaStore.scanFile) into a content uri and opens an image's file by that uri. install()
 * registers it, as a phone has it.
 */
package standin.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInMediaStore extends ContentProvider {
    /** Image paths; an image's id is its index + 1. */
    private final List<String> images = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized long id(String path) {
        if (!images.contains(path)) {
            images.add(path);
        }
        return images.indexOf(path) + 1;
    }

    private void scan(File dir, List<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, found);
            } else if (file.getName().toLowerCase().endsWith(".jpg") && file.length() > 0) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().contains("/thumbnails")) {
            return cursor;
        }
        List<String> found = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), found);
        Collections.sort(found);
        String item = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        for (String path : found) {
            long id = id(path);
            // Only the selection's first argument is used, as an _id, and sortOrder is ignored:
            // rows always come in path order.
            if (selectionArgs != null && !String.valueOf(id).equals(selectionArgs[0])
                    || item != null && !String.valueOf(id).equals(item)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (MediaStore.MediaColumns._ID.equals(projection[i])) {
                    row[i] = id;
                } else if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                    row[i] = path;
                } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i])) {
                    row[i] = new File(path).getParentFile().getName();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(arg)));
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(images.get(index)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * insert adds nothing and returns null, and delete and update change nothing, unlike Android's
     * media store.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
