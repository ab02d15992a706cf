/*
 * Keeps per-scope offline web bundles up to date and keeps their on-disk cache within a size
 * limit. triggerOfflineBundleUpdate queues a retry pass for cache files whose earlier write
 * failed, then an update task on the IO thread. The task sends one query listing each scope's
 * local hash. For each returned bundle it reports the bundle as latest, unregisters its scope, or
 * downloads a diff or full package through BundleService and hands the result to parseAndSave.
 * Every write or delete of a cached file goes through ResourceRWGuarder, so a key being read is
 * skipped rather than overwritten. latestBundleHash is process-wide state, written by the fetch
 * step and readable by any caller.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.service.NetResult.OfflineBundle;
import com.dianping.titans.service.NetResult.OfflineBundleDiff;
import com.dianping.titans.service.NetResult.OfflineBundleResponseInfo;
import com.dianping.titans.service.NetResult.OfflineBundleResult;
import com.dianping.titans.utils.Constants;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.bundle.service.BundleDescriptor;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.bundle.service.DownloadOptions;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.titans.TitansReporter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineResponseManager {
  private static final String TAG = "knb_orm";
  /**
   * Cleaning starts only above 100 MiB (104,857,600 bytes).
   */
  private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
  /**
   * Cleaning stops once the total drops below 75% of the maximum, 78,643,200 bytes, so each
   * cleaning pass frees a margin instead of stopping right at the limit.
   */
  private static final long CLEAN_THRESHOLD_CACHE_SIZE = (long) (MAX_CACHE_SIZE * 0.75);
  /**
   * These codes travel in SWException to request listeners; 0 means success.
   */
  public static final int ERROR_BUNDLE_SUCCEED = 0,
          // 解析获取 bundle 信息时异常
          ERROR_BUNDLE_INFO = 2000,
          // 本地已有最新 bundle
          LATEST_BUNDLE = 2001,
          // 之前注册过相应的 bundle 并做了持久化存储，但是服务器没有对应的 bundle 信息，导致反注册
          ERROR_BUNDLE_AUTO_UNREGISTER = 2002,
          // bundle 文件下载失败
          ERROR_BUNDLE_DOWNLOAD = 2003,
          // 包差异更新（差分包文件下载或合并或解析）失败
          ERROR_BUNDLE_DIFF = 2004,
          // 自动注册失败
          ERROR_BUNDLE_REGISTER = 2005,
          ERROR_BUNDLE_OTHER = 2019;

  static {
    b.a("b637bfa88b2dd3340d9ba33563efd1d6");
  }

  /**
   * Maps scope to the newest known bundle hash. It is a ConcurrentHashMap because the IO-thread
   * task writes it while other threads may read it.
   */
  private static Map<String, String> latestBundleHash = new ConcurrentHashMap<>();

  public static String getLatestBundleHash(String scope) {
    return latestBundleHash.get(scope);
  }

  public static void setLatestBundleHash(String scope, String hash) {
    // ConcurrentHashMap rejects null values, so a null hash is stored as an empty string. The
    // getter then returns "" for a cleared scope and null only for a scope never set.
    OfflineResponseManager.latestBundleHash.put(scope, hash == null ? "" : hash);
  }

  public static boolean triggerOfflineBundleUpdate(Context context, OfflineBundleRequest request) {
    if (request == null) {
      return false;
    }
    // A null request returns false and schedules nothing.
    return triggerOfflineBundleUpdate(context, Collections.singletonList(request));
  }

  public static boolean triggerOfflineBundleUpdate(Context context, List<OfflineBundleRequest> requests) {
    // Returns false without scheduling when the list is null or empty, when ServiceWorkerManager
    // cannot be created, or when the switch_using_offline config is off.
    if (requests == null || requests.isEmpty() || !ServiceWorkerManager.createInstance(context)) {
      return false;
    }
    KNBRuntime.getRuntime().setContext(context);
    if (!KNBConfig.getBooleanConfig("switch_using_offline", true)) {
      return false;
    }
    // 先重试上次写入失败的文件，再执行更新任务
    final KNBRuntime runtime = KNBRuntime.getRuntime();
    // The retry pass is submitted before the update task. The returned value reflects only whether
    // the update task was accepted.
    runtime.executeOnIOThread(new RetryUpdateRunnable());
    return runtime.executeOnIOThread(new OfflineBundleUpdateTask(requests));
  }

  /**
   * The temp dir holds data files plus an info file mapping each data file name to its serialized
   * response info. This pass writes each still-useful file into the cache and rewrites the info
   * file so it covers only the files left behind.
   */
  private static class RetryUpdateRunnable implements Runnable {
    @Override
    public void run() {
      try {
        File retryDir = FileUtil.getTmpDir();
        // 排除 off-bundle- 开头的配置文件，其余上次失败文件尝试重试写入缓存中，判断是否重试成功，最后更新重试配置
        File[] files = retryDir.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            return !name.startsWith("off-bundle-");
          }
        });
        // With nothing to retry, the whole temp dir is removed and the info file is not read.
        if (files == null || files.length < 1) {
          FileUtil.deleteFileForce(retryDir);
          return;
        }
        // 处理数据
        boolean accept, delete;
        OfflineBundleResponseInfo info = null;
        CacheInfo cacheInfo = null;
        File retryInfoFile = FileUtil.getTmpOfflineBundleInfoFile();
        String retryStr = FileUtil.readFile(retryInfoFile);
        // Unparseable info content makes this constructor throw. The pass then ends in the catch
        // and leaves every file in place.
        JSONObject retryObj = new JSONObject(retryStr);
        JSONObject retryRemainObj = new JSONObject();
        String name, retryResponse;
        for (File file : files) {
          name = file.getName();
          retryResponse = retryObj.optString(name);
          info = Util.fromJson(retryResponse, OfflineBundleResponseInfo.class);
          // A file is written only if its info parses and its stamp is newer than the cached
          // entry. For example, info stamp 5 against cached stamp 7 makes it stale, and it is
          // deleted.
          accept = info != null;
          if (accept) {
            accept = isOfflineResponseYounger(info, info.scope);
          }
          if (!accept) {
            delete = true;
          } else {
            // 写入不成功的，保留文件并记录其配置，保持文件配置和文件一致
            cacheInfo = info.asCacheInfo();
            // The stream is closed inside the call. Success means the temp copy can go. A refused
            // lock or a failed write keeps the file and re-records its info.
            delete = write2cacheWithCloseStream(new FileInputStream(file), cacheInfo);
            if (!delete) {
              retryRemainObj.put(name, info.toString());
            }
          }
          if (delete) {
            file.delete();
          }
        }
        // Only the surviving entries are written back, so entries for written or stale files
        // disappear from the info file.
        FileUtil.writeFile(FileUtil.getTmpOfflineBundleInfoFile(), retryRemainObj.toString());
        if (retryRemainObj.length() > 0) {
          Log.w(TAG, "retry remain: " + retryRemainObj);
        }
      } catch (Exception e) {
        if (KNBWebManager.isDebug()) {
          Log.e(TAG, null, e);
        }
      }
    }
  }

  public static void triggerSpaceClean(Context context) {
    if (!ServiceWorkerManager.createInstance(context)) {
      return;
    }
    // The scan runs on the thread pool and any failure is swallowed; debug builds log it.
    KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
      @Override
      public void run() {
        try {
          // 先直接清理下载根目录下文件
          File scopeRoot = FileUtil.getBaseDir();
          File[] files = scopeRoot.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
              return file.isFile();
            }
          });
          if (files != null) {
            for (File file : files) {
              // Only plain files at the base root are removed; scope and temp subdirectories stay.
              file.delete();
            }
          }
          long baseCacheSize = FileUtil.getFileSize(scopeRoot);
          // 再清理临时文件夹，如果存在
          File fileTmpCache = FileUtil.getTmpDir();
          long fileTmpSize = FileUtil.getFileSize(fileTmpCache);
          if (fileTmpSize > 0) {
            KNBRuntime.getRuntime().executeOnIOThread(new Runnable() {
              @Override
              public void run() {
                try {
                  FileUtil.deleteFileForce(FileUtil.getTmpDir());
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            });
            // The temp size is taken off the measured total because that directory is deleted on
            // the IO thread.
            baseCacheSize -= fileTmpSize;
          }
          // For example, 120 MiB after the temp deduction exceeds the maximum. Scopes are then
          // trimmed in getScopeUsage order until the running total is under 75 MiB.
          if (baseCacheSize <= MAX_CACHE_SIZE) {
            return;
          }
          CacheManager cacheManager = CacheManager.getInstance();
          long totalCacheSize = baseCacheSize;
          for (String scope : cacheManager.getScopeUsage()) {
            // 先清理 scope 下的缓存文件，不够再连同 bundle 目录一起清理
            totalCacheSize -= deleteScopeCacheFile(scope, false);
            if (totalCacheSize < CLEAN_THRESHOLD_CACHE_SIZE) {
              return;
            }
            totalCacheSize -= deleteScopeCacheFile(scope, true);
            if (totalCacheSize < CLEAN_THRESHOLD_CACHE_SIZE) {
              return;
            }
            cacheManager.removeUsage(scope);
          }
        } catch (Throwable e) {
          if (KNBWebManager.isDebug()) {
            Log.e(TAG, null, e);
          }
        }
      }
    });
  }

  // 删除 scope 下的缓存文件，isAll 时连同 bundle 目录一起删除；返回清理的大小
  private static long deleteScopeCacheFile(String scope, boolean isAll) throws IOException {
    File scopeDir = FileUtil.getScopeDir(scope);
    if (!scopeDir.exists()) {
      return 0;
    }
    long totalCleanCache = 0;
    if (isAll) {
      // The bundle size is counted before its deletion is queued. The returned total therefore
      // includes space that is freed later on the IO thread.
      final File bundle = FileUtil.getOfflineBundleDir(scope);
      totalCleanCache += FileUtil.getFileSize(bundle);
      KNBRuntime.getRuntime().executeOnIOThread(new Runnable() {
        public void run() {
          FileUtil.deleteFileForce(bundle);
        }
      });
    }
    long cleanCache = 0;
    File[] files = scopeDir.listFiles();
    String name;
    for (File file : files) {
      if (file.isDirectory()) {
        continue;
      }
      name = file.getName();
      cleanCache = file.length();
      // A file is deleted only if no reader holds its key and no writer has flagged it; otherwise
      // it is skipped and not counted.
      if (!ResourceRWGuarder.checkAndSetWrite(name, false, true)) {
        continue;
      }
      try {
        if (file.delete()) {
          totalCleanCache += cleanCache;
          // Cache info is removed only when the file really was deleted.
          CacheManager.getInstance().removeCacheInfo(scope, name);
        }
      } finally {
        // The write flag taken above is always released, even if delete throws.
        ResourceRWGuarder.checkAndSetWrite(name, true, false);
      }
    }
    return totalCleanCache;
  }

  /**
   * Removes both the scope's cache files and its bundle directory off the caller's thread; errors
   * are logged only in debug builds.
   */
  static void clearScopeAsync(final String scope) {
    KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
      public void run() {
        try {
          deleteScopeCacheFile(scope, true);
        } catch (Throwable e) {
          if (KNBWebManager.isDebug()) {
            Log.e(TAG, null, e);
          }
        }
      }
    });
  }

  /**
   * The lookup key comes from the response URL. The result is true when no entry is cached or the
   * stamp is strictly greater; equal stamps give false.
   */
  private static boolean isOfflineResponseYounger(OfflineBundleResponseInfo response, String scope) {
    if (response == null) {
      return false;
    }
    String cacheKey = FileUtil.getCacheKey(response.url, false);
    CacheInfo cacheInfo = CacheManager.getInstance().getCacheInfo(scope, cacheKey);
    return cacheInfo == null || response.stamp > cacheInfo.stamp;
  }

  /**
   * Returns false when the key is being read or written, or when writing fails. The outer finally
   * closes the stream in every case, including a refused lock.
   */
  static boolean write2cacheWithCloseStream(InputStream zipEntryStream, CacheInfo cacheInfo) {
    String key = null;
    try {
      String scope = cacheInfo.scope;
      key = cacheInfo.key;
      if (!ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
        return false;
      }
      try {
        File file = FileUtil.getScopeDir(scope);
        File cacheFile = new File(file, key);
        FileUtil.writeFileWithClose(cacheFile, zipEntryStream);
        // Cache info is saved only after the file is fully written, so a failed write records no
        // metadata.
        CacheManager.getInstance().saveCacheInfo(cacheInfo);
        return true;
      } catch (Throwable e) {
        if (KNBWebManager.isDebug()) {
          Log.e(TAG, null, e);
        }
      } finally {
        ResourceRWGuarder.checkAndSetWrite(key, true, false);
      }
    } finally {
      Util.closeCloseable(zipEntryStream);
    }
    return false;
  }

  private static class OfflineBundleUpdateTask implements Runnable {
    /**
     * Used as a set, with every value null. Each request is removed as its outcome is reported, so
     * what remains are unfinished requests.
     */
    final HashMap<OfflineBundleRequest, Object> requests = new HashMap<>();
    final Api api;
    long startStamp;

    OfflineBundleUpdateTask(List<OfflineBundleRequest> requests) {
      int size = requests.size();
      for (int i = 0; i < size; i++) {
        this.requests.put(requests.get(i), null);
        // Stage 3 is reported per request with code 0 when the task is built.
        TitansReporter.getInstance().reportOfflineStage(3, requests.get(i).getScope(), 0);
      }
      this.api = ServiceWorkerManager.getInstance().getRetrofit().create(Api.class);
    }

    private void notifyAndRemoveAll(Throwable error) {
      if (requests.isEmpty()) {
        return;
      }
      // Iterates a copy because notifyAndRemove mutates the map.
      HashSet<OfflineBundleRequest> clone = new HashSet<>(requests.keySet());
      for (OfflineBundleRequest item : clone) {
        notifyAndRemove(item, error);
      }
    }

    private void notifyAndRemove(OfflineBundleRequest request, Throwable error) {
      if (KNBWebManager.isDebug() && error != null) {
        Log.e(TAG, request.scope + "-" + request.group + " update error:" + error.getMessage());
      }
      // 集中处理自动注册问题
      if (request.autoRegister && error != null) {
        ServiceWorkerManager.getInstance().unregister(request.scope);
      }
      OfflineBundleRequest.IRequestListener listener = request.listener;
      if (listener != null) {
        listener.onFinished(request, error);
      }

      requests.remove(request);
    }

    /**
     * newInfo describes the diff package, mainInfo the expected merged hash, and oldInfo the local
     * hash from fetchLastBundleInfo. BundleService merges them, and a successful result directory
     * goes to parseAndSave.
     */
    private void diffFlow(final String diffUrl, final OfflineBundle bundle, final OfflineBundleRequest request) throws IOException {

      BundleDescriptor newInfo = new BundleDescriptor();
      newInfo.md5 = bundle.diff.hash;
      newInfo.url = bundle.diff.url;
      newInfo.size = bundle.diff.size;


      BundleDescriptor oldInfo = new BundleDescriptor();
      oldInfo.md5 = request.hash;


      BundleDescriptor mainInfo = new BundleDescriptor();
      mainInfo.md5 = bundle.hash;

      DownloadOptions parseConfig = new DownloadOptions();
      parseConfig.bringToFront = true;

      BundleService.downloadDiff(100, newInfo, mainInfo, oldInfo, parseConfig, new BundleService.DownloadCallback() {
        @Override
        public void onFailed(int errorCode) {
          int error;
          // Download error codes are mapped to the stage 6 report codes: 1, 5 and 8 map to 60, 62
          // and 61, and others map to -1.
          switch (errorCode) {
            case 1:
              error = 60;
              break;
            case 5:
              error = 62;
              break;
            case 8:
              error = 61;
              break;
            default:
              error = -1;
              break;
          }
          TitansReporter.getInstance().reportOfflineStage(6, request.getScope(), error);
          Log.e(TAG, "onFailed" + errorCode);
          notifyAndRemove(request, new SWException(ERROR_BUNDLE_DIFF, "patch failed"));
        }

        @Override
        public void onSuccess(File resultFile) {
          Log.e(TAG, "onSuccess: " + resultFile);
          TitansReporter.getInstance().reportOfflineStage(6, request.getScope(), 0);
          OfflineBundleUpdateTask.this.parseAndSave(bundle, request, resultFile);
        }
      });
    }

    /**
     * 全量包流程
     *
     * @param bundle  平台给的响应参数
     * @param request 自定义请求对象
     * @throws IOException IO异常
     */
    private void bundleFlow(final OfflineBundle bundle, final OfflineBundleRequest request) throws IOException {
      // Full-package download. oldInfo carries the server's zip0Hash alongside the package's own
      // hash and URL.
      BundleDescriptor mainInfo = new BundleDescriptor();
      mainInfo.md5 = bundle.hash;
      mainInfo.url = bundle.url;

      BundleDescriptor oldInfo = new BundleDescriptor();
      oldInfo.md5 = bundle.zip0Hash;

      DownloadOptions parseConfig = new DownloadOptions();
      parseConfig.bringToFront = true;
      BundleService.download(100, mainInfo, oldInfo, parseConfig, new BundleService.DownloadCallback() {
        @Override
        public void onFailed(int errorCode) {
          int error;
          // Only codes 1 and 5 are mapped here, to 60 and 62; others report -1.
          switch (errorCode) {
            case 1:
              error = 60;
              break;
            case 5:
              error = 62;
              break;
            default:
              error = -1;
              break;
          }
          TitansReporter.getInstance().reportOfflineStage(6, request.getScope(), error);
          if (KNBWebManager.isDebug()) {
            Log.e(TAG, "onFailed" + errorCode);
          }
          notifyAndRemove(request, new SWException(ERROR_BUNDLE_DOWNLOAD, "bundle failed ;" + "errCode=" + errorCode));
        }

        @Override
        public void onSuccess(File resultFile) {
          if (KNBWebManager.isDebug()) {
            Log.e(TAG, "onSuccess: " + resultFile);
          }
          TitansReporter.getInstance().reportOfflineStage(6, request.getScope(), 0);
          OfflineBundleUpdateTask.this.parseAndSave(bundle, request, resultFile);
        }
      });
    }

    /**
     * Replaces the scope directory with the downloaded one. The parser renames each resource to
     * its cache key as it saves the cache info, and optionally registers the scope's configs.
     */
    private void parseAndSave(OfflineBundle bundle, final OfflineBundleRequest request, final File dir) {
      try {
        String scope = request.scope;
        File scopeDir = FileUtil.getScopeDir(scope);
        if (scopeDir.exists()) {
          FileUtil.deleteFileForce(scopeDir);
        }
        dir.renameTo(scopeDir);
        final String finalScope = scope;
        OfflineBundleParser.parse(scope, request.group, scopeDir, new OfflineBundleParser.ICallback() {
          @Override
          public void onResponse(OfflineBundleResponseInfo response, File cacheFile) {
            CacheManager cacheManager = CacheManager.getInstance();
            CacheInfo cacheInfo = response.asCacheInfo();
            cacheManager.saveCacheInfo(cacheInfo);
            File renameFile = new File(cacheFile.getParent(), cacheInfo.key);
            cacheFile.renameTo(renameFile);
          }

          @Override
          public void onFinish(List<ServiceConfig> configs) {
            if (request.autoRegister && !ServiceWorkerManager.getInstance().register(request.scope, configs)) {
              TitansReporter.getInstance().reportOfflineStage(7, finalScope, 70);
              notifyAndRemove(request, new SWException(ERROR_BUNDLE_REGISTER, "register failed"));
            } else {
              TitansReporter.getInstance().reportOfflineStage(7, finalScope, 0);
            }
          }
        });
        CacheManager.getInstance().saveOfflineBundleInfo(scope, bundle);
        // A failed registration in onFinish has already notified and removed the request. This
        // check stops a second, successful notification.
        if (requests.containsKey(request)) {
          notifyAndRemove(request, null);
        }
      } catch (Exception e) {
        // Any exception reports stage 7 code 70 and finishes the request with ERROR_BUNDLE_DIFF.
        TitansReporter.getInstance().reportOfflineStage(7, request.scope, 70);
        notifyAndRemove(request, new SWException(ERROR_BUNDLE_DIFF, e));
      }
    }

    /**
     * Builds one query entry per request and posts it. On any failed response it fails every
     * remaining request and returns false. On success it fills responseList with the server's
     * bundles and returns true.
     */
    private boolean fetchLastBundleInfo(List<OfflineBundle> responseList) throws IOException, JSONException {
      CacheManager cacheManager = CacheManager.getInstance();
      JSONArray array = new JSONArray();
      String scope, group, zip0Hash;
      JSONObject json;
      // 遍历副本，notifyAndRemove 会从 requests 中移除
      for (OfflineBundleRequest request : new HashSet<>(requests.keySet())) {
        scope = request.scope;
        if (TextUtils.isEmpty(scope)) {
          notifyAndRemove(request, new RuntimeException("empty scope"));
          continue;
        }
        group = request.group;
        if (TextUtils.isEmpty(group)) {
          group = "default";
          // The default group is written back onto the request so findRequest can match the
          // server's reply for it.
          request.group = "default";
        }
        OfflineBundle bundle = cacheManager.getOfflineBundleInfo(scope);
        zip0Hash = bundle == null ? null : bundle.zip0Hash;
        if (!TextUtils.isEmpty(zip0Hash)) {
          BundleDescriptor zipInfo = new BundleDescriptor();
          zipInfo.md5 = zip0Hash;
          // A recorded hash counts only while BundleService still holds that package. Otherwise
          // the hash is sent as null and a full download follows.
          if (!BundleService.exists(100, zipInfo)) {
            // 本地已无对应缓存
            zip0Hash = null;
          }
        }
        request.isDiffUpdate = !TextUtils.isEmpty(zip0Hash); // 本地无 bundle 信息不差分
        request.hash = zip0Hash;
        json = new JSONObject();
        json.put("scope", scope);
        json.put("group", group);
        json.put("hash", zip0Hash);
        // Records the local hash before the server answers; a null hash is stored as "".
        OfflineResponseManager.setLatestBundleHash(scope, zip0Hash);
        array.put(json);
      }
      JSONObject requestParam = new JSONObject();
      requestParam.put("data", array);
      Response<OfflineBundleResult> response;

      String bundleUrl = Constants.BUNDLE_URL;
      // Debug builds or the Titans debug switch use a different endpoint.
      if (KNBWebManager.isDebug() || EnvUtil.self().debugTitans()) {
        bundleUrl = "http://bundle-server.staging.example/bundles/v2";
      }

      response = api.getOfflineBundles(bundleUrl, requestParam).execute();
      Throwable error = null;
      OfflineBundleResult bundleResult = null;
      // The do-while(false) lets each check exit at the first error found.
      do {
        if (response == null) {
          error = new SWException(ERROR_BUNDLE_INFO, "no response");
          break;
        }
        if (!response.isSuccessful()) {
          error = new SWException(ERROR_BUNDLE_INFO, "server failed: " + response.code());
          break;
        }
        bundleResult = response.body();
        if (bundleResult == null) {
          error = new SWException(ERROR_BUNDLE_INFO, "no bundle");
        } else if (bundleResult.status != 1) {
          error = new SWException(ERROR_BUNDLE_INFO, "status error: " + bundleResult.status);
        } else if (bundleResult.result == null) {
          error = new SWException(ERROR_BUNDLE_INFO, "no result");
        }
      } while (false);
      if (error != null) {
        notifyAndRemoveAll(error);
        return false;
      }
      // status > 0 表示这个 scope 资源有更新，记录最新 hash
      for (OfflineBundle item : bundleResult.result) {
        if (item.status > 0) {
          OfflineResponseManager.setLatestBundleHash(item.scope, item.zip0Hash);
        }
      }
      responseList.addAll(bundleResult.result);
      return true;
    }

    /**
     * Linear search on scope and group, which fetchLastBundleInfo has made non-empty. The first
     * match is returned, or null when no request matches.
     */
    private OfflineBundleRequest findRequest(String scope, String group) {
      for (OfflineBundleRequest value : requests.keySet()) {
        if (value.scope.equals(scope) && value.group.equals(group)) {
          return value;
        }
      }
      return null;
    }

    @Override
    public void run() {
      try {
        TitansReporter taitansMonitor = TitansReporter.getInstance();
        startStamp = System.currentTimeMillis();
        // 请求最新 bundle info
        List<OfflineBundle> responseList = new ArrayList<>(requests.size());
        // On a failed fetch every request has already been notified, so the task just ends.
        if (!fetchLastBundleInfo(responseList)) {
          return;
        }
        // 逐个处理返回的 bundle
        int size = responseList.size();
        for (int i = 0; i < size; i++) {
          OfflineBundle bundle = responseList.get(i);
          OfflineBundleRequest request = findRequest(bundle.scope, bundle.group);
          // Bundles with no matching request are skipped.
          if (request == null) {
            continue;
          }
          // 记录该 scope 的最近更新时间
          OfflineConfigManager.setLastUpdateByScope(request.scope);

          int status = bundle.status;
          // Status 0 means the local bundle is current, -1 means the server no longer has it, and
          // any other value means an update is to be downloaded.
          if (status == 0) {
            // 本地已有最新 bundle 情况下（或包更新后）
            taitansMonitor.reportOfflineStage(4, bundle.scope, 40);
            // Notified directly so an auto-registered, up-to-date bundle is not unregistered.
            if (request.listener != null) {
              request.listener.onFinished(request, new SWException(LATEST_BUNDLE, "latest bundle"));
            }
            requests.remove(request);
          } else if (status == -1) {
            // 之前注册过相应的 bundle 并做了持久化存储了，但是现在没有对应的 bundle 信息了
            taitansMonitor.reportOfflineStage(4, bundle.scope, 42);
            boolean unregisterSuc = ServiceWorkerManager.getInstance().unregister(bundle.scope);
            notifyAndRemove(request, new SWException(ERROR_BUNDLE_AUTO_UNREGISTER, unregisterSuc ? "succeed" : "failed"));
          } else {
            taitansMonitor.reportOfflineStage(4, bundle.scope, 41);
            final OfflineBundleDiff diffInfo = bundle.diff;
            // 可能 diffInfo 为空、或 diffInfo 的字段不完整
            if (request.isDiffUpdate && (diffInfo == null || TextUtils.isEmpty(diffInfo.url))) {
              request.isDiffUpdate = false;
            }
            taitansMonitor.reportOfflineStage(5, request.getScope(), 0);
            if (request.isDiffUpdate) {
              diffFlow(diffInfo.url, bundle, request);
            } else {
              this.bundleFlow(bundle, request);
            }
          }
        }
      } catch (Throwable throwable) {
        // Any throwable fails every request still pending.
        notifyAndRemoveAll(throwable);
      }
    }
  }

  /**
   * Returns null for an empty scope, or when no bundle info with a non-empty hash is stored.
   */
  public static OfflineBundleInfo getOfflineBundleInfo(String scope) {
    if (TextUtils.isEmpty(scope)) {
      return null;
    }
    OfflineBundle bundle = CacheManager.getInstance().getOfflineBundleInfo(scope);
    if (bundle != null && !TextUtils.isEmpty(bundle.hash)) {
      return new OfflineBundleInfo(bundle.scope, bundle.group, bundle.hash, bundle.size);
    }
    return null;
  }
}
