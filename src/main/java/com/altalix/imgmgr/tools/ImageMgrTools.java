/*
 * Finds the local album bound to a multi-quote. It opens the album database for this one query and
 * closes it in finally, even when the query throws.
 */
package com.altalix.imgmgr.tools;

import android.content.Context;

import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.BindVOModel;

public class ImageMgrTools {

    /**
     * The local album bound to a multi-quote (binding type "multiInfo"), or null when none is.
     */
    public static AlbumVOModel getAlbumVOModelByMultiId(Context context, String multiId) {
        AlbumVOModel albumVOModel = null;
        AlbumDBAdapter db = null;
        try {
            // A failure in opening or querying is printed and returns null, the same result as no
            // bound album, so callers cannot tell the two apart.
            db = AlbumDBAdapter.getDBAdapterInstance(context);
            albumVOModel = db.queryBindByBiz(multiId, BindVOModel.BIZ_TYPE_MULTIINFO);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return albumVOModel;
    }
}
