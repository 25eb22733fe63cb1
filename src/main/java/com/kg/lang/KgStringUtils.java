/*
 * Thin delegates to Commons Lang StringUtils: blank means null, empty or whitespace only, and
 * empty means null or length zero.
 */
package com.kg.lang;

import org.apache.commons.lang3.StringUtils;

public class KgStringUtils {

	public static boolean isBlank(CharSequence cs) {
		return StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return StringUtils.isNotBlank(cs);
	}

	public static boolean isEmpty(CharSequence cs) {
		return StringUtils.isEmpty(cs);
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return StringUtils.isNotEmpty(cs);
	}
}
