/*
 * Extends the shared properties with key-file and certificate directories. When the class loads,
 * both directories are resolved once and written back under their keys, so getCertPath and
 * getKeyPath later read normalised values. A blank setting falls back to a cert or key folder
 * under the KG_WEB_INF system property; a non-blank one is URL-decoded as UTF-8 and passed through
 * cleanPath.
 */
package com.kg.commons;

import com.kg.commons.utils.StringUtils;
import com.kg.lang.KgStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class KgXmlProperties extends KgProperties {
	public static final String KEYFILE_PATH = "keyfile.path";
	public static final String CERTFILE_PATH = "certfile.path";

	static {
		// The resolved directory replaces the raw setting, so later getProperty calls return the
		// decoded, trailing-slash-free form.
		properties.put(KEYFILE_PATH, getKeyDir());
		properties.put(CERTFILE_PATH, getCertDir());
		setVersion(KgXmlProperties.class, 20);
		print();
	}
	
	public static String getCertDir() {
		String path = properties.getProperty(CERTFILE_PATH);
		if (KgStringUtils.isBlank(path)) {
			return System.getProperty("KG_WEB_INF") + "/cert";
        }
        try {
        	// Decoding turns escapes such as %20 into a space before the path is cleaned.
        	path = URLDecoder.decode(path, "UTF-8");
        } catch(UnsupportedEncodingException e) {
        	// The UTF-8 charset always exists, so this branch only satisfies the checked
        	// exception.
        	throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
        }
		path = StringUtils.cleanPath(path);
		// Only one trailing slash is stripped, so getCertPath joins with a single "/": "a/cert/"
		// becomes "a/cert", and certName "x" then gives "a/cert/x".
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}
	
	public static String getKeyDir() {
		String path = properties.getProperty(KEYFILE_PATH);
		// A blank setting skips decoding and cleaning and returns the default key folder directly.
		if (KgStringUtils.isBlank(path))
			return System.getProperty("KG_WEB_INF") + "/key";
        try {
        	path = URLDecoder.decode(path, "UTF-8");
        } catch(UnsupportedEncodingException e) {
        	throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
        }
		path = StringUtils.cleanPath(path);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}
	
	public static String getCertPath(String certName) {
		// Reads the value the static block already normalised. For example, with a cert directory
		// of "a/cert" and certName "x", the result is "a/cert/x".
		return getProperty(CERTFILE_PATH) + "/" + certName;
	}
	
	/**
	 * Appends ".key": keyName "k1" yields "<key dir>/k1.key".
	 */
	public static String getKeyPath(String keyName) {
		return getProperty(KEYFILE_PATH) + "/" + keyName + ".key";
	}

}
