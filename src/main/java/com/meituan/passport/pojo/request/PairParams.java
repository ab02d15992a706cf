/*
 * Holds two string holders, first and second, and inherits all its behavior: isValid is always
 * true, and toMap emits only the added fields.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PairParams extends RequestParams {
    public ParamHolder<String> first;
    public ParamHolder<String> second;

    static {
        PaladinResources.register("e27dbe0f6700bdfbd30247a6fc34f29f");
    }
}
