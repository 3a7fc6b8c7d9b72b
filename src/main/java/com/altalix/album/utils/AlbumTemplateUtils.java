package com.altalix.album.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.altalix.album.bean.AlbumTemplateModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AlbumTemplateUtils {

    /**
     * Looked up under assets/ by context.getAssets().
     */
    public static final String TEMPLATE_FILE = "album_template_model.txt";

    /**
     * A new model read from the template asset on each call, so callers may change its lists.
     * Null when the asset cannot be read or parsed.
     */
    public static AlbumTemplateModel getDefaultAlbumTemplteModel(Context context) {
        try {
            InputStream is = context.getAssets().open(TEMPLATE_FILE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            // The whole asset is read into memory, 1 KB per read, before parsing.
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            is.close();
            // Decoded as UTF-8, so the asset must be saved in that encoding for the Chinese names.
            return JSONObject.parseObject(bos.toString("UTF-8"), AlbumTemplateModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
