/*
 * Supplies a canned response body for a URL and POST body, replacing network access.
 */
package com.draberia.async;

public interface LocalResponseListner {
	String getResponse(String url, String cot);
}
