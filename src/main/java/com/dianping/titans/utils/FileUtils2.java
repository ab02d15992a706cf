package com.dianping.titans.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Files the page refers to by local id: a device file handed to a page is named
 * "knb-media://client?url=PATH", and the page hands that id back to work on the file.
 */
public class FileUtils2 {
    public static final String LOCAL_ID_PREFIX = "knb-media://client";

    public static boolean isLocalIdUri(String uri) {
        return uri != null && uri.startsWith(LOCAL_ID_PREFIX);
    }

    public static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    /** The file a local id names; null when it is no local id. */
    public static File getFileByLocalId(String localId) {
        if (!isLocalIdUri(localId)) {
            return null;
        }
        String path = Uri.parse(localId).getQueryParameter("url");
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /** The file a local id or a plain path names. */
    public static File getLocalFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isLocalIdUri(url)) {
            return getFileByLocalId(url);
        }
        if (url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        return new File(url);
    }

    /** Names a device file for a page. */
    public static class LocalIdBuilder {
        private final String path;

        public LocalIdBuilder(String path) {
            this.path = path;
        }

        /** The local id; empty when there is no path. */
        public String build() {
            if (TextUtils.isEmpty(path)) {
                return "";
            }
            return Uri.parse(LOCAL_ID_PREFIX).buildUpon().appendQueryParameter("url", path).build().toString();
        }
    }
}
