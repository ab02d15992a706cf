/*
 * Declares two source-only marker annotations for parameters, fields and local variables; SOURCE
 * retention means the compiler drops them, so they only document intent.
 */
package com.meituan.android.downloadmanager.constant;

import com.meituan.android.paladin.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Download {

    static {
        b.a("2978c285e9c6e10932dc97ab972a37cd");
    }

    /**
     * No allowed constants are listed here, so the annotation marks a value's meaning without
     * limiting it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    public @interface CallFactoryType {

    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    public @interface StateType {

    }
}
