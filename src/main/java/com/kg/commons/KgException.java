package com.kg.commons;

/**
 * The library's runtime error: its message is "[code] message" of the error, and getError() tells
 * which error it was. The params of the second constructor name the data the error concerns; they
 * are not kept, since they may hold whole seal data.
 */
public class KgException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final KgCommonsError error;

	public KgException(KgCommonsError error) {
		super(text(error));
		this.error = error;
	}

	public KgException(Throwable cause, KgCommonsError error, Object... params) {
		super(text(error), cause);
		this.error = error;
	}

	private static String text(KgCommonsError error) {
		return "[" + error.getCode() + "] " + error.getMessage();
	}

	public KgCommonsError getError() {
		return error;
	}
}
