/*
 * Sends a token and an integer collect source under "token" and "collect_source", omitting null
 * values. toMap returns null unless both holders are set, and both are resolved on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class TokenCollectParams extends RequestParams {

    public ParamHolder<String> token;
    public ParamHolder<Integer> collectSource;

    static {
        PaladinResources.register("d19c0d96b6e90e1b8d510c8f41603c84");
    }

    @Override
    public boolean isValid() {
        // The super check is skipped, but the base version always returns true, so the result is
        // unchanged.
        return this.token != null && collectSource != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        putIfPresent(map, "token", token.getValue());
        putIfPresent(map, "collect_source", collectSource.getValue());
    }

    @Override
    protected void releaseResources() {
        this.token.resolve();
        this.collectSource.resolve();
    }
}
