/*
 * Holds the string constants the signature code shares: the "@_@" field separator, the key and
 * value delimiters, the CRLF break that replaces the separator in displayed values, and charset
 * names.
 */
package com.kg.commons;

import com.kg.commons.utils.KgConstants;

public class KgSignatureConstants extends KgConstants {
    public static final String ECYC = "Acme Example Corp";
    public static final String FIELD_SPLIT_PATTEN = "@_@";
    public static final String FIELD_KEY_SPLIT_PATTEN = ";";
    public static final String FIELD_KEY_EQUAL_PATTEN = "=";
    public static final String FIELD_LINE_BREAK_SPLIT_PATTEN = "\r\n";
    public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
    public static final String ENCODING_UTF_8 = "UTF-8";
    public static final String ENCODING_GBK = "GBK";
}
