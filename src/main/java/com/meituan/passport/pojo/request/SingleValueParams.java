/*
 * Wraps one holder of any type. It is valid only when that holder is non-null, release resolves it
 * after the empty base hook, and toMap emits only the added fields.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

public class SingleValueParams<T> extends RequestParams {
    public ParamHolder<T> value;

    static {
        PaladinResources.register("16522ac085a557d1b800d079a6a3ecb7");
    }

    /**
     * The holder is stored as given rather than wrapped, so a null argument makes isValid false.
     */
    public SingleValueParams(ParamHolder<T> value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && value != null;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        this.value.resolve();
    }
}
