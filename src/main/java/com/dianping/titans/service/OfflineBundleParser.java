/*
 * Loads the metadata for a directory of unpacked offline bundles and reports each bundle it can
 * match. A first pass over the directory separates bundle.json from the other entries. bundle.json
 * is parsed as a JSON array, and each other entry's file name is read as a decimal index into that
 * array. Each matched info gets the caller's scope and group and, if its stamp is zero, the
 * current time; its service config is collected and onResponse is called. After the loop, onFinish
 * receives the collected configs.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class OfflineBundleParser {

    private static final String TAG = "knb_obpr";

    static {
        b.a("f9394cf1541650d89e4228fc5bc6673c");
    }

    static void parse(String scope, String group, File rootDir, ICallback callback) throws Exception {
        // Read once, so every defaulted stamp in one parse call gets the same time.
        long now = System.currentTimeMillis();

        File[] fileArr = rootDir.listFiles();
        // A directory with no bundle.json makes the parse fail here, before any callback runs.
        if (fileArr == null) { // 返回为空表明遇到了IO错误
            throw new RuntimeException("no entry");
        }

        ArrayList<File> bundleList = new ArrayList<>();
        FileInputStream bundleMapStream = null;

        // 第一次遍历，查找bundle info json
        for (int i = 0, len = fileArr.length; i < len; i++) {
            File f = fileArr[i];

            String fileName = f.getName();
            if ("bundle.json".equals(fileName)) {
                bundleMapStream = new FileInputStream(f);
            } else {
                bundleList.add(f);
            }
        }

        if (bundleMapStream == null) {
            throw new RuntimeException("no info");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        FileUtil.copyStreamWithClose(bundleMapStream, baos);

        JSONArray bundleInfos = new JSONArray(new String(baos.toByteArray()));
        if (KNBWebManager.isDebug()) {
            Log.e(TAG, "info: " + bundleInfos);
        }

        List<ServiceConfig> configList = new ArrayList<>(bundleInfos.length());

        // 第二次遍历，对比bundle info
        for (File f : bundleList) {
            String fileName = f.getName();

            // A name that is not a decimal integer throws NumberFormatException, which ends the
            // parse without calling onFinish; a file named "3" reads the fourth array element.
            int index = Integer.parseInt(fileName);
            NetResult.OfflineBundleResponseInfo info = Util.fromJson(bundleInfos.optString(index),
                    NetResult.OfflineBundleResponseInfo.class);
            // Entries whose JSON gives no info object are skipped silently, with no onResponse
            // call and no config.
            if (info == null) {
                continue;
            }

            if (info.stamp == 0L) {
                info.stamp = now; // 端上给个默认值
            }

            info.scope = scope;
            info.group = group;

            configList.add(info.asServiceConfig());

            callback.onResponse(info, f);
        }

        // Gets only the matched configs, which can be an empty list.
        callback.onFinish(configList);
    }

    interface ICallback {

        /**
         * 针对每个下载下来的包
         *
         * @param info    bundle信息
         * @param rootDir 包根目录
         */
        void onResponse(NetResult.OfflineBundleResponseInfo info, File rootDir);

        /**
         * 所有离线包都处理完之后回调
         *
         * @param configList 最新的注册配置
         */
        void onFinish(List<ServiceConfig> configList);
    }
}
