/*
 * Encoding choices for the ansi element of SignNameAnnot, which defaults to NULL.
 */
package com.kg.core.beans.aid;

public enum EncodeType {
    BASE64_GBK_SIGNSN, NULL, ANSI, BASE64_GBK, BASE64_UTF_8, BASE64_UTF_8_SIGN, MD5
}
