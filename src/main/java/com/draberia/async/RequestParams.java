/*
 * Collects text and file parameters in the order they are put and turns them into a request body
 * or a query string. getEntity chooses multipart when any file is present and a URL-encoded form
 * otherwise, while getParamString covers only the text parameters.
 */
package com.draberia.async;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of one request: sent as a UTF-8 form, or as multipart when a file is put.
 */
public class RequestParams {
	private static final String ENCODING = "UTF-8";
	/**
	 * The LinkedHashMaps keep the order in which fields are sent; putting an existing key again
	 * replaces its value but keeps its first position.
	 */
	protected Map<String, String> urlParams;
	protected Map<String, File> fileParams;

	public RequestParams() {
		urlParams = new LinkedHashMap<String, String>();
		fileParams = new LinkedHashMap<String, File>();
	}

	/**
	 * A null key or value is ignored.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	public String getContentEncoding() {
		return ENCODING;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// For display only: values are not encoded and files show as FILE, for example "a=1&b=x
		// y&photo=FILE".
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(entry.getKey());
			result.append("=");
			result.append("FILE");
		}
		return result.toString();
	}

	HttpEntity getEntity() {
		HttpEntity entity = null;
		if (!fileParams.isEmpty()) {
			Charset charset = Charset.forName(ENCODING);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(charset);
			// The text fields become text/plain UTF-8 parts ahead of the files, and each file goes
			// as an octet-stream part named after the file.
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(),
						ContentType.create("text/plain", charset));
			}
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				builder.addBinaryBody(entry.getKey(), file,
						ContentType.APPLICATION_OCTET_STREAM, file.getName());
			}
			entity = builder.build();
		} else {
			try {
				// Without files, the text fields become an application/x-www-form-urlencoded body,
				// and no fields give an empty body.
				entity = new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	String getParamString() {
		// Files are left out, and a space is encoded as "+": name "a b" and age 3 give
		// "name=a+b&age=3".
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	protected List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}
}
