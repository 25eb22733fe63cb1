package com.kg.lang;

import java.util.UUID;

public class KgUtils {

	/**
	 * A new random id.
	 */
	public static String uuid() {
		return UUID.randomUUID().toString();
	}
}
