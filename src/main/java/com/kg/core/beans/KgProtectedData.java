/*
 * Holds one protected form field as name, description and value, and also keeps the value in
 * encoded form, built by Base64Util from its UTF-8 bytes. Setting the plain value re-encodes it,
 * and setting the encoded form decodes it back into fieldValue. getFieldValue decodes encodeValue
 * whenever that is present, so the encoded form takes precedence over the stored plain value.
 */
package com.kg.core.beans;

import com.kg.commons.KgObject;
import com.kg.commons.annotations.NoJson;
import com.kg.commons.utils.Base64Util;

import java.io.UnsupportedEncodingException;

/**
 * 保护域的javabean
 */
public class KgProtectedData extends KgObject {

	private static final long serialVersionUID = -7129110170202503626L;

	private String fieldName;
	
	private String fieldDesc;
	
	@NoJson
	private String fieldValue;
	
	private String encodeValue;
	
	public KgProtectedData(){
		
	}
	public KgProtectedData(String fieldName, String fieldDesc,
			String fieldValue) {
		super();
		// Nulls become empty strings, so the encoding step below is never given a null value.
		this.fieldDesc = fieldDesc == null ? "" : fieldDesc;
		this.fieldName = fieldName == null ? "" : fieldName;
		this.fieldValue = fieldValue == null ? "" : fieldValue;
		this.setEncodeValue();
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDesc() {
		return fieldDesc;
	}

	public void setFieldDesc(String fieldDesc) {
		this.fieldDesc = fieldDesc;
	}
	
	public void setEncodeValue(String encodeValue){
		this.encodeValue=encodeValue;
		try {
			// UTF-8 is supported on every Java platform, so the empty catch is not expected to
			// run.
			this.fieldValue=Base64Util.decode(this.encodeValue.getBytes("UTF-8"), "UTF-8",null);
		} catch (UnsupportedEncodingException e) {
		}
	}
	//转码
	private void setEncodeValue(){
		try {
			this.encodeValue=Base64Util.encode(this.fieldValue.getBytes("UTF-8"), "UTF-8",null);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public String getEncodeValue() {
		// With no stored encoded form, one is computed from fieldValue for this call only and not
		// kept.
		if(encodeValue==null){
			try {
				return Base64Util.encode(this.fieldValue.getBytes("UTF-8"), "UTF-8",null);
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		return encodeValue;
	}
	
	public String getFieldValue() {
		// Decoding on every call keeps the returned value consistent with encodeValue, even if
		// fieldValue was set some other way.
		if(encodeValue != null){
			try {
				return Base64Util.decode(this.encodeValue.getBytes("UTF-8"), "UTF-8",null);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		// A null value is stored as "" and the encoded form is refreshed so the two stay in step.
		this.fieldValue = fieldValue == null ? "" : fieldValue;
		this.setEncodeValue();
	}

	@Override
	public String toString() {
		return "KgProtectedData [fieldName=" + fieldName + ", fieldDesc="
				+ fieldDesc + ", fieldValue=" + fieldValue + ", encodeValue="
				+ encodeValue + "]";
	}

	
	
}
