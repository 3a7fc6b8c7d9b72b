/*
 * Runs one HTTP request on the thread that executes it and reports through the response handler: a
 * start message, then the response, then a finish message, or on an exception a finish message
 * followed by a failure message. With a local response listener set, the listener's string for the
 * URL and POST body is delivered instead of a network call. Otherwise the client executes the
 * request and its retry handler decides after each failure whether to try again.
 */
package com.draberia.async;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncAbsHttpResponseHandler responseHandler;
	/**
	 * Failed attempts so far; incremented before each retry-handler call, so the first failure
	 * counts as attempt 1.
	 */
	private int executionCount;
	private LocalResponseListner localResponseListner;


	public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
			HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	/**
	 * Must be set before run starts to select the local path.
	 */
	public void setLocalResponseListner(LocalResponseListner response) {
		this.localResponseListner = response;
	}

	protected boolean isLocalTest() {
		return localResponseListner != null;
	}

	/**
	 * A POST supplies its URI and its whole body, read in 2048-byte chunks into a string; a GET
	 * supplies only its URI with a null body; other methods pass null for both. Any exception,
	 * including one from the listener, is printed and swallowed, so no success is sent but run
	 * still sends finish.
	 */
	protected void localTestResponse() {
		String cot = null;
		String url = null;
		try {
			if (request instanceof HttpPost ) {
				HttpPost	 httppost =	(HttpPost	 ) request;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = httppost.getEntity().getContent();
				byte[] b = new byte[2048];
				int len = 0;
				while(len != -1){
					len = is.read(b);
					if(len != -1) bos.write(b,0,len);
				}
				cot = bos.toString();
				url = httppost.getURI().toString();  
			}else if(	request instanceof HttpGet ){
				url = request.getURI().toString();  
			} 
			String resString = localResponseListner.getResponse(url, cot);
			StringEntity entity = new StringEntity(resString, "UTF-8");
			// Holds the worker thread 1.5 seconds before delivering.
			Thread.sleep(1500);	
			if (responseHandler != null)
			responseHandler.sendSuccessMessage(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public void run() {	 
		try {
			long start = System.currentTimeMillis();
			if(AsyncHttpClient.IS_DEBUG)
			Log.d("NET","startRequest "+Thread.currentThread().getId()+"   "+System.currentTimeMillis());
			if (responseHandler != null)
			responseHandler.sendStartMessage();
			if(isLocalTest())
				localTestResponse();
			else
				makeRequestWithRetries(responseHandler);
			if(AsyncHttpClient.IS_DEBUG){
				long end = System.currentTimeMillis();
				Log.d("NET","endRequest  "+Thread.currentThread().getId()+"   duration:"+(end-start));
			}
			if (responseHandler != null){
				responseHandler.sendFinishMessage();
			}

		} catch (Exception e) {
			// The cause passed on is e.getCause(), which for the ConnectException thrown after
			// retries run out is the last IOException.
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
				String error = "无法连接到网络，请检查网络设置后重试";
				// The first matching type wins; an unmatched exception keeps the generic network
				// message.
				if (e instanceof ConnectTimeoutException) {
					error = "连接超时了，请再试一试";
				} else if (e instanceof SocketTimeoutException
						|| e.getCause() instanceof SocketTimeoutException) {
					error = "连接超时了，请再试一试";
				} else if (e instanceof ClientProtocolException) {
					error = "服务器地址错误，请检查后重试！";
				} else if (e instanceof IllegalStateException) {
					if (e.getMessage()
							.indexOf("Target host must not be null") != -1)
						error = "请求的目标地址为空，请检查设置！";
					else
						error = "连接服务器参数错误，请检查设置!";
				} else if (e instanceof ConnectException) {
					error = "无法连接到网络，请检查网络设置后重试";
				}
				Log.d("NET"," cause  "+ e.getClass().toString());
				responseHandler.sendFailureMessage(e.getCause(), error);
			}
		}
	}

	public void  cancle(){
		responseHandler.setCanced(true);
	}

	/**
	 * A response arriving after an interrupt is dropped with no message.
	 */
	private void makeRequest() throws IOException, NetworkErrorException {
		if (!Thread.currentThread().isInterrupted()) {
			HttpResponse response = client.execute(request, context);
			if (!Thread.currentThread().isInterrupted()) {
				if (responseHandler != null) {
					responseHandler.sendResponseMessage(response);
				}
			}
		}
	}

	private void makeRequestWithRetries(
			AsyncAbsHttpResponseHandler absHttpResponseHandler)
					throws ConnectException, NetworkErrorException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		while (retry) {
			try {
				makeRequest();
				return;
			} catch (IOException e) {
				cause = e;
				retry = retryHandler
						.retryRequest(cause, ++executionCount, context);
			} catch (NullPointerException e) {
				cause = new IOException(
						"NPE in HttpClient" + e.getMessage());
				retry = retryHandler
						.retryRequest(cause, ++executionCount, context);
			}
		}
		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}

}
