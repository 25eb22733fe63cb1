package com.kg.services.base.beans;

/**
 * Names of the values in a Result.
 */
public class KgReusltName {

	/**
	 * The messages of a failed check, a List of String.
	 */
	public static final String RESULT_VALID_DATA_ERRORMSG = "errorMsg";
}
