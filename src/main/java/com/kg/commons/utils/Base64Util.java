package com.kg.commons.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 without line breaks. With a signsn (the seal's certificate number) the bytes are bound to
 * it, XOR with the signsn's UTF-8 bytes, so the text reads back only with the same signsn; a null
 * or empty signsn gives plain Base64. Decoding skips what is no Base64.
 */
public class Base64Util {

	public static String encode(byte[] data, String charset, String signsn) {
		return new String(Base64.encodeBase64(bind(data, signsn)), Charset.forName(charset));
	}

	/**
	 * The decoded bytes read in charset.
	 */
	public static String decode(byte[] base64, String charset, String signsn) {
		return new String(bind(Base64.decodeBase64(base64), signsn), Charset.forName(charset));
	}

	public static byte[] decode(String base64, String charset, String signsn) {
		return bind(Base64.decodeBase64(base64.getBytes(Charset.forName(charset))), signsn);
	}

	private static byte[] bind(byte[] data, String signsn) {
		if (signsn == null || signsn.isEmpty())
			return data;
		byte[] key = signsn.getBytes(StandardCharsets.UTF_8);
		byte[] bound = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bound[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return bound;
	}
}
