/*
 * Sends a token and an integer collect source under "token" and "collect_source", omitting null
 * values. toMap yields a map only when both holders are set.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class TokenSourceParams extends RequestParams {
    public ParamHolder<String> token;
    public ParamHolder<Integer> collectSource;

    static {
        PaladinResources.register("6710f591fbd912a700ebbf5a8ff01eb3");
    }

    @Override
    public boolean isValid() {
        return this.token != null && collectSource != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        putIfPresent(map, "token", token.getValue());
        putIfPresent(map, "collect_source", collectSource.getValue());
    }

    @Override
    protected void releaseResources() {
        // The empty base hook runs first; then both holders are resolved.
        super.releaseResources();
        this.token.resolve();
        this.collectSource.resolve();
    }
}
