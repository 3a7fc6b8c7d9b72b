/*
 * Converts lengths between dp, pixels and percent of screen width, and caches screen metrics in
 * static fields. getInstance must run with a live Activity before width, height, size, topHigh or
 * bottomHigh are read; until then they hold zero. len2px parses length strings by suffix and hands
 * them to dip2px or per2Wpx.
 */
package com.altalix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

/**
 * 根据手机的分辨率从 dp（像素） 的单位 转成为 px(像素)
 */
public class DensityUtil {
	public static int width;
	public static int height;
	public static float density;
	public static int densityDpi;
	public static double size;
	public static int topHigh;
	public static int bottomHigh;

	/**
	 * Fills the static fields from the default display; size divides the pixel diagonal by 160
	 * times density, e.g. 1080x1920 at density 3 gives about 2202.9 / 480 ≈ 4.59. topHigh is the
	 * visible frame's top inset and bottomHigh the height left below its bottom edge.
	 */
	public static void getInstance(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		double x = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		size = x / (160 * density);
		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		topHigh = frame.top;
		bottomHigh = height - frame.bottom;

	}

	/**
	 * 根据手机的分辨率从 dp（像素） 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, so 7dp at density 1.5 gives 10.5 + 0.5
		// = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px（像素） 的单位 转成为 dp
	 */
	public static int px2dip(Context ctx, float pxValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据当前宽度的1/100计算实际像素(px)
	 */
	public static int per2Wpx(Context ctx, float per) {
		// Positive values are read as percentages, so 50 on a 1080-pixel-wide screen gives 0.5 ×
		// 1080 = 540; other values are used as given.
		if (per > 0) {
			per = per / 100f;
		}

		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return (int) (per * dm.widthPixels);
	}

	/**
	 * 根据字符串的长度计算最终的像素值
	 * 
	 * <br>
	 * 长度单位:<br>
	 * 1、带dp字符串，根据px - float, dp - float, per - float
	 * 
	 * @param len 长度字符串
	 * @return 像素值，无法解析时返回WRAP_CONTENT
	 */
	public static int len2px(Context ctx, String len) {
		// "10dp" goes through dip2px, "50%" through per2Wpx, and "12px" or a bare number is
		// truncated to int; null or an unparsable string such as "abc" falls back to WRAP_CONTENT.
		try {
			if (len != null) {

				float ret = 0;
				if (len.endsWith("dp")) {
					ret = Float.parseFloat(len.substring(0, len.length() - 2));
					ret = dip2px(ctx, ret);
				} else if (len.endsWith("px")) {
					ret = Float.parseFloat(len.substring(0, len.length() - 2));
				} else if (len.endsWith("%")) {
					ret = Float.parseFloat(len.substring(0, len.length() - 1));
					ret = per2Wpx(ctx, ret);
				} else {
					ret = Float.parseFloat(len);
				}

				return (int) ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return LayoutParams.WRAP_CONTENT;

	}

}
