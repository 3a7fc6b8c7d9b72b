package com.altalix.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WechatUtil {

	/**
	 * The bitmap as PNG bytes, for a share's thumbnail; recycled afterwards when needRecycle.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled only after compress, since a recycled bitmap can no longer be
		// drawn from.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
