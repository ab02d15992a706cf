/*
 * Holds one navigation request as a set of public mutable fields, filled through the nested
 * Builder. The Builder collects a path or URI, page type, mini-app ids, bundle, callback and
 * request code. Its start copies them into a new request bound to the calling Activity and passes
 * it to MCPageRouter's start. The router then rewrites toType, uri, path and toMiniAppId on that
 * same object, so its fields after start differ from the values the builder set.
 */
package com.meituan.doraemon.api.router;

import com.meituan.doraemon.router.RouterPageType;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.doraemon.api.log.MCLog;

public class RouterPageRequest {
    /**
     * 目标跳转页面类型
     */
    public RouterPageType toType;
    public String path;
    /**
     * 发出跳转的miniappid
     */
    public String fromMiniAppId;
    /**
     * 跳向的miniappid
     */
    public String toMiniAppId;
    public int requestCode;
    public IRouterCallback callback;
    public Bundle bundle;
    public Uri uri;
    public Activity ctx;

    /**
     * Request code of -1 that a Builder uses when withRequestCode is never called.
     */
    public static int DEF_REQUEST_CODE = -1;

    @Override
    public String toString() {
        return "RouterPageRequest{" +
                "toType=" + toType +
                ", path='" + path + '\'' +
                ", fromMiniAppId='" + fromMiniAppId + '\'' +
                ", toMiniAppId='" + toMiniAppId + '\'' +
                ", requestCode=" + requestCode +
                ", callback=" + callback +
                ", bundle=" + bundle +
                ", uri=" + uri +
                ", ctx=" + ctx +
                '}';
    }

    public static class Builder {
        private RouterPageType toType;
        private String path;
        private String fromMiniAppId;
        private String toMiniAppId;
        private Bundle bundle;
        private Uri uri;
        private IRouterCallback callback;
        /**
         * Read from the static field when the builder is created, so a later change to
         * DEF_REQUEST_CODE does not affect builders already made.
         */
        private int requestCode = RouterPageRequest.DEF_REQUEST_CODE;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        public Builder(String path) {
            this.path = path;
        }

        public Builder withPath(@NonNull String path) {
            this.path = path;
            return this;
        }

        public Builder withType(@NonNull RouterPageType type) {
            this.toType = type;
            return this;
        }

        public Builder withBundle(@Nullable Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder from(@NonNull String fromMiniAppId) {
            this.fromMiniAppId = fromMiniAppId;
            return this;
        }

        public Builder to(@NonNull String toMiniAppId) {
            this.toMiniAppId = toMiniAppId;
            return this;
        }

        public Builder withUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder withCallback(@Nullable IRouterCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Only an Activity can start a route; any other Context is logged and gets false without
         * routing.
         */
        public boolean start(Context from) {
            if (from instanceof Activity) {
                return start((Activity) from);
            }
            MCLog.logan("RouterPageRequest", "start()入参context不为activity");
            return false;
        }

        /**
         * Each call creates a new request, so one builder can be started more than once.
         */
        public boolean start(Activity from) {
            RouterPageRequest request = new RouterPageRequest();
            request.callback = callback;
            request.bundle = bundle;
            request.fromMiniAppId = fromMiniAppId;
            request.toMiniAppId = toMiniAppId;
            request.path = path;
            request.toType = toType;
            // If both uri and path are set, the router uses the uri and ignores the path.
            request.uri = uri;
            request.requestCode = requestCode;
            request.ctx = from;
            return MCPageRouter.getInstance().start(request);
        }
    }
}
