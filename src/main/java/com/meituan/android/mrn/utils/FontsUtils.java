/*
 * Registers TTF fonts with React Native's ReactFontManager under a family name. The font can come
 * from a local path, from a network URL downloaded into the cache directory, or from a bundle's
 * map of names to paths. Every public entry point ends in the private file-based registerFont,
 * which checks the file and logs errors instead of throwing them. joinFontPath joins a relative
 * path onto a base path with a single slash between them.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.facebook.react.views.text.ReactFontManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class FontsUtils {
    private static final String TAG = "FontsUtils";

    static {
        PaladinResources.register("2bdded027722a0d237c3bbe6bf69a453");
    }

    /**
     * Invalid input is skipped silently; the typeface's own style is the key, so a bold file
     * registers as the bold variant of the name.
     */
    private static void registerFont(String name, File ttfFile) {
        if (TextUtils.isEmpty(name)
                || ttfFile == null) {
            return;
        }
        if (!ttfFile.isFile() || !ttfFile.exists() || !ttfFile.canRead()) {
            return;
        }
        MRNLogan.i(TAG, String.format("registerFont fontName: %s fontPath: %s", name, ttfFile.getAbsolutePath()));
        // Throwable is caught, so an unreadable font is logged and does not stop the caller.
        try {
            Typeface typeface = Typeface.createFromFile(ttfFile);
            ReactFontManager manager = ReactFontManager.getInstance();
            if (manager != null) {
                manager.setTypeface(name, typeface.getStyle(), typeface);
            }
        } catch (Throwable e) {
            MRNLogan.e(TAG, e);
        }
    }

    /**
     * 加载指定 ttf 字体文件
     *
     * @param context Context
     * @param name    字体名
     * @param url     字体 URL / 本地文件路径
     */
    public static void registerFont(Context context, String name, String url) {
        // Only http and https URLs are downloaded, and the download runs synchronously on the
        // calling thread; any other string is treated as a local file path.
        if (context == null
                || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(url)) {
            return;
        }
        // 远程 URL
        File ttfFile;
        if (URLUtil.isNetworkUrl(url)) {
            // The last path segment names the cache file, so ".../fonts/a.ttf" becomes a.ttf in
            // the cache directory; empty, ".", "..", or slash-containing segments are rejected so
            // the file stays in that directory.
            String lastPathSegment = Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(lastPathSegment)
                    || lastPathSegment.contains("/")
                    || ".".equals(lastPathSegment)
                    || "..".equals(lastPathSegment)) {
                return;
            }
            ttfFile = new File(context.getCacheDir(), lastPathSegment);
            try {
                // A failed download returns without registering anything.
                NetworkUtils.downloadFileSync(url, ttfFile);
            } catch (IOException e) {
                Log.e(TAG, String.format("下载字体文件 %s 失败", url));
                e.printStackTrace();
                return;
            }
        }
        // 本地文件路径
        else {
            ttfFile = new File(url);
        }
        registerFont(name, ttfFile);
    }

    /**
     * Map keys are font names and values are local file paths; entries with a null path are
     * skipped.
     */
    public static void registerFont(MRNBundle bundle) {
        if (bundle == null
                || bundle.getFonts() == null) {
            return;
        }
        for (Map.Entry<String, String> entry : bundle.getFonts().entrySet()) {
            if (entry.getValue() != null) {
                File ttfFile = new File(entry.getValue());
                registerFont(entry.getKey(), ttfFile);
            }
        }
    }

    /**
     * Examples: ("/a/b/", "./x.ttf") gives "/a/b/x.ttf", and ("/a/b", "../x.ttf") also gives
     * "/a/b/x.ttf", because the leading ".." is stripped rather than resolved; an empty relative
     * path gives the base plus "/".
     */
    public static String joinFontPath(String basePath, String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            relativePath = "/";
        } else {
            if (relativePath.startsWith("./")) {
                relativePath = relativePath.substring(1);
            } else if (relativePath.startsWith("../")) {
                relativePath = relativePath.substring(2);
            } else if (!relativePath.startsWith("/")) {
                relativePath = "/" + relativePath;
            }
        }
        if (TextUtils.isEmpty(basePath)) {
            return relativePath;
        } else {
            if (basePath.endsWith("/")) {
                return basePath.substring(0, basePath.length() - 1) + relativePath;
            } else {
                return basePath + relativePath;
            }
        }
    }
}
