package com.meituan.android.mrn.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Both helpers write every URI part as its own error-level line under one tag.
 */
public class MRNIntentHelp {

    private static final String TAG = "MRNIntentHelp";

    static {
        b.a("4403100542358696fd4aa8568c818975");
    }

    //输出intent相关属性
    public static void logIntentDetail(Intent intent) {
        // A null intent, or an intent without data, logs nothing.
        if (null == intent) {
            return;
        }
        Uri data = intent.getData();
        if (null != data) {
            String url = data.toString();
            Log.e(TAG, "url: " + data);

            Log.e(TAG, "scheme: " + data.getScheme());

            Log.e(TAG, "host: " + data.getHost());

            Log.e(TAG, "host port: " + data.getPort());

            Log.e(TAG, "path: " + data.getPath());

            List<String> pathSegments = data.getPathSegments();

            String query = data.getQuery();
            Log.e(TAG, "query: " + query);

            // Names come back as a set, so a key repeated in the query logs once, and
            // getQueryParameter gives only its first value. An opaque URI logs none.
            Set<String> keys = data.isHierarchical() ? data.getQueryParameterNames() : Collections.<String>emptySet();
            for (String key : keys) {
                Log.e(TAG, key + ": " + data.getQueryParameter(key));
            }
        }
    }

    //输出Uri相关属性
    public static void logUri(String url) {
        // Null or empty text is skipped. Other text is parsed without validation, so missing parts
        // log as null and a missing port as -1. An opaque URI (tel:, mailto:) logs no query parameters.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);

        Log.e(TAG, "scheme: " + uri.getScheme());

        Log.e(TAG, "host: " + uri.getHost());

        Log.e(TAG, "host port: " + uri.getPort());

        Log.e(TAG, "path: " + uri.getPath());

        List<String> pathSegments = uri.getPathSegments();
        Log.e(TAG, "pathSegments: " + pathSegments.toString());

        Log.e(TAG, "lastPathSegment: " + uri.getLastPathSegment());

        Log.e(TAG, "authority: " + uri.getAuthority());

        Log.e(TAG, "fragment: " + uri.getFragment());

        Set<String> keys = uri.isHierarchical() ? uri.getQueryParameterNames() : Collections.<String>emptySet();

        for (String key : keys) {
            Log.e(TAG, key + ": " + uri.getQueryParameter(key));
        }
    }
}
