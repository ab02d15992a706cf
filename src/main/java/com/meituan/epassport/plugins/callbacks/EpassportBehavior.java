/*
 * Holds only Behavior, a marker annotation with no elements; its SOURCE retention means the
 * compiler drops it, so reflection never sees it.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.android.paladin.PaladinResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class EpassportBehavior {

    static {
        PaladinResources.register("659aa9aae1acfdb42c3b7169dd9a4276");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Behavior {
    }
}
