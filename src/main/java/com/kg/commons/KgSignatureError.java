/*
 * Declares the signature error codes 410000 to 410005 as KgCommonsError instances. A static block
 * registers a Chinese message for each code in the inherited map, so those messages resolve only
 * once this class has been loaded.
 */
package com.kg.commons;

public class KgSignatureError extends KgCommonsError {
	public static final KgCommonsError
	SIGNATURE_XMLPROTECTED_ERROR = new KgCommonsError("410000");
	
	public static final KgCommonsError
	SIGNATURE_SIGNATUREDATA_ERROR = new KgCommonsError("410001");
	
	public static final KgCommonsError
	SIGNATURE_SIGNATURERESOLVE_ERROR = new KgCommonsError("410002");
	
	public static final KgCommonsError
	SIGNATURE_SIGNED_ERROR = new KgCommonsError("410003");
	
	public static final KgCommonsError
	SIGNATURE_PROTECTEDERROR_ERROR = new KgCommonsError("410004");
	
	public static final KgCommonsError
	SIGNATURE_ERROR = new KgCommonsError("410005");

	static {
		// Runs once at class initialisation. Each code maps to one message covering unparseable
		// protected XML, empty or unparseable seal data, already digitally signed data, bad
		// protected data, and a general signature parse failure.
		map.put(SIGNATURE_XMLPROTECTED_ERROR, "解析XML保护数据失败，请检查是否格式正确");
		map.put(SIGNATURE_SIGNATUREDATA_ERROR, "印章数据为空，无法解析");
		map.put(SIGNATURE_SIGNATURERESOLVE_ERROR, "印章数据解析失败，请确认是否是正确的印章数据格式");
		map.put(SIGNATURE_SIGNED_ERROR, "签章数据已经做数字签名，无法执行操作");
		map.put(SIGNATURE_PROTECTEDERROR_ERROR, "保护数据格式错误");
		map.put(SIGNATURE_ERROR, "解析签章数据失败");
	}

	/**
	 * Protected, so instances come only from this class or subclasses and callers use the
	 * constants.
	 */
	protected KgSignatureError(String code) {
		super(code);
	}
}
