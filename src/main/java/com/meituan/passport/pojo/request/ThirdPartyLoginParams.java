/*
 * Sends a third-party token, union id and integer type under "token", "unionid" and "type",
 * omitting null values. All three holders are resolved on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class ThirdPartyLoginParams extends RequestParams {
    public ParamHolder<String> token;
    public ParamHolder<String> unionId;
    public ParamHolder<Integer> type;

    static {
        PaladinResources.register("d141a210fd12bfc3644dad96107eeb62");
    }

    @Override
    public boolean isValid() {
        // This always returns true, so toMap never returns null here; all three holders must be
        // assigned before toMap or releaseAll, because both dereference them.
        return true;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        putIfPresent(map, "token", token.getValue());
        putIfPresent(map, "unionid", unionId.getValue());
        putIfPresent(map, "type", type.getValue());
    }

    @Override
    protected void releaseResources() {
        this.token.resolve();
        this.unionId.resolve();
        this.type.resolve();
    }
}
