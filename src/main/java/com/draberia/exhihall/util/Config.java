package com.draberia.exhihall.util;

import android.content.Context;
import android.content.res.Resources;

import com.draberia.exhihall.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Config {

	/**
	 * Clears what the web views have cached, so web pages are loaded fresh from the server.
	 */
	public void clearCache(Context context) {
		// A missing database or folder is simply skipped, since deleteDatabase and delete then
		// return false.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
		deleteFile(new File(context.getCacheDir(), "WebView"));
	}

	/**
	 * Children go first, because File.delete removes only an empty directory.
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 读取assets下的文本文件
	 */
	public String getFromAssets(Context context, String fileName, String encoding) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		in.close();
		// Decoded with the encoding given, e.g. "UTF-8". An unknown name throws
		// UnsupportedEncodingException, which is an IOException.
		return new String(buffer, encoding);
	}

	/**
	 * The non-car insurance host of the server family the login server belongs to; host_3's when
	 * the url is none of them.
	 */
	public String getBBServieHost(Context context, String url) {
		Resources res = context.getResources();
		// Matched by exact string equality, so a url that differs even by a trailing slash falls
		// through to host_3.
		if (res.getString(R.string.host_1).equals(url)) {
			return res.getString(R.string.host_1_bb);
		} else if (res.getString(R.string.host_2).equals(url)) {
			return res.getString(R.string.host_2_bb);
		}
		return res.getString(R.string.host_3_bb);
	}
}
