package com.kg.commons;

import java.io.Serializable;

/**
 * Serializable base of the beans.
 */
public abstract class KgObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
