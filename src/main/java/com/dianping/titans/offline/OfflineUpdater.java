/*
 * Runs one offline-bundle update pass as a Runnable: it gathers a result for each scope, then
 * downloads and installs bundles for the scopes that need them. In push mode the results are built
 * locally by comparing pushConfig's bundle hashes with the installed configs. Otherwise a POST
 * lists each enabled horn config's scope, group and installed zip0 hash, and the response supplies
 * the results for each scope. handleUpdateResults then skips, removes or downloads each scope,
 * choosing a diff download when a diff URL exists and the scope's horn config allows diffs. Both
 * download paths end in installBundle, which moves the files into the scope's folder, registers
 * URL rules with OfflineManager and saves the new config. Failures are reported and lead to an
 * OfflineManager reset or to removing or deleting the bundle.
 */
package com.dianping.titans.offline;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineConfigCIPSerializer;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;
import com.dianping.titans.offline.entity.OfflineServerEntity;
import com.dianping.titans.service.BundleUtils2;
import com.dianping.titans.service.FileCleaner;
import com.dianping.titans.utils.UrlConstants;
import com.google.gson.Gson;
import com.sankuai.meituan.android.knb.util.DebugSwitch;
import com.sankuai.meituan.bundle.service.BundleDescriptor;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.bundle.service.DownloadOptions;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.titans.TitansReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineUpdater implements Runnable {
  static {
    com.meituan.android.paladin.b.a("4a54fb97fc1a747631c8885b2d83142b");
  }

  /**
   * A result with status 0 means the scope is current and is only reported; -1 below removes the
   * scope; any other value, such as the 1 set for push results, triggers a download.
   */
  public static int STATUS_LATEST = 0;
  public static int STATUS_NOT_EXIST = -1;

  /**
   * Used only for the install-failure log; the other logs here use OfflineManager.TAG or their own
   * tag.
   */
  private static String logTag = "knb_offline_update";

  // 是否开启debug模式，开启后不走渠道的bundle地址，走测试的
  boolean debugMode;
  /**
   * Built in the constructor from OfflineManager's Retrofit instance and used only by
   * fetchServerUpdates.
   */
  OfflineRequestAPI requestApi;
  /**
   * Selects the branch taken in run; the constructor does not set it, so it stays false unless
   * assigned before run.
   */
  boolean pushMode;
  /**
   * Map of installed configs by scope; it is filled only at the start of fetchServerUpdates, so it
   * stays null in push mode.
   */
  Map<String, OfflineConfig> localConfigs;
  /**
   * Source of push-mode results; when it is null, collectPushUpdates returns false and run ends
   * without doing anything.
   */
  OfflineConfig.PushOfflineConfig pushConfig;
  /**
   * Horn configs indexed by scope, where a later entry with the same scope replaces an earlier
   * one; a scope missing here gets a full download and no listener call.
   */
  Map<String, OfflineHornConfig> hornConfigMap = new ConcurrentHashMap<>();
  /**
   * Kept in its given order and iterated to build the request body.
   */
  List<OfflineHornConfig> hornConfigs;

  /**
   * Needs OfflineManager to already provide a Retrofit instance; a null list throws in the loop
   * below.
   */
  OfflineUpdater(List<OfflineHornConfig> hornConfigs, boolean debugMode) {
    this.hornConfigs = hornConfigs;
    for (OfflineHornConfig hornConfig : hornConfigs) {
      hornConfigMap.put(hornConfig.getScope(), hornConfig);
    }
    this.debugMode = debugMode;
    requestApi = OfflineManager.getInstance().getRetrofit().create(OfflineRequestAPI.class);
  }

  @Override
  public void run() {
    // Each collector fills resultList and returns false to end the pass before any download is
    // handled.
    try {
      List<OfflineServerEntity.ServerResponse> resultList = new ArrayList<>();
      if (pushMode) {
        if (!collectPushUpdates(resultList)) {
          return;
        }
      } else {
        if (!fetchServerUpdates(resultList)) {
          return;
        }
      }
      handleUpdateResults(resultList);
    } catch (Exception e) {
      OfflineManager.trackError("unknown_update_bundle_error", e.getMessage());
      // 捕获所有异常，reset下
      Log.e("Offline Update Error", String.valueOf(e.getMessage()));
      OfflineManager.getInstance().reset();
    }
  }

  /**
   * Builds results without a network request. Each project in the closed list is removed. Each
   * open project whose zip0 hash differs from the installed one has its old data deleted and gets
   * a status-1 result. Projects with no installed config are skipped, so push mode only refreshes
   * scopes already present. Returns false only when pushConfig is null.
   */
  boolean collectPushUpdates(List<OfflineServerEntity.ServerResponse> resultList) {
    if (pushConfig == null) {
      return false;
    }
    // 关闭的项目要删除掉
    for (String scope : pushConfig.getClosedProjectList()) {
      OfflineManager.getInstance().removeBundle(scope);
    }

    // 开启的项目需要查询最新包
    Map<String, OfflineConfig> localConfigMap =
        OfflineManager.getInstance().getLocalConfigs();
    List<OfflineConfig.PushOfflineConfig.BundleInfo> bundleInfoList =
        pushConfig.getBundleInfoList();
    for (OfflineConfig.PushOfflineConfig.BundleInfo bundleInfo : bundleInfoList) {
      OfflineConfig localConfig = localConfigMap.get(bundleInfo.getProject());
      if (localConfig != null) {
        if (!bundleInfo.getZip0Hash()
            .equals(localConfig.getZip0FileHash())) { // 判断是否有更新的，有的话，下载新包，无则忽略

          // 删除老的资源数据
          OfflineManager.getInstance().deleteBundle(localConfig.getScope());

          // Status 1 sends this result to the download branch of handleUpdateResults, and the push
          // project name serves as the scope.
          OfflineServerEntity.ServerResponse serverResponse =
              new OfflineServerEntity.ServerResponse();
          serverResponse.setStatus(1);
          serverResponse.setScope(bundleInfo.getProject());
          serverResponse.setHash(bundleInfo.getHash());
          serverResponse.setZip0Hash(bundleInfo.getZip0Hash());
          // Cleared first, so the result carries no diff unless one of the entries below matches.
          serverResponse.setDiff(null);
          // A diff is attached only when its from value equals the local zip0 hash. Without one,
          // the full bundle is downloaded.
          if (bundleInfo.getDiff() != null && bundleInfo.getDiff().size() != 0) {
            for (OfflineConfig.PushOfflineConfig.Diff diff : bundleInfo.getDiff()) {
              // Example: with a local zip0 hash h1 and diffs listed from h0 and from h1, the h1
              // diff is attached; if only h0 is listed, no diff is set and a full download
              // follows.
              if (localConfig.getZip0FileHash() != null
                  && localConfig.getZip0FileHash().equals(diff.getFrom())) {
                OfflineServerEntity.DiffResult diffResult = new OfflineServerEntity.DiffResult();
                diffResult.setHash(diff.getHash());
                diffResult.setSize(diff.getSize());
                diffResult.setUrl(diff.getUrl());
                serverResponse.setDiff(diffResult);
                break;
              }
            }
          }
          resultList.add(serverResponse);
        }
      }
    }
    return true;
  }

  /**
   * Handles each result on its own; the per-item catch logs the failure and moves on, so one
   * failing scope does not stop the rest.
   */
  void handleUpdateResults(List<OfflineServerEntity.ServerResponse> resultList) {
    int size = resultList.size();
    for (int i = 0; i < size; i++) {
      try {
        OfflineServerEntity.ServerResponse response = resultList.get(i);
        // May be null, for example for a push result whose scope has no horn config.
        OfflineHornConfig offlineHornConfig = hornConfigMap.get(response.getScope());
        if (response.getStatus() == STATUS_LATEST) {
          TitansReporter.getInstance().reportOfflineStage(4, response.getScope(), 40);
          if (DebugSwitch.getInstance().isDebug()) {
            Log.e(OfflineManager.TAG, response.getScope() + "已经是最新包");
          }
        } else if (response.getStatus() == STATUS_NOT_EXIST) {
          TitansReporter.getInstance().reportOfflineStage(4, response.getScope(), 42);
          if (DebugSwitch.getInstance().isDebug()) {
            Log.e(OfflineManager.TAG, response.getScope() + "没有包，卸载所有资源");
          }
          OfflineManager.getInstance().removeBundle(response.getScope());
        } else {
          TitansReporter.getInstance().reportOfflineStage(5, response.getScope(), 0);
          // All four conditions are needed for the diff path; a diff with a URL whose horn config
          // has isDiff false still falls through to the full download.
          if (response.getDiff() != null
              && !TextUtils.isEmpty(response.getDiff().getUrl())
              && offlineHornConfig != null
              && offlineHornConfig.isDiff()) {
            // zip0 -> 增量
            downloadDiffBundle(response, offlineHornConfig);
            // Skips the full download below for this item only.
            continue;
          }
          downloadFullBundle(response, offlineHornConfig);
        }
      } catch (Exception e) {
        Log.e(OfflineManager.TAG, resultList.get(i).getScope() + "离线失败", e);
      }
    }
  }

  /**
   * Sends a single POST covering every horn config whose switcher is on and fills resultList with
   * the results for each scope. Returns false without a request when no config is on. Resets
   * OfflineManager and returns false when the request throws or the response fails validation.
   */
  boolean fetchServerUpdates(List<OfflineServerEntity.ServerResponse> resultList) {
    JSONArray bundleList = new JSONArray();
    // Stored in the field because the same map is read again after the response arrives.
    localConfigs = OfflineManager.getInstance().getLocalConfigs();
    try {
      for (OfflineHornConfig hornConfig : hornConfigs) {
        if (!hornConfig.isSwitcher()) {
          continue;
        }
        JSONObject json = new JSONObject();
        OfflineConfig localConfig = localConfigs.get(hornConfig.getScope());
        json.put("scope", hornConfig.getScope());
        json.put("group", hornConfig.getGroup());
        TitansReporter.getInstance().reportOfflineStage(3, hornConfig.getScope(), 0);
        // Example entry: {"scope":"s","group":"g","hash":""} for a scope with nothing installed
        // yet.
        json.put("hash", localConfig != null ? localConfig.getZip0FileHash() : "");
        bundleList.put(json);
      }
      if (bundleList.length() == 0) {
        return false;
      }
      JSONObject body = new JSONObject();
      body.put("data", bundleList);
      String baseUrl;
      // The test endpoint is used when the manager reports a test environment or when debugMode
      // was passed to the constructor.
      if (OfflineManager.getInstance().isTestEnv() || debugMode) {
        baseUrl = "http://bundle-server.test.example/bundles/v2";
      } else {
        baseUrl = UrlConstants.offlineBundlesUrl;
      }
      Response<OfflineServerEntity.ServerResponseList> rsp =
          requestApi.getOfflineBundles(baseUrl, body).execute();
      OfflineServerEntity.ServerResponseList resp = null;
      OfflineException error = null;
      // The checks run in order and the first failure wins: no response, an unsuccessful HTTP
      // response, a null body, a status other than 1, then a null result list.
      if (rsp == null) {
        error = new OfflineException(2000, "no response");
      } else if (!rsp.isSuccessful()) {
        error = new OfflineException(2000, "server failed: " + rsp.code());
      } else {
        resp = rsp.body();
        if (resp == null) {
          error = new OfflineException(2000, "no bundle");
        } else if (resp.getStatus() != 1) {
          error = new OfflineException(2000, "status error: " + resp.getStatus());
        } else if (resp.getResult() == null) {
          error = new OfflineException(2000, "no result");
        }
      }
      // On any of those failures the pass ends here, before any result is handled.
      if (error != null) {
        OfflineManager.getInstance().reset();
        return false;
      }
      List<OfflineServerEntity.ServerResponse> results = resp.getResult();
      // Old data is deleted before download only when the result needs an update (status above 0)
      // and the scope has no installed config or canUseOldBundle is false; otherwise the installed
      // bundle stays until installBundle replaces its folder.
      for (OfflineServerEntity.ServerResponse serverResponse : results) {
        OfflineConfig localConfig = localConfigs.get(serverResponse.getScope());
        if (localConfig == null || !localConfig.canUseOldBundle()) {
          if (serverResponse.getStatus() > 0) {
            // 删除旧包
            OfflineManager.getInstance().deleteBundle(serverResponse.getScope());
          }
        }
      }
      // Every result, including those with status 0 and -1, is passed on to handleUpdateResults.
      resultList.addAll(resp.getResult());
      return true;
    } catch (Exception e) {
      OfflineManager.trackError("meta", e.getMessage());
      Log.e(OfflineManager.TAG, "发起离线更新请求到远端失败", e);
      OfflineManager.getInstance().reset();
    }
    return false;
  }

  /**
   * 使用增量更新，会使用当前包进行比对
   *
   * @param response      更新请求
   * @param offlineConfig 离线配置
   */
  void downloadDiffBundle(
      final OfflineServerEntity.ServerResponse response,
      final OfflineHornConfig offlineConfig) {
    // Three descriptors go to downloadDiff: the diff file itself with its hash, URL and size, the
    // installed bundle identified by its zip0 hash, and the expected result identified by the new
    // zip0 hash.
    BundleDescriptor targetBundle = new BundleDescriptor();
    targetBundle.md5 = response.getDiff().getHash();
    targetBundle.url = response.getDiff().getUrl();
    targetBundle.size = response.getDiff().getSize();

    // 获取离线配置
    OfflineConfig localConfig =
        OfflineManager.getInstance().getLocalConfigs().get(response.getScope());
    BundleDescriptor sourceBundle = new BundleDescriptor();
    sourceBundle.md5 = localConfig.getZip0FileHash();
    BundleDescriptor diffBundle = new BundleDescriptor();
    diffBundle.md5 = response.getZip0Hash();
    DownloadOptions downloadOptions = new DownloadOptions();
    downloadOptions.bringToFront = true;
    BundleService.downloadDiff(100, targetBundle,
                             diffBundle, sourceBundle, downloadOptions,
                             new BundleService.DownloadCallback() {
                                 @Override
                                 public void onFailed(int errorCode) {
                                   // The listener receives an Error whose message is the numeric
                                   // error code, and the scope is then removed with removeBundle.
                                   OfflineManager.trackError("diff",
                                       response.getScope() + ": errorCode" + errorCode
                                           + " bundle: " + response.getUrl()); // 下载失败
                                   if (DebugSwitch.getInstance().isDebug()) {
                                     Log.e(OfflineManager.TAG,
                                         response.getGroup() + "增量包安装失败");
                                   }
                                   if (offlineConfig != null && offlineConfig.getListener() != null) {
                                     offlineConfig.getListener().onFinished(offlineConfig,
                                         new Error("" + errorCode));
                                   }
                                   TitansReporter.getInstance().reportOfflineStage(6, response.getScope(), 60);
                                   OfflineManager.getInstance().removeBundle(response.getScope());
                                 }

                                 @Override
                                 public void onSuccess(File rootDir) {
                                     if (DebugSwitch.getInstance().isDebug()) {
                                         Log.e(OfflineManager.TAG, response.getGroup() + "增量包下载成功");
                                     }
                                   // Both download paths end in installBundle with the directory
                                   // that the bundle service delivered.
                                   installBundle(response, rootDir, offlineConfig);
                                 }
                             });
    }

    /**
   * 下载全量包
   *
   * @param response      更新请求
   * @param offlineConfig 离线配置
   */
    void downloadFullBundle(final OfflineServerEntity.ServerResponse response,
                            final OfflineHornConfig offlineConfig) {
        // Full download: the target is the whole bundle given by hash and URL, and diffBundle
        // carries the new zip0 hash; unlike the diff path, no size is set.
        BundleDescriptor targetBundle = new BundleDescriptor();
        targetBundle.md5 = response.getHash();
        targetBundle.url = response.getUrl();
        BundleDescriptor diffBundle = new BundleDescriptor();
        diffBundle.md5 = response.getZip0Hash();
        DownloadOptions downloadOptions = new DownloadOptions();
        downloadOptions.bringToFront = true;
        BundleService.download(100, targetBundle,
                             diffBundle, downloadOptions,
                             new BundleService.DownloadCallback() {
                                 @Override
                                 public void onFailed(int errorCode) {
                                   OfflineManager.trackError("full",
                                       response.getScope() + ": errorCode" + errorCode
                                           + " bundle: " + response.getUrl()); // 下载失败
                                   TitansReporter.getInstance().reportOfflineStage(6, response.getScope(), 61);
                                   if (DebugSwitch.getInstance().isDebug()) {
                                     Log.e(OfflineManager.TAG,
                                         response.getGroup() + "全量包安装失败");
                                   }
                                   if (offlineConfig != null && offlineConfig.getListener() != null) {
                                     offlineConfig.getListener().onFinished(offlineConfig,
                                         new Error("" + errorCode));
                                   }
                                   // On a failed full download the scope's data goes through
                                   // deleteBundle, whereas a failed diff download calls
                                   // removeBundle.
                                   OfflineManager.getInstance().deleteBundle(response.getScope());
                                 }

                                 @Override
                                 public void onSuccess(File rootDir) {
                                   installBundle(response, rootDir, offlineConfig);
                                 }
                             });
    }

    /**
   * 安装bundle
   *
   * @param response      更新请求
   * @param rootDir       bundle根目录
   * @param offlineConfig 离线配置
   */
    void installBundle(OfflineServerEntity.ServerResponse response, File rootDir,
                       OfflineHornConfig offlineConfig) {
        // The delivered directory's name is saved as the scope's zip0 hash, so it is the value
        // that the next update sends to the server or compares with the push config.
        String rootName = rootDir.getName();
        File dstDir;
        String folderName = BundleUtils2.toSafeName(response.getScope());
        try {
            File bundleDir = OfflineManager.getInstance().getBundleDir();
            // Each scope installs into its own folder under the manager's bundle directory, and
            // any earlier contents are deleted first so files from an older bundle do not remain.
            dstDir = new File(bundleDir, folderName);
            if (dstDir.exists()) {
                // 如果存在那么就删掉这个目录
                FileCleaner.deleteAndMeasure(dstDir);
            }
            // mkdirs returns false when the folder cannot be created, and that aborts the install
            // through the catch below.
            if (!dstDir.mkdirs()) {
                // 创建目录失败
                throw new IOException("mkdir fail");
            }

            // bundle.json must hold a JSON array; entry i describes the file named i in rootDir,
            // and an entry and its file are paired only by that index.
            File offlienConfigFile = new File(rootDir, "bundle.json");
            if (!offlienConfigFile.exists()) {
                throw new IOException("Bundle JSON File required");
            }
            JSONArray infoArray = new JSONArray(readFileToString(offlienConfigFile));
            List<OfflineRuleItem> ruleItemList = new ArrayList<>();
            for (int index = 0; index < infoArray.length(); index++) {
                JSONObject extra = infoArray.getJSONObject(index);
                String url = extra.optString("url");
                boolean noQuery = extra.optBoolean("noQuery");
                // Each entry needs a headers string holding a JSON object with a Content-Type
                // value; without one, the calls below throw and the whole install falls into the
                // catch.
                String headerString = extra.optString("headers");
                HashMap headerMap = new Gson().fromJson(headerString, HashMap.class);
                String contentType = (String) headerMap.get("Content-Type");
                // The html flag is true when the content type contains html, as in "text/html;
                // charset=utf-8", and false for "application/javascript".
                String mime = BundleUtils2.mimeType(url, contentType.contains("html"));
                File source = new File(rootDir, index + "");
                File dest = new File(dstDir, index + "");
                // 将资源文件移动到目标目录
                source.renameTo(dest);
                // Rules are registered with the manager one at a time inside this loop, before the
                // config is saved.
                OfflineRuleItem item = new OfflineRuleItem();
                item.setMime(mime);
                item.setNoQuery(noQuery);
                item.setUrl(url);
                item.setHeaders(headerMap);
                item.setContentType(contentType);
                item.setResourcePath(dest.getAbsolutePath());
                item.setProject(response.getScope());
                ruleItemList.add(item);
                OfflineManager.getInstance().addRule(url, item);
            }
            // The saved config links the scope to its group, its zip0 hash and all of its rules,
            // and the cache store keys it by scope.
            OfflineConfig localConfig = new OfflineConfig();
            localConfig.setGroup(response.getGroup());
            localConfig.setScope(response.getScope());
            localConfig.setZip0FileHash(rootName);
            localConfig.setResource(ruleItemList);
            OfflineManager.getInstance()
                    .getCacheStore()
                    .save(response.getScope(), localConfig, new OfflineConfigCIPSerializer());
            // The listener gets null on success, while the catch below passes it the wrapped
            // exception.
            if (offlineConfig != null && offlineConfig.getListener() != null) {
                offlineConfig.getListener().onFinished(offlineConfig, null);
            }
            if (DebugSwitch.getInstance().isDebug()) {
                Log.e(OfflineManager.TAG, response.getScope() + "资源解析成功");
            }
            TitansReporter.getInstance().reportOfflineStage(6, response.getScope(), 0);
        } catch (Exception e) {
            OfflineManager.trackError("register", response.getScope() + " bundle:" + response.getUrl()
                + " ex: " + e.getMessage());
            Log.e(logTag, "解析离线包异常", e);
            if (offlineConfig != null && offlineConfig.getListener() != null) {
                offlineConfig.getListener()
                        .onFinished(offlineConfig, new Exception(e));
            }
            TitansReporter.getInstance().reportOfflineStage(6, response.getScope(), 70);
            OfflineManager.getInstance().removeBundle(response.getScope());
        }
    }

    /**
     * Joins lines with no separator, so line breaks are dropped; JSON parsing is unaffected
     * because raw line breaks in JSON can only appear as whitespace between tokens.
     */
    private String readFileToString(File file) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }
}
