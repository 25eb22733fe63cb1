/*
 * Encoding choices for the type element of SignNameAnnot, which defaults to NULL.
 */
package com.kg.core.beans.aid;

public enum Utf8Type {
    UTF8_SIGNSN, NULL, UTF8, ISO_8859_1_SIGN, ANSI, MD5
}
