package com.kg.commons.utils;

public class SystemParamter {

	/**
	 * The ANSI charset.
	 */
	public static final String CHARSET = "GBK";
}
