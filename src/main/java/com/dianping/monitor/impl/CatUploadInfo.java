package com.dianping.monitor.impl;

/**
 * Where a batch of CAT records goes: the upload URL and the app id it is filed under.
 */
class CatUploadInfo {
    String url;
    int appId;

    CatUploadInfo(String url, int appId) {
        this.url = url;
        this.appId = appId;
    }

    public boolean isValid() {
        return url != null && url.length() > 0;
    }
}
