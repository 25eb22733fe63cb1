/*
 * Field annotation naming target encodings; runtime retention lets reflection read it, and both
 * elements default to NULL.
 */
package com.kg.core.beans.aid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface SignNameAnnot {
    /**
     * 转为Utf8
     */
    Utf8Type type() default Utf8Type.NULL;

    /**
     * 转为ANSI
     */
    EncodeType ansi() default EncodeType.NULL;
}
