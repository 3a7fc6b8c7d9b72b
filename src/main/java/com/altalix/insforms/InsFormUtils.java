/*
 * Turns an item code into the view id that InsPanel assigns itself.
 */
package com.altalix.insforms;

public class InsFormUtils {

	/**
	 * 根据险种编号获取控件id，编号为空时返回-1
	 */
	public static int getViewIdByItemCode(String code) {
		return code != null ? Math.abs(code.hashCode()) : -1;
	}

}
