package com.kg.commons.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

	/**
	 * The MD5 digest as 32 hex characters.
	 */
	public String md5Str(byte[] data) {
		return DigestUtils.md5Hex(data);
	}
}
