/*
 * Reads text assets bundled with the app, either line by line as GBK text or as raw bytes decoded
 * with the platform default charset. Both methods catch I/O errors, print the stack trace and
 * return whatever was gathered.
 */
package com.altalix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取assets资源文件
 * 
 */
public class AssetsUtils {

	/**
	 * Returns the asset decoded as GBK, with "\n" after every line including the last; a missing
	 * asset gives an empty string instead of an exception.
	 */
	public static String getTextFromAssets(Context context, String jsonName) {
		StringBuffer sb = new StringBuffer("");
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(jsonName);
			// 一行行的读取
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "gbk"));
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();

	}

	/**
	 * Copies the asset into memory in 1 KB chunks, then decodes it with the default charset;
	 * returns null if opening or reading fails.
	 */
	public static String loadString(Context context, String assertName) {
		String s = null;
		try {
			InputStream is = context.getAssets().open(assertName);
			DataInputStream dis = new DataInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = dis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			s = bos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
