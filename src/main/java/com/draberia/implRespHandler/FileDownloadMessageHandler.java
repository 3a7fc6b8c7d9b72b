/*
 * Streams an HTTP reply body into dstFile and reports the outcome as handler messages.
 * handleSuccessMessage copies the entity in 4096-byte chunks, posting a progress message after
 * every chunk, then either the file's absolute path as success or the IOException as a failure.
 * handleMessage, on the receiving side, unpacks those messages into onProgress and onSuccess and
 * passes any other code to the base class.
 */
package com.draberia.implRespHandler;

import android.os.Message;
import android.util.Log;

import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Writes the reply to dstFile, reporting the bytes written so far through onProgress; onSuccess
 * gets the absolute path of the written file. A write error gives onFailure with null content.
 */
public class FileDownloadMessageHandler extends AsyncAbsHttpResponseHandler {
	protected static final int PROGRESS_MESSAGE = 5;
	private static final int BUFFER_SIZE = 4096;

	private String saveFileName;
	private File dstFile;

	public FileDownloadMessageHandler(String saveFileName, File dstFile) {
		this.saveFileName = saveFileName;
		this.dstFile = dstFile;
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK_MESSAGE) {
			onSuccess((String) msg.obj);
		} else if (msg.what == PROGRESS_MESSAGE) {
			// obj is {bytes written so far, entity length}; the length is negative when the reply
			// does not state it.
			long[] progress = (long[]) msg.obj;
			onProgress(progress[0], progress[1]);
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		Log.d("FileDownload", saveFileName + " -> " + dstFile.getAbsolutePath());
		InputStream instream = null;
		FileOutputStream buffer = null;
		try {
			instream = response.getContent();
			long contentLength = response.getContentLength();
			buffer = new FileOutputStream(dstFile);
			byte[] tmp = new byte[BUFFER_SIZE];
			long count = 0;
			int l;
			// The loop ends at end of stream or once the thread is interrupted; after an
			// interruption the file is still flushed, but no success message is sent.
			while ((l = instream.read(tmp)) != -1
					&& !Thread.currentThread().isInterrupted()) {
				count += l;
				buffer.write(tmp, 0, l);
				sendMessage(obtainMessage(PROGRESS_MESSAGE, new long[] { count, contentLength }));
			}
			buffer.flush();
			if (!Thread.currentThread().isInterrupted())
				sendSuccessOKMessage(dstFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, null);
		} finally {
			// Runs after success and failure alike; an error while closing is only printed.
			try {
				if (instream != null)
					instream.close();
				if (buffer != null)
					buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onSuccess(String savedPath) {
	}

	public void onProgress(long bytesWritten, long totalSize) {
	}
}
