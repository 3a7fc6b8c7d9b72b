package com.draberia.base;

/**
 * 全角/半角转换
 */
public class BCConvert {

	/**
	 * 半角转全角：ASCII characters '!' to '~' become their full-width forms (U+FF01 to U+FF5E) and
	 * the space becomes the ideographic space U+3000; other characters stay. Null stays null.
	 */
	public static String bj2qj(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Space is handled apart because its full-width form is U+3000, not U+0020 + 0xFEE0.
			if (c == ' ') {
				buf.append('\u3000');
			} else if (c >= '!' && c <= '~') {
				// Full-width forms sit 0xFEE0 above ASCII: 'A' (0x41) becomes U+FF21.
				buf.append((char) (c + 0xFEE0));
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
