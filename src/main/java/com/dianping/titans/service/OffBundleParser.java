/*
 * Reads an offline bundle zip whose bundle.json entry is a JSON array describing the other
 * entries. Each of those entries is named by its index in that array. For each described entry,
 * parse fills scope, group and any missing stamp, and collects a ServiceConfig. It hands the
 * entry's stream to the callback only when isResNeed accepts it. onFinish then receives all
 * collected configs, and the zip is closed in the finally block after the callbacks return.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

final class OffBundleParser {

  /**
   * For each entry, isResNeed runs before onRes. Streams passed to onRes come from the open zip,
   * so they must be read within that call.
   */
  interface ICallback {
    boolean isResNeed(NetResult.OfflineBundleResponseInfo info);

    void onRes(NetResult.OfflineBundleResponseInfo info, InputStream stream);

    void onFinish(List<ServiceConfig> configList);
  }

  private static final String TAG = "knb_obpr";

  static void parse(String scope, String group, File pack, ICallback callback) throws Exception {
    InputStream infoIn = null;
    ZipFile zipFile = null;
    try {
      long now = System.currentTimeMillis();
      zipFile = new ZipFile(pack);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      if (entries == null) {
        throw new RuntimeException("no entry");
      }
      ArrayList<ZipEntry> entryArrayList = new ArrayList<>();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        // Only bundle.json is read as metadata; every other entry, directories included, is queued
        // for matching.
        if ("bundle.json".equals(entry.getName())) {
          infoIn = zipFile.getInputStream(entry);
        } else {
          entryArrayList.add(entry);
        }
      }
      if (infoIn == null) {
        throw new RuntimeException("no info");
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 10);
      FileUtil.copyStreamWithClose(infoIn, out);
      JSONArray infoArray = new JSONArray(new String(out.toByteArray()));
      if (KNBWebManager.isDebug()) {
        Log.e(TAG, "info: " + infoArray);
      }
      List<ServiceConfig> configList = new ArrayList<>(infoArray.length());

      for (ZipEntry entry : entryArrayList) {
        String name = entry.getName();
        // The entry name is parsed as an array index, so entry "3" uses element 3. A non-numeric
        // name throws NumberFormatException and ends the parse before onFinish.
        NetResult.OfflineBundleResponseInfo item =
            Util.fromJson(
                infoArray.optString(Integer.parseInt(name)), NetResult.OfflineBundleResponseInfo.class);
        if (item == null) {
          continue;
        }
        // A zero stamp is replaced by the time the parse started.
        if (item.stamp == 0L) {
          item.stamp = now;
        }
        item.scope = scope;
        item.group = group;
        // The config is collected even when the resource is dropped below.
        configList.add(item.asServiceConfig());
        if (!callback.isResNeed(item)) {
          if (KNBWebManager.isDebug()) {
            Log.e(TAG, "dropped: " + name);
          }
          continue;
        }
        callback.onRes(item, zipFile.getInputStream(entry));
      }
      callback.onFinish(configList);
    } finally {
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
