package com.kg.services.base.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a check: whether it found an error, and named values.
 */
public class Result {

	private boolean error;

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Result(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}
}
