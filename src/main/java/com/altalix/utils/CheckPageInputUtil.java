/*
 * Checks user-entered identifiers with anchored regular expressions, and checks the identity
 * number, organisation code and social credit code with weighted checksums as well. Every method
 * is static and stands alone. They share only the precompiled patterns and weight tables, plus
 * isDate, which the identity check uses to reject impossible birth dates.
 */
package com.altalix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 页面输入检查：手机号、邮箱、姓名、身份证号、组织机构代码、统一社会信用代码、车架号、车牌号。
 * Every check returns false for null.
 */
public class CheckPageInputUtil {

	/**
	 * matches() anchors both ends, so the whole text must be eleven digits: 1, then a digit from 3
	 * to 9, then nine more. Spaces or a country prefix fail.
	 */
	private static final Pattern CELLPHONE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
	// Chinese or Latin letters, the middle dot of transliterated names, spaces, and the brackets
	// of organisation names.
	private static final Pattern PERSON_NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z·• ()（）]+");
	// 17 characters without I, O and Q.
	private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}", Pattern.CASE_INSENSITIVE);
	// Province, issuing office letter, then 5 (or 6) characters; the last may be a special suffix.
	private static final Pattern PLATE = Pattern.compile(
			"[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳领使]",
			Pattern.CASE_INSENSITIVE);

	/**
	 * One weight for each of the 17 body digits. ID_CHECK is indexed by the weighted sum mod 11,
	 * so a remainder of 2 means the last character must be X.
	 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";
	private static final int[] ORG_WEIGHTS = { 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Each character's index is its value from 0 to 30, so I, O, S, V and Z are not allowed.
	 */
	private static final String SOCIAL_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
	private static final int[] SOCIAL_WEIGHTS = { 1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28 };

	public static boolean isCellphone(String phone) {
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isPersonName(String name) {
		return name != null && PERSON_NAME.matcher(name).matches();
	}

	public static boolean isVin(String vin) {
		return vin != null && VIN.matcher(vin).matches();
	}

	public static boolean isplateNumber(String plateNumber) {
		return plateNumber != null && PLATE.matcher(plateNumber).matches();
	}

	/**
	 * 身份证号：15位旧号码检查出生日期；18位号码检查出生日期和末位校验码（GB 11643）。
	 */
	public static boolean isIdentir(String id) {
		if (id == null) {
			return false;
		}
		// A 15-digit number holds the birth date as yyMMdd at positions 6 to 11 and has no check
		// digit, so only that date, with 19 put in front, is tested.
		if (id.matches("\\d{15}")) {
			return isDate("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// toUpperCase lets a trailing lower-case x pass as X.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}

	/**
	 * 组织机构代码：8位本体代码、可选的“-”和校验码（GB 11714）。
	 */
	public static boolean isOrganizationID(String code) {
		if (code == null) {
			return false;
		}
		// Upper-casing first lets lower-case letters pass both the pattern and the base-36 lookup.
		code = code.toUpperCase();
		if (!code.matches("[0-9A-Z]{8}-?[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			// Base 36 maps 0-9 to 0-9 and A-Z to 10-35.
			sum += Character.digit(code.charAt(i), 36) * ORG_WEIGHTS[i];
		}
		// c runs from 1 to 11: remainder 1 gives 10, written X, and remainder 0 gives 11, written
		// 0.
		int c = 11 - sum % 11;
		char check = c == 10 ? 'X' : (c == 11 ? '0' : (char) ('0' + c));
		// Reads the last character, so the check works with or without the hyphen.
		return code.charAt(code.length() - 1) == check;
	}

	/**
	 * 统一社会信用代码：18位，末位为校验码（GB 32100）。
	 */
	public static boolean isSocialCode(String code) {
		if (code == null || code.length() != 18) {
			return false;
		}
		code = code.toUpperCase();
		int sum = 0;
		for (int i = 0; i < 18; i++) {
			// A character outside the set gives -1 and fails at once. The 18th character is
			// checked against the set too, but it is kept out of the sum.
			int v = SOCIAL_CHARS.indexOf(code.charAt(i));
			if (v < 0) {
				return false;
			}
			if (i < 17) {
				sum += v * SOCIAL_WEIGHTS[i];
			}
		}
		// The outer mod 31 maps remainder 0 to index 0 ('0') instead of 31. Remainder 1 gives
		// index 30, which is 'Y'.
		int c = (31 - sum % 31) % 31;
		return SOCIAL_CHARS.charAt(c) == code.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		// A new instance on each call, because SimpleDateFormat keeps mutable parse state.
		// Non-lenient parsing rejects a month 13 or a 30th of February instead of rolling it over.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
