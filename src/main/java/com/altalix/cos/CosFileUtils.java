/*
 * Uploads a local image to a cloud storage bucket through the Tencent upload SDK, first shrinking
 * it into a temporary JPEG. uploadFile picks the shrink step from the remote path, builds a
 * FileUploadTask, then calls createDirs. createDirs runs a chain of DirCreateTask commands, one
 * parent directory level at a time, and only on completion hands the task to the shared
 * UploadManager. Every command carries the same app id, bucket and signature from static fields,
 * and results reach the caller only through IUploadListener callbacks.
 */
package com.altalix.cos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.zzb.ZZBConfig;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.DirCreateTask;
import com.tencent.upload.task.impl.FileUploadTask;
import com.tencent.upload.task.impl.ObjectStatTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CosFileUtils {

	public static final String tag = CosFileUtils.class.getSimpleName();

	public static final String APPID = "YOUR_COS_APPID";

	/**
	 * Read when the class loads and again in initSDK, so each new instance picks up the current
	 * configured signature; being static, that value is also what older instances send.
	 */
	public static String FILE_SIGN = ZZBConfig.getInstance().get("cos_sign");

	/**
	 * Read only once, when the class loads.
	 */
	public static final String BUCKET = ZZBConfig.getInstance().get("img_bucket");

	UploadManager mFileUploadMgr = null;

	Context mContext;

	/**
	 * Callbacks for uploadFile: onSuccess gets the remote URL, onProgress a whole percentage,
	 * onFail an error code with its message.
	 */
	public interface IUploadListener {
		void onStart();

		void onSuccess(String result);

		void onFail(int result, String error);

		void onProgress(long progress);
	}

	/**
	 * Ends a createDirs chain: onFinished once every level exists or was accepted, onFail with the
	 * first error that stops it.
	 */
	interface OnCreateDirListener {
		void onStart();

		void onFinished();

		void onFail(int result, String error);
	}

	public CosFileUtils(Context context) {
		this.mContext = context;
		initSDK();
	}

	/**
	 * 初始化SDK
	 */
	private void initSDK() {
		FILE_SIGN = ZZBConfig.getInstance().get("cos_sign");
		mFileUploadMgr = new UploadManager(mContext, APPID, Const.FileType.File, "qcloudfile");
	}

	/**
	 * Keeps the names between the leading slash and the file name: "/a/b/c.jpg" splits into ["",
	 * "a", "b", "c.jpg"] and yields ["a", "b"]. Without a leading slash the first directory name
	 * is dropped too.
	 */
	public void createDirs(String destPath, OnCreateDirListener onCreateDirListener) {
		String[] paths = destPath.split("/");

		List<String> pathList = new ArrayList<String>();
		for (int i = 1; i < paths.length - 1; i++) {
			pathList.add(paths[i]);
		}
		// E.g. "/c.jpg" gives an empty list, so onFinished fires at once with no command sent.
		if (pathList.isEmpty()) {// 目标在根目录，无需创建目录
			if (onCreateDirListener != null)
				onCreateDirListener.onFinished();
			return;
		}
		createListDir(pathList, onCreateDirListener);
	}

	/**
	 * Not read by the chain of directory calls: each chain passes its own depth to createListDir,
	 * so chains running at once on one instance, or after a hard failure, do not affect each other.
	 */
	int index = 0;

	private void createListDir(List<String> pathList, OnCreateDirListener onCreateDirListener) {
		createListDir(pathList, onCreateDirListener, 0);
	}

	/**
	 * Sends the path made of the first index+1 names, then recurses from the SDK callback with
	 * index+1; for ["a", "b"] it sends "/a", waits, then sends "/a/b". Levels are thus created
	 * strictly top-down, and pathList must be non-empty.
	 */
	private void createListDir(final List<String> pathList, final OnCreateDirListener onCreateDirListener, final int index) {
		StringBuilder paths = new StringBuilder("/");
		for (int i = 0; i <= index; i++) {
			paths.append(pathList.get(i));
			if (i < index)
				paths.append("/");
		}
		Log.w(tag, "@@##paths:" + paths.toString());
		createDir(paths.toString(), new DirCreateTask.IListener() {
			@Override
			public void onSuccess(DirCreateTask.CmdTaskRsp cmdTaskRsp) {
				if (index + 1 < pathList.size()) {
					createListDir(pathList, onCreateDirListener, index + 1);
				} else {
					if (onCreateDirListener != null)
						onCreateDirListener.onFinished();
				}

			}

			@Override
			public void onFailure(int ret, String msg) {
				Log.w(tag, "@@##createList Dir:" + ret + " " + msg);
				// Error -178 is handled exactly like success; any other code stops the chain.
				if (ret == -178) {
					if (index + 1 < pathList.size()) {
						createListDir(pathList, onCreateDirListener, index + 1);
					} else {
						if (onCreateDirListener != null)
							onCreateDirListener.onFinished();
					}
				} else {
					if (onCreateDirListener != null) {
						onCreateDirListener.onFail(ret, msg);
					}
				}

			}
		});

	}

	/**
	 * 创建目录
	 */
	private void createDir(String path, DirCreateTask.IListener iListener) {
		DirCreateTask dirCreateTask = new DirCreateTask(Const.FileType.File, BUCKET, path, "",// 默认使用
																															// bizAttr
				iListener);

		// Credentials are set on the task before sendCommand; the listener runs when the SDK
		// finishes the command.
		dirCreateTask.setAppid(APPID);
		dirCreateTask.setBucket(BUCKET);
		dirCreateTask.setAuth(FILE_SIGN);
		mFileUploadMgr.sendCommand(dirCreateTask);
	}

	/**
	 * 图片上传
	 * 
	 * @param filePath
	 *          源路径
	 * @param destFilePath
	 *          目的云路径
	 * @param iUploadTaskListener
	 */
	public void uploadFile(final String filePath, final String destFilePath, final IUploadListener iUploadTaskListener) {
		// An empty source shows a toast and returns without any listener callback.
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(mContext, "请选择文件", Toast.LENGTH_SHORT).show();
			return;
		}
		final File tmpFile;
		// A remote path containing "_orig" gets the 1024-wide copy from dealFile; any other path
		// gets a 200-wide thumbnail. If either returns null, the original file is uploaded.
		if (!destFilePath.contains("_orig")) {// 缩略图
			tmpFile = dealThumbFile(filePath);
		} else {
			tmpFile = dealFile(filePath);
		}
		String uploadPath = tmpFile != null ? tmpFile.getAbsolutePath() : filePath;
		final FileUploadTask fileUploadTask = new FileUploadTask(BUCKET, uploadPath, destFilePath, "", new IUploadTaskListener() {

			@Override
			public void onUploadSucceed(final FileInfo result) {
				Log.i("Demo", "@@##upload succeed: " + result.url);
				if (tmpFile != null) {
					tmpFile.deleteOnExit();
				}
				if (null != iUploadTaskListener)
					iUploadTaskListener.onSuccess(result.url);

			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
				Log.i("Demo", "@@## onUploadStateChange: " + state.getDesc());
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				// E.g. 512 of 2048 bytes: 51200 / 2048.0 = 25; the cast truncates to a whole
				// percent.
				long progress = (long) (sendSize * 100 / (totalSize * 1.0f));
				String msg = "上传进度: " + progress + "%";
				Log.i("Demo", msg);
				if (iUploadTaskListener != null)
					iUploadTaskListener.onProgress(progress);
			}

			@Override
			public void onUploadFailed(final int errorCode, final String msg) {
				Log.i("Demo", "@@##上传结果:失败! ret:" + errorCode + " msg:" + msg);
				if (errorCode == -166) {

					Toast.makeText(mContext, "文件目录创建失败，请重试", Toast.LENGTH_SHORT).show();
					if (iUploadTaskListener != null)
						iUploadTaskListener.onFail(errorCode, msg);
				} else {

					// For -4018 or -177 the remote object is looked up, and onFail receives its
					// access URL as the message instead of the SDK text.
					if (errorCode == -4018 || errorCode == -177) {

						getFileInfo(destFilePath, new ObjectStatTask.IListener() {

							@Override
							public void onSuccess(ObjectStatTask.CmdTaskRsp cmdTaskRsp) {
								Dentry dentry = cmdTaskRsp.inode;
								Log.w(tag, "@@##getFileInfo:" + dentry.accessUrl);
								if (iUploadTaskListener != null)
									iUploadTaskListener.onFail(errorCode, dentry.accessUrl);
							}

							@Override
							public void onFailure(int ret, String msg) {
							}
						});

					} else {// 直接反回失败

						if (iUploadTaskListener != null)
							iUploadTaskListener.onFail(errorCode, msg);
					}
					if (tmpFile != null) {
						tmpFile.deleteOnExit();
					}
				}

			}
		});
		fileUploadTask.setAppid(APPID);
		fileUploadTask.setBucket(BUCKET);
		fileUploadTask.setAuth(FILE_SIGN);
		// The upload is submitted only after all parent levels succeed; a directory error goes
		// straight to the caller with that command's code.
		createDirs(destFilePath, new OnCreateDirListener() {
			@Override
			public void onStart() {
				Log.w(tag, "@@##createListDir:" + destFilePath);
			}

			@Override
			public void onFinished() {
				mFileUploadMgr.upload(fileUploadTask);

			}

			@Override
			public void onFail(int result, String error) {
				if (iUploadTaskListener != null)
					iUploadTaskListener.onFail(result, error);
			}
		});
	}

	/**
	 * 获取文件信息
	 */
	private void getFileInfo(String file, ObjectStatTask.IListener listener) {

		ObjectStatTask filetask = new ObjectStatTask(Const.FileType.File, BUCKET, file, 1,
		        listener);
		filetask.setAuth(FILE_SIGN);
		mFileUploadMgr.sendCommand(filetask);
	}

	/**
	 * Makes a 1024-pixel-wide JPEG copy at quality 91 in the store directory unless the
	 * "3g_wifi_compass" preference is set to something other than "1"; a missing preference counts
	 * as "1". Returns null when compression is off or reading, decoding or writing fails.
	 */
	private File dealFile(String path) {
		File imgfile = new File(path);
		ZZBConfig config = ZZBConfig.getInstance();
		String canCompass = config.getStringFromPrefercence("3g_wifi_compass");
		if (canCompass == null) {
			canCompass = "1";
		}
		if ("1".equals(canCompass)) {
			byte[] picData = getByte(imgfile);
			if (picData != null) {
				Log.d(tag, "@@##3g下上传压缩图片 1024*768");
				Bitmap bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length);

				if (bitmap == null) {
					return null;
				}

				int mwidth = bitmap.getWidth();
				// Height keeps the aspect ratio in integer math: 2048x1536 becomes 1024x768;
				// narrower images are enlarged to 1024.
				bitmap = Bitmap.createScaledBitmap(bitmap, 1024, bitmap.getHeight() * 1024 / mwidth, true);
				FileOutputStream fos = null;

				try {

					File dirDest = new File(ImgIOHelper.ZZB_STORE_DIR);
					if (!dirDest.isDirectory()) {
						dirDest.mkdirs();
					}

					Date now = new Date();
					// Named "temp_" plus the current time formatted by ImgIOHelper.DATE_FORMAT; an
					// existing file of that name is overwritten.
					String name = ImgIOHelper.DATE_FORMAT.format(now);
					File filepa = new File(dirDest, "temp_" + name);

					fos = new FileOutputStream(filepa);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 91, fos);
					fos.close();
					filepa = new File(dirDest, "temp_" + name);
					return filepa;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}
	/**
	 * Same steps as dealFile, but ignores the preference and writes a 200-wide JPEG at quality 50,
	 * e.g. 800x600 becomes 200x150.
	 */
	private File dealThumbFile(String path) {
		File imgfile = new File(path);
		ZZBConfig.getInstance();
		byte[] picData = getByte(imgfile);
		if (picData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length);

			if (bitmap == null) {
				return null;
			}

			int mwidth = bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / mwidth, true);
			FileOutputStream fos = null;

			try {

				File dirDest = new File(ImgIOHelper.ZZB_STORE_DIR);
				if (!dirDest.isDirectory()) {
					dirDest.mkdirs();
				}

				Date now = new Date();
				String name = ImgIOHelper.DATE_FORMAT.format(now);
				File filepa = new File(dirDest, "temp_" + name);

				fos = new FileOutputStream(filepa);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.close();
				return filepa;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	/**
	 * Reads the whole file into an array sized from File.length(), looping because one read may
	 * return fewer bytes than asked. Returns null for a null, missing or unreadable file, or when
	 * the stream ends before that many bytes arrive.
	 */
	public byte[] getByte(File f) {
		byte[] b = null;
		if (f != null) {
			try {
				InputStream is = new FileInputStream(f);
				int length = (int) f.length();
				if (length > Integer.MAX_VALUE) // 当文件的长度超过了int的最大值
				{
					System.err.println("this file is max ");
					is.close();
					return null;
				}
				b = new byte[length];
				int l = 0;
				for (; l < b.length;) {
					int sum = is.read(b, l, b.length - l);
					if (sum < 0) {
						break;
					}
					l += sum;
				}
				if (l < b.length) {
					System.err.println("file length is error");
					is.close();
					return null;
				}
				is.close();
				return b;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			b = null;
		}
		return b;
	}
}
