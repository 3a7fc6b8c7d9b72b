package com.draberia.exhihall.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 浏览PDF: hands the document's url to the app that views it.
 */
public class PDFScanningUtil {
	private Activity mActivity;

	public PDFScanningUtil(Activity activity) {
		mActivity = activity;
	}

	public void startScanning(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Throws ActivityNotFoundException when no installed app handles the url.
		mActivity.startActivity(intent);
	}
}
