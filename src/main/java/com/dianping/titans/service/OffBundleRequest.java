/*
 * Describes one offline-bundle request, built through the nested Builder, with a listener that is
 * told when the request ends through a null or non-null throwable. Only scope and group take part
 * in equals and hashCode. Two requests with different listeners or flags therefore count as the
 * same set entry or map key.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

public class OffBundleRequest {
    String scope;
    String group;
    IRequestListener listener;
    boolean autoRegister;
    boolean isDiffUpdate;
    long downloadSize;
    String hash;

    /**
     * Private, so instances come only from Builder.
     */
    private OffBundleRequest() {
    }

    public String getScope() {
        return scope;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof OffBundleRequest)) {
            return false;
        }

        OffBundleRequest another = (OffBundleRequest) obj;
        // TextUtils.equals treats two nulls as equal, so two requests whose scope and group are
        // both null are equal.
        boolean scopeEquals = TextUtils.equals(scope, another.scope);
        boolean groupEquals = TextUtils.equals(group, another.group);
        return scopeEquals && groupEquals;
    }

    @Override
    public int hashCode() {
        // A null or empty part adds nothing. For example, scope "a" alone gives 97, while scope
        // "a" with group "b" gives 97 * 31 + 98 = 3105.
        int code = 0;

        if (!TextUtils.isEmpty(scope)) {
            code += scope.hashCode();
        }
        if (!TextUtils.isEmpty(group)) {
            code = code * 31 + group.hashCode();
        }

        return code;
    }

    public interface IRequestListener {
        /**
         * 当单个请求结束时回调
         *
         * @param request  请求对象
         * @param exception 请求失败的结果，请求成功则为空
         */
        void onFinished(OffBundleRequest request, Throwable exception);
    }

    public static class Builder {
        private OffBundleRequest request;

        public Builder() {
            request = new OffBundleRequest();
        }

        public Builder scope(String scope) {
            request.scope = scope;
            return this;
        }

        public Builder group(String group) {
            request.group = group;
            return this;
        }


        public Builder listener(IRequestListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder autoRegister(boolean autoRegister) {
            request.autoRegister = autoRegister;
            return this;
        }

        /**
         * Returns the same object the builder writes to, so setters called after build still
         * change the returned request.
         */
        public OffBundleRequest build() {
            return request;
        }
    }
}
