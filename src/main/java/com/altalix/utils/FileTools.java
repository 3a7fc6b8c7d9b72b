/*
 * Writes text to external storage. saveFileToSD overwrites one file under the storage root.
 * saveToMonthFile appends timestamped lines to a per-month log file through appendContentToFile.
 * Nothing is written when external storage is not mounted, and errors are only printed.
 */
package com.altalix.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileTools {

	/**
	 * Replaces any existing file; the content is encoded with the platform default charset.
	 */
	public static void saveFileToSD(String content, String filePath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream os = null;

			File sdCardDir = Environment.getExternalStorageDirectory();
			File saveFile = new File(sdCardDir, filePath);
			try {

				os = new FileOutputStream(saveFile);
				os.write(content.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Logs into a fixed directory under external storage, in a file named yyyyMM_log.txt, after
	 * marking older files in that directory for removal.
	 */
	public static void saveToMonthFile(String content) {
		Calendar cal = Calendar.getInstance();// 使用日历类
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");// 设置日期格式
		String mm = sdf.format(cal.getTime());
		Date d = null;
		try {
			// Formatting and then parsing cuts the current time down to the first day of this
			// month, which is the reference point for the age check below.
			d = sdf.parse(mm);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		String fileName = "/baoxian/mobile99bill/";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();

			String fullPath = sdCardDir.getAbsolutePath() + fileName;

			File file = new File(fullPath);
			if (!file.exists()) {
				file.mkdirs();
			} else {
				File[] fs = file.listFiles();
				for (int i = 0; i < fs.length; i++) {
					File logFile = fs[i];
					long lastTime = logFile.lastModified();
					Date date = new Date(lastTime);
					String fileMonth = sdf.format(date);
					try {
						Date fd = sdf.parse(fileMonth);
						// Both dates are month starts, so dis is 0 for files changed this month
						// and about 28 or more for earlier months, e.g. 30 after a 30-day month,
						// which exceeds 3. deleteOnExit removes the file only when the VM exits
						// normally.
						long dis = (d.getTime() - fd.getTime())
								/ (1000 * 60 * 60 * 24);
						Log.w("FileTools", "@@##the dis :" + dis);
						if (dis > 3) {
							logFile.deleteOnExit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			Date currentDate = new Date();
			String monthOfFile = sdf.format(currentDate);
			Log.w("FileTools", "@@##month:" + monthOfFile);
			fullPath += monthOfFile + "_log.txt";
			FileTools.appendContentToFile(content, fullPath);
		}
	}

	/**
	 * Appends one line, prefixed with DateTools.getCurrentTime() and ending in CRLF, by seeking to
	 * the current end; the file is created if absent. writeBytes keeps only the low eight bits of
	 * each char.
	 */
	public static void appendContentToFile(String content, String filePath) {
		RandomAccessFile randomFile = null;
		content = DateTools.getCurrentTime() + " " + content + "\r\n";
		try {
			randomFile = new RandomAccessFile(filePath, "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.writeBytes(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
