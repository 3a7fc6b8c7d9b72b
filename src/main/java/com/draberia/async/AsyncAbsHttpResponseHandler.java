package com.draberia.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the events of one request. The worker thread parses a successful entity in
 * handleSuccessMessage and hands the result on with sendSuccessOKMessage; start, finish, failure
 * and the parsed result then reach the callbacks on the Looper thread that created the handler,
 * or directly on the worker thread when that thread had no Looper.
 */
public abstract class AsyncAbsHttpResponseHandler {
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;
	protected static final int SUCCESS_OK_MESSAGE = 4;

	private Handler handler;
	/**
	 * Volatile because it is written and read on different threads: the caller, the worker and the
	 * Looper thread.
	 */
	private volatile boolean canced;

	public AsyncAbsHttpResponseHandler() {
		// Bound to the creating thread's Looper. Without one, handler stays null and each message
		// is handled at once on the sending thread.
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Checked again on delivery, so messages queued before the cancel are dropped
					// too.
					if (!canced)
						AsyncAbsHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	/**
	 * error may be null; content is the text to show, or the body of an HTTP error reply.
	 */
	public void onFailure(Throwable error, String content) {
		onFailure(content);
	}

	public void onFailure(String content) {
	}

	/**
	 * A cancelled handler delivers no more callbacks, including those already queued.
	 */
	void setCanced(boolean canced) {
		this.canced = canced;
	}

	void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendFailureMessage(Throwable e, String content) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, content }));
	}

	/**
	 * Runs on the worker thread, so the entity is read there.
	 */
	void sendSuccessMessage(HttpEntity entity) {
		handleSuccessMessage(entity);
	}

	protected void sendSuccessOKMessage(Object response) {
		sendMessage(obtainMessage(SUCCESS_OK_MESSAGE, response));
	}

	/**
	 * A status of 300 or more is a failure carrying the body text.
	 */
	void sendResponseMessage(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();
		// A 3xx the client did not follow counts as a failure as well. For example, 404 reaches
		// onFailure with an HttpResponseException and the body text.
		if (status.getStatusCode() >= 300) {
			String responseBody = null;
			// responseBody stays null when the reply has no entity.
			if (response.getEntity() != null)
				responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(response.getEntity());
		}
	}

	/**
	 * Reads and parses the entity, then calls sendSuccessOKMessage with the result, or
	 * sendFailureMessage.
	 */
	protected abstract void handleSuccessMessage(HttpEntity entity);

	/**
	 * SUCCESS_OK_MESSAGE has no case here, so the parsed result reaches a callback only through an
	 * override of this method.
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case FAILURE_MESSAGE:
			// The payload is {error, content}, as packed by sendFailureMessage.
			Object[] response = (Object[]) msg.obj;
			onFailure((Throwable) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	protected void sendMessage(Message msg) {
		// Once cancelled, nothing more is sent, whether queued or handled directly.
		if (canced)
			return;
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		Message msg;
		// A Handler takes messages from the shared pool; without one, Message.obtain does the
		// same.
		if (handler != null) {
			msg = handler.obtainMessage(what, obj);
		} else {
			msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
		}
		return msg;
	}
}
