package com.draberia.aep.util;

/**
 * Helpers for values read from the server's XML-made JSON.
 */
public class DocTool {

	/**
	 * "", "{}" and the text "null" all become "", because the server sends empty values in these
	 * forms (as BaseActivity.returnRightString does). Any other value, including null, is returned
	 * unchanged.
	 */
	public static String returnString(String value) {
		// Compared with the constant first, so a null value falls through and is returned as null.
		if ("".equals(value) || "{}".equals(value) || "null".equals(value)) {
			return "";
		}
		return value;
	}
}
