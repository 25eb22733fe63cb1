package com.kg.commons.factory;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgProperties;
import com.kg.lang.KgStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the implementation of an interface for one kind: the class named in the settings under
 * "<interface simple name>.<kind>", e.g. ICertSignature.KEY. One plain instance per pair.
 */
public class NoProxyKgFactory {

	private static final Map<String, Object> managers = new HashMap<String, Object>();

	public static synchronized <T> T getManager(Class<T> type, Enum<?> kind) {
		String key = type.getSimpleName() + "." + kind.name();
		Object manager = managers.get(key);
		if (manager == null) {
			String className = KgProperties.getProperty(key);
			if (KgStringUtils.isBlank(className))
				throw new KgException(new KgCommonsError("没有配置实现类: " + key, KgCommonsError.SYSTEM_ERROR.getCode()));
			try {
				manager = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new KgException(e, KgCommonsError.SYSTEM_ERROR, key, className);
			}
			managers.put(key, manager);
		}
		return type.cast(manager);
	}
}
