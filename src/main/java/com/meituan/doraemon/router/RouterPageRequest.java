/*
 * Carries a page-jump request to MCPageRouter. Callers chain the Builder setters and then call
 * start. Start copies each builder field into a new RouterPageRequest, attaches the Activity, and
 * hands the request to the MCPageRouter singleton, returning its boolean. A Context that is not an
 * Activity is logged and rejected with false before any request is built.
 */
package com.meituan.doraemon.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;

/**
 * 跳转请求实体Model.
 * 一般这将作为与业务方交互的输入.
 */
public class RouterPageRequest {
    /**
     * Set from the builder's bundle by reference, so a Bundle reused across several start calls is
     * shared by every request built from it.
     */
    public Bundle bundle;

    /**
     * Copied by reference from the builder, like bundle.
     */
    public IRouterCallback callback;

    /**
     * Always the Activity passed to Builder.start, because Builder has no setter for it.
     */
    public Activity ctx;

    /**
     * 原小程序的id.
     */
    public String fromMiniAppId;

    /**
     * 目的小程序的id.
     * 所谓目的小程序，是指本次跳转将要去的小程序.
     */
    public String toMiniAppId;

    /**
     * 要跳转的小程序路径.
     */
    public String path;

    /**
     * 跳转类型.
     */
    public RouterPageType toType;

    /**
     * 请求码.
     */
    public int requestCode;

    /**
     * Set from Builder(Uri) or withUri; a request may carry both a uri and a path.
     */
    public Uri uri;

    static {
        b.a("64dce6cdf64c027efacffcaaad846c8a");
    }

    /**
     * 请求实体构建类
     */
    public static class Builder {
        private String path;

        private RouterPageType toType;

        private Bundle bundle;

        private String fromMiniAppId;

        private String toMiniAppId;

        private Uri uri;

        /**
         * Stays 0 unless withRequestCode is called.
         */
        private int requestCode;

        private IRouterCallback callback;

        /**
         * Leaves uri null, though withUri can still add one later.
         */
        public Builder(String path) {
            this.path = path;
        }

        public Builder(Uri uri) {
            this.uri = uri;
        }

        /**
         * Accepts any Context but succeeds only for an Activity; an Application context, for
         * example, logs the message and returns false without reaching the router.
         */
        public boolean start(Context ctx) {
            if (ctx instanceof Activity) {
                return start((Activity)ctx);
            } else {
                MCLog.logan("RouterPageRequest", "start()入参context不为activity");
                return false;
            }
        }

        /**
         * Can be called more than once, and each call builds a new request from the builder's
         * current values.
         */
        public boolean start(Activity ctx) {
            RouterPageRequest request = new RouterPageRequest();
            request.callback = this.callback;
            request.bundle = this.bundle;
            request.fromMiniAppId = this.fromMiniAppId;
            request.toMiniAppId = this.toMiniAppId;
            request.path = this.path;
            request.toType = this.toType;
            request.uri = this.uri;
            request.requestCode = this.requestCode;
            request.ctx = ctx;
            // The result is whatever the router returns for this request.
            return MCPageRouter.getInstance().start(request);
        }

        public Builder withPath(String path) {
            this.path = path;
            return this;
        }

        public Builder withType(RouterPageType toType) {
            this.toType = toType;
            return this;
        }

        public Builder withBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder from(String fromMiniAppId) {
            this.fromMiniAppId = fromMiniAppId;
            return this;
        }

        public Builder to(String toMiniAppId) {
            this.toMiniAppId = toMiniAppId;
            return this;
        }

        public Builder withUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder withCallback(IRouterCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
