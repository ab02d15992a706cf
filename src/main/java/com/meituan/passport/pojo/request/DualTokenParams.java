/*
 * Holds a token and a secret for a request. It is valid only when the base check passes and both
 * holders exist, and release resolves both holders; since fillMap is not overridden, toMap emits
 * only the added fields.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

public class DualTokenParams extends RequestParams {
    public ParamHolder<String> token;
    public ParamHolder<String> secret;

    static {
        PaladinResources.register("0988106f7aab8181ceab04331c6a721d");
    }

    @Override
    public boolean isValid() {
        return super.isValid() && token != null && secret != null;
    }

    @Override
    protected void releaseResources() {
        this.token.resolve();
        this.secret.resolve();
    }
}
