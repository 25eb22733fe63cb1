package com.kg.commons;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The settings, loaded once from kg.properties on the classpath. The version in force is the
 * setting "version"; setVersion only records which version a settings class was written for, so
 * getVersion and isV2Before answer the same whichever classes were loaded.
 */
public class KgProperties {

	public static final String FILE = "kg.properties";

	public static final String VERSION = "version";

	protected static Properties properties = new Properties();

	private static final Map<String, Integer> versions = new LinkedHashMap<String, Integer>();

	static {
		try (InputStream in = KgProperties.class.getClassLoader().getResourceAsStream(FILE)) {
			properties.load(in);
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, FILE);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static void setVersion(Class<?> type, int version) {
		versions.put(type.getName(), version);
	}

	public static int getVersion() {
		return Integer.parseInt(getProperty(VERSION).trim());
	}

	/**
	 * True below version 20: the seal text is passed as properties (noEnhance), not drawn into the
	 * picture (enhance).
	 */
	public static boolean isV2Before() {
		return getVersion() < 20;
	}

	public static void print() {
		Logger.getLogger(KgProperties.class.getName()).info("settings " + properties + ", versions " + versions);
	}
}
