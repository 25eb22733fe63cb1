package com.kg.commons;

import java.util.HashMap;
import java.util.Map;

/**
 * An error code with its message. A message given to the constructor is used as it is; otherwise
 * the message is looked up in map, which subclasses fill keyed by their constants.
 */
public class KgCommonsError {

	protected static Map<KgCommonsError, String> map = new HashMap<KgCommonsError, String>();

	public static final KgCommonsError SYSTEM_ERROR = new KgCommonsError("系统错误", "100000");

	public static final KgCommonsError SYSTEM_PICTURE_ERROR = new KgCommonsError("印章图片读取失败", "100001");

	private final String code;

	private final String message;

	public KgCommonsError(String code) {
		this(null, code);
	}

	public KgCommonsError(String message, String code) {
		this.message = message;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message != null ? message : map.get(this);
	}
}
