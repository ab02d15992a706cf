/*
 * Describes an offline bundle request for a scope and group, built through Builder, with a
 * listener and an auto-register flag. The builder never sets hash, isDiffUpdate or downloadSize,
 * so they stay at their defaults unless package code assigns them. Equality uses only scope and
 * group, so requests that differ just in listener or flags compare equal.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public final class OfflineBundleRequest {

    String scope;

    String group;

    String hash;

    boolean isDiffUpdate;

    long downloadSize;

    boolean autoRegister;

    IRequestListener listener;

    static {
        b.a("23c9f1777fe136eb7e7ba7c9bdd9b897");
    }

    private OfflineBundleRequest() {
    }

    public String getScope() {
        return scope;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object o) {
        // scope + group就能确定唯一性
        if (!(o instanceof OfflineBundleRequest))
            return false;

        OfflineBundleRequest request = (OfflineBundleRequest) o;
        return TextUtils.equals(scope, request.scope) && TextUtils.equals(group, request.group);
    }

    @Override
    public int hashCode() {
        // Null and empty strings both add nothing, so scope null with group "g" hashes to 31 * 0 +
        // "g".hashCode(), the same hash as scope "" with group "g".
        int result = 0;
        if (!TextUtils.isEmpty(scope)) {
            result += scope.hashCode();
        }
        if (!TextUtils.isEmpty(group)) {
            result = 31 * result + group.hashCode();
        }
        return result;
    }

    public static class Builder {

        private OfflineBundleRequest r;

        public Builder() {
            // The request is created once, and build returns that same object, so setters called
            // after build still change it.
            r = new OfflineBundleRequest();
        }

        public Builder scope(String scope) {
            r.scope = scope;
            return this;
        }

        public Builder group(String group) {
            r.group = group;
            return this;
        }

        public Builder listener(IRequestListener listener) {
            r.listener = listener;
            return this;
        }

        public Builder autoRegister(boolean autoRegister) {
            r.autoRegister = autoRegister;
            return this;
        }

        public OfflineBundleRequest build() {
            return r;
        }
    }

    public interface IRequestListener {

        void onFinished(OfflineBundleRequest request, Throwable e);
    }
}
