/*
 * Wraps one Apache DefaultHttpClient that has a pooled connection manager, a shared context and
 * client-wide headers, and runs each request as an AsyncHttpRequest on a thread pool. Every get,
 * post and put overload ends in sendRequest, which builds the request, files its Future under the
 * tag in requestMap and submits it. cancelRequests later takes that tag's group out and cancels
 * it. The calling threads and the workers both use requestMap and clientHeaderMap, so each map is
 * touched only under its own lock.
 */
package com.draberia.async;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Sends HTTP requests on a thread pool and reports them to an AsyncAbsHttpResponseHandler. Each
 * request is kept under the tag it was sent with, so cancelRequests can stop all requests of one
 * screen or dialog.
 */
public class AsyncHttpClient {
	public static boolean IS_DEBUG = false;

	/**
	 * At most ten connections in total and per route, so an eleventh request running at the same
	 * time waits for a free connection; connecting may take 10 s, and a socket times out after 30
	 * s without data.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	private static final int DEFAULT_MAX_RETRIES = 3;

	private final DefaultHttpClient httpClient;
	/**
	 * One context is shared by requests on several worker threads at once, so it is wrapped in the
	 * synchronized context.
	 */
	private final HttpContext httpContext;
	private final ExecutorService threadPool;
	/**
	 * Maps each tag to its group of requests. The groups are WeakHashMaps, so they hold their
	 * request keys weakly. The null tag is an ordinary HashMap key and collects the requests of
	 * the overloads that take no tag.
	 */
	private final Map<String, Map<AsyncHttpRequest, Future<?>>> requestMap;
	private final Map<String, String> clientHeaderMap;
	private LocalResponseListner localResponseListner;

	public AsyncHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);

		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		cm.setMaxTotal(DEFAULT_MAX_CONNECTIONS);
		cm.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS);

		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		httpClient = new DefaultHttpClient(cm, httpParams);
		// Retries a failed request at most three times, and not once the request has been fully
		// sent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(DEFAULT_MAX_RETRIES, false));
		// Runs on the worker thread as each request executes, so a header added after a request
		// was queued but before it started still goes out with it.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				synchronized (clientHeaderMap) {
					for (String header : clientHeaderMap.keySet()) {
						request.addHeader(header, clientHeaderMap.get(header));
					}
				}
			}
		});

		// Threads are created as needed with no upper bound; the connection pool, not the thread
		// pool, limits how many requests are on the wire at once.
		threadPool = Executors.newCachedThreadPool();
		requestMap = new HashMap<String, Map<AsyncHttpRequest, Future<?>>>();
		clientHeaderMap = new HashMap<String, String>();
	}

	/**
	 * Sets a header sent with every later request of this client; a name set again replaces its
	 * value.
	 */
	public void addHeader(String header, String value) {
		synchronized (clientHeaderMap) {
			clientHeaderMap.put(header, value);
		}
	}

	public void setLocalResponseListner(LocalResponseListner localResponseListner) {
		this.localResponseListner = localResponseListner;
	}

	/**
	 * Cancels every request sent under this tag.
	 */
	public void cancelRequests(String tag, boolean mayInterruptIfRunning) {
		List<Map.Entry<AsyncHttpRequest, Future<?>>> requests;
		synchronized (requestMap) {
			// The group is removed and copied under the lock, so cancelling happens outside the
			// lock, and a later request with the same tag starts a new group.
			Map<AsyncHttpRequest, Future<?>> requestList = requestMap.remove(tag);
			if (requestList == null) {
				return;
			}
			requests = new ArrayList<Map.Entry<AsyncHttpRequest, Future<?>>>(requestList.entrySet());
		}
		for (Map.Entry<AsyncHttpRequest, Future<?>> entry : requests) {
			// a request that is not running yet never runs; a running one is silenced only
			// when it may be interrupted, and is otherwise left to finish
			if (mayInterruptIfRunning) {
				entry.getKey().cancle();
			}
			entry.getValue().cancel(mayInterruptIfRunning);
		}
	}

	public void get(String url, AsyncAbsHttpResponseHandler responseHandler) {
		get(null, url, null, responseHandler);
	}

	public void get(String tag, String url, AsyncAbsHttpResponseHandler responseHandler) {
		get(tag, url, null, responseHandler);
	}

	/**
	 * The params, if any, go into the query string.
	 */
	public void get(String tag, String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		sendRequest(new HttpGet(getUrlWithQueryString(url, params)), null, responseHandler, tag);
	}

	public void post(String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		post(null, url, params, responseHandler);
	}

	/**
	 * Posts the params as a form, or an empty body when params is null.
	 */
	public void post(String tag, String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		post(tag, url, paramsToEntity(params), null, responseHandler);
	}

	public void post(String tag, String url, RequestParams params, String contentType, AsyncAbsHttpResponseHandler responseHandler) {
		post(tag, url, paramsToEntity(params), contentType, responseHandler);
	}

	public void post(String tag, String url, HttpEntity entity, String contentType, AsyncAbsHttpResponseHandler responseHandler) {
		sendRequest(addEntityToRequestBase(new HttpPost(url), entity), contentType, responseHandler, tag);
	}

	public void put(String tag, String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		sendRequest(addEntityToRequestBase(new HttpPut(url), paramsToEntity(params)), null, responseHandler, tag);
	}

	protected void sendRequest(HttpUriRequest uriRequest, String contentType,
			AsyncAbsHttpResponseHandler responseHandler, String tag) {
		if (contentType != null) {
			// With a null contentType, no Content-Type header is added here, and the type comes
			// from the entity, such as a form or multipart entity.
			uriRequest.addHeader("Content-Type", contentType);
		}
		AsyncHttpRequest request = new AsyncHttpRequest(httpClient, httpContext, uriRequest, responseHandler);
		// Taken when the request is sent, so a later setLocalResponseListner call affects only
		// requests sent after it.
		request.setLocalResponseListner(localResponseListner);
		synchronized (requestMap) {
			Map<AsyncHttpRequest, Future<?>> requestList = requestMap.get(tag);
			if (requestList == null) {
				requestList = new WeakHashMap<AsyncHttpRequest, Future<?>>();
				requestMap.put(tag, requestList);
			}
			// Submitting inside the lock files the Future before cancelRequests for this tag can
			// look for it.
			requestList.put(request, threadPool.submit(request));
		}
	}

	private String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			url += (url.indexOf("?") == -1 ? "?" : "&") + paramString;
		}
		return url;
	}

	private HttpEntity paramsToEntity(RequestParams params) {
		HttpEntity entity = null;
		if (params != null) {
			entity = params.getEntity();
		}
		return entity;
	}

	private HttpEntityEnclosingRequestBase addEntityToRequestBase(HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
		if (entity != null) {
			requestBase.setEntity(entity);
		}
		return requestBase;
	}
}
