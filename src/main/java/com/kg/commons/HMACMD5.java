/*
 * Computes an HMAC-MD5 tag of data under key with Commons Codec's HmacUtils, returning the raw
 * 16-byte result.
 */
package com.kg.commons;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class HMACMD5 {

	public static byte[] getHmacMd5Bytes(byte[] key, byte[] data) throws NoSuchAlgorithmException {
		return new HmacUtils(HmacAlgorithms.HMAC_MD5, key).hmac(data);
	}
}
