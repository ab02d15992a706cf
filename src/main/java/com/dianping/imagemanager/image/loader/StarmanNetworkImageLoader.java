/*
 * Loads network images with the Starman download library, in one of two ways: a blocking path that
 * tries the disk cache before downloading, or an asynchronous path that runs one fetcher per
 * network session. The singleton reads Starman's picture thread count and timeouts from global
 * preferences and environment settings when it is first used. Downloads are written to a temp
 * folder chosen by getCacheDir. The asynchronous StarmanFetcher builds its task in setRequireUrl,
 * so that call must come before execNetworkFetch or abortNetworkFetch. Its callbacks act only
 * while the session is HTTP_REQUIRING: they record timing and metrics, then pass the file on to
 * decoding or give the same error to every waiting entry.
 */
package com.dianping.imagemanager.image.loader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.image.loader.decode.task.LoaderFileDecodeTask;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.DiagnoseHelper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompletionHelper;
import com.dianping.starman.DownloadCenter;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.StarmanConfig;
import com.dianping.starman.listener.DownloadListener;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.Iterator;

class StarmanNetworkImageLoader extends NetworkImageLoader {

  private static final String TAG = "StarmanNetworkImageLoader";
  /**
   * Created lazily by getCacheDir and returned on later calls. The external folder below works the
   * same way but can stay null, so the external lookup is tried again on the next call.
   */
  static File STARMAN_TEMP_FOLDER;
  static File STARMAN_TEMP_EXTERNAL_FOLDER;
  /**
   * Read from the "starmanThreadNum" preference, default 4. It is also appended to some metric
   * keys, so results can be grouped by thread count.
   */
  int threadNum;
  /**
   * When true, the pic.down.starman metric key gets the thread count as a suffix.
   */
  boolean monitorStarmanThreadNum;
  /**
   * Defaults to true and turns on slow-download reporting for downloads that take longer than
   * 30000 ms.
   */
  boolean monitorStarmanTimeCost;

  static {
    b.a("c42b43f35bafa32cca42a75976fcffcb");
  }

  /**
   * Initialises the download center with the application context, then writes the thread count and
   * the connect and read timeouts into Starman's picture config. These values are read only here,
   * so later preference changes do not affect this instance.
   */
  private StarmanNetworkImageLoader() {
    DownloadCenter.init(DPImageEnvironment.getInstance().applicationContext);
    SharedPreferences pref = DPImageEnvironment.getInstance().getGlobalSharedPreferences();
    threadNum = pref.getInt("starmanThreadNum", 4);
    monitorStarmanThreadNum = pref.getBoolean("monitorStarmanThreadNum", false);
    monitorStarmanTimeCost = pref.getBoolean("monitorStarmanTimeCost", true);
    StarmanConfig.setPictureThreadNumber(threadNum);
    StarmanConfig
        .setPictureNetworkConnectTime(DPImageEnvironment.getInstance().networkConnectTimeout);
    StarmanConfig.setPictureNetworkReadTime(DPImageEnvironment.getInstance().networkReadTimeout);
    CodeLogUtils.i(StarmanNetworkImageLoader.class, "starman config: threadNum=" + threadNum
        + ", taskExpireTime=" + DPImageEnvironment.getInstance().starmanTaskExpireTime
        + " networkConnectTimeout=" + DPImageEnvironment.getInstance().networkConnectTimeout
        + " networkReadTimeout=" + DPImageEnvironment.getInstance().networkReadTimeout);
  }

  /**
   * The JVM initialises the holder class on the first call, so the private constructor runs once,
   * and only when it is first needed.
   */
  public static StarmanNetworkImageLoader getInstance() {
    return StarmanNetworkImageLoaderInnerClass.INSTANCE;
  }

  @Override
  protected DownloadContent syncRequire(NetworkImageRequest request) {
    if (request.isDiskCacheEnabled()) {
      String diskCachePath;
      DownloadContent diskCacheResult = null;
      // Looks in the disk cache by bucket and key first. Only Picasso requests fall back to
      // jsResourceCache by URL.
      File diskCacheFile = DiskCacheHelper.get(request.getCacheBucket(), request.getDiskCacheKey());
      if (diskCacheFile != null) {
        diskCachePath = diskCacheFile.getPath();
      } else if (request.isPicasso()){
        diskCachePath = jsResourceCache.getFilePath(request.url());
      } else {
        diskCachePath = null;
      }
      if (!TextUtils.isEmpty(diskCachePath)) {
        diskCacheResult = DecodeHelper.parseDownloadContent(new LoaderFileDecodeTask(diskCachePath),
            request.getContentType(), request.url(), request.getWidth(), request.getHeight(),
            request.isARGB8888(), request.getCacheBucket());
      }
      // A cached file that fails to decode does not end the call; control falls through to the
      // network path.
      if (diskCacheResult != null && diskCacheResult.isSucceed()) {
        diskCacheResult.setContentSource(1);
        return prepareFinalResult(request, diskCacheResult);
      }
    }

    if (!request.isNetworkEnabled()) {
      return new DownloadContent(10003);
    } else {
      // The image URI is completed with the requested width and height before the task is built.
      String url = UrlCompletionHelper.completeUrl(request.imageUri(), request.getWidth(), request.getHeight());
      DownloadTask task = buildStarmanTask(url, request.isAutoRetry());
      // execSync blocks the calling thread until the download ends.
      task.execSync();
      DownloadContent content = null;
      String localPath = task.getAbsolutePath();
      // Any status outside 200–299, or an empty local path, counts as failure. For example, 404
      // gives 40404, -1 gives -40001, and a status of 0 (0/100 is 0) gives 40000.
      if (task.getStatusCode() / 100 != 2 || TextUtils.isEmpty(localPath)) {
        // shift the status code away from zero by 40000 to form the error code
        int errorCode;
        if (task.getStatusCode() >= 0) {
          errorCode = 40000 + task.getStatusCode();
        } else {
          errorCode = task.getStatusCode() - 40000;
        }
        errorMonitor(errorCode, request.url());
        content = new DownloadContent(errorCode);
      } else {
        // With disk cache enabled, the path returned by DiskCacheHelper.put is the one that gets
        // decoded.
        if (request.isDiskCacheEnabled()) {
          localPath = DiskCacheHelper.put(localPath, request.getCacheBucket(), request.getDiskCacheKey());
        }
        content = DecodeHelper.parseDownloadContent(new LoaderFileDecodeTask(localPath),
            request.getContentType(), request.url(), request.getWidth(), request.getHeight(),
            request.isARGB8888(), request.getCacheBucket());
        content.setContentSource(2);
      }
      // Only successful content goes through prepareFinalResult; error content is returned as it
      // is.
      if (content != null && content.isSucceed()) {
        content = prepareFinalResult(request, content);
      }
      return content;
    }
  }

  /**
   * Callbacks stay on Starman's thread instead of being posted to the UI thread, and no earlier
   * download is restored. The expire time is set only when it is positive, and autoRetry asks for
   * 3 retries.
   */
  static DownloadTask buildStarmanTask(String url, boolean autoRetry) {
    File file = getCacheDir();
    DownloadTask.Builder builder = new DownloadTask.Builder(url, file.getPath())
        .setAutoCallbackToUIThread(false)
        .setDownloadType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM)
        .setIntervalCallbackProcess(100).setOpenIntervalCallbackProcess(true)
        .setRestoreDownload(false)
        .setSupportBreakPoint(DPImageEnvironment.getInstance().enableStarmanBreakpoint)
        .setWifiMust(false);
    if (DPImageEnvironment.getInstance().starmanTaskExpireTime > 0) {
      builder.setExpireTime(DPImageEnvironment.getInstance().starmanTaskExpireTime);
    }
    if (autoRetry) {
      builder.setRetry(3);
    }
    return builder.build();
  }

  /**
   * Uses the external cache only when both environment flags allow it and the context returns a
   * folder. If getExternalCacheDir throws or returns null, the internal cache folder is used for
   * that call.
   */
  static File getCacheDir() {
    if (DPImageEnvironment.getInstance().useExternalCache && DPImageEnvironment.getInstance().externalCacheAvailable) {
      if (STARMAN_TEMP_EXTERNAL_FOLDER == null) {
        File externalFolder = null;
        try {
          externalFolder = DPImageEnvironment.getInstance().applicationContext.getExternalCacheDir();
        } catch (Exception e) {
          CodeLogUtils.i(StarmanNetworkImageLoader.class, "getExternalCacheDir error!");
        }
        if (externalFolder != null) {
          STARMAN_TEMP_EXTERNAL_FOLDER = new File(externalFolder, "starmanTemp/");
          if (!STARMAN_TEMP_EXTERNAL_FOLDER.exists()) {
            STARMAN_TEMP_EXTERNAL_FOLDER.mkdirs();
          }
        }
      }
      if (STARMAN_TEMP_EXTERNAL_FOLDER != null) {
        return STARMAN_TEMP_EXTERNAL_FOLDER;
      }
    }

    if (STARMAN_TEMP_FOLDER == null) {
      STARMAN_TEMP_FOLDER = new File(DPImageEnvironment.getInstance().applicationContext.getCacheDir(),
          "starmanTemp/");
      if (!STARMAN_TEMP_FOLDER.exists()) {
        STARMAN_TEMP_FOLDER.mkdirs();
      }
    }
    return STARMAN_TEMP_FOLDER;
  }

  @Override
  protected NetworkFetcher initNextFetcher(NetworkSession session) {
    return new StarmanFetcher(session);
  }

  public class StarmanFetcher extends NetworkFetcher implements DownloadListener {

    /**
     * Set at construction; the starman.exec2finish metrics measure from here to the end of the
     * download.
     */
    long createTime;
    public DownloadTask downloadTask;

    public StarmanFetcher(NetworkSession session) {
      super(session);
      createTime = System.currentTimeMillis();
    }

    @Override
    public void abortNetworkFetch() {
      this.downloadTask.cancel();
    }

    @Override
    public void execNetworkFetch() {
      this.downloadTask.exec(this);
    }

    /**
     * Builds a new task on every call, so each backup URL that is tried gets its own DownloadTask.
     */
    @Override
    public void setRequireUrl(String url) {
      super.setRequireUrl(url);
      this.downloadTask = buildStarmanTask(url, session.isAutoRetry());
    }

    @Override
    public void onTaskStart(DownloadTask downloadTask) {
      if (this.session != null && this.session.getState() == SessionState.HTTP_REQUIRING) {
        // Stores the start time as a negative value. Finish or fail then adds the end time, which
        // leaves the elapsed time: start -1000 plus end 1500 gives 500. The check for a value
        // below zero keeps the end time from being added twice.
        this.session.downloadTimeCost = -SystemClock.elapsedRealtime();
      }
    }

    @Override
    public void onTaskProcess(DownloadTask downloadTask, long l, long l1) {
      // Progress is sent only when the session asks for it. Both counts are cast to int and each
      // entry gets message 2.
      if (this.session != null && this.session.getState() == SessionState.HTTP_REQUIRING && this.session.progressCallbackCare) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", (int) l);
        bundle.putInt("total", (int) l1);
        Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator();
        while (iterator.hasNext()) {
          SessionEntry<NetworkImageRequest> entry = iterator.next();
          StarmanNetworkImageLoader.this.notifyMessage(2, bundle, entry);
        }
      }
    }

    @Override
    public void onTaskFinish(DownloadTask downloadTask) {
      if (this.session != null && this.session.getState() == SessionState.HTTP_REQUIRING) {
        if (this.session.downloadTimeCost < 0) {
          this.session.downloadTimeCost += SystemClock.elapsedRealtime();
        }
        int size = 0;
        try {
          File file = new File(downloadTask.getAbsolutePath());
          // If the path cannot be read, the size stays 0; the exception is ignored.
          size = (int) file.length();
        } catch (Exception e) {
        }
        // This is a success code for metrics, not an error: 201 when the server cache answered,
        // 202 otherwise.
        int errorCode = downloadTask.isFromServerCache() ? 201 : 202;
        // Sessions with content type 3 skip the Starman timing metrics, but module metrics below
        // still run.
        if (session.getContentType() != 3) {
          ImageLoader.monitor("_pic_" + downloadTask.getUrl(), errorCode, 0, size, (int) session.downloadTimeCost);
          if (monitorStarmanThreadNum) {
            ImageLoader.monitor("pic.down.starman." + threadNum, errorCode, 0, size, (int) session.downloadTimeCost);
          } else {
            ImageLoader.monitor("pic.down.starman", errorCode, 0, size, (int) session.downloadTimeCost);
          }
          if (monitorStarmanTimeCost && session.downloadTimeCost > 30000) {
            // The code grows with duration through long division. For example, 45000 ms gives
            // 45000/10000 = 4, times 10 is 40, so the code is 10040. The failure path gives -10040
            // for the same duration.
            MonitorUtils.monitorWithExtra("downloadphotounusual", 10000 + ((int) ((session.downloadTimeCost / 10000) * 10)), 0, size, (int) session.downloadTimeCost, downloadTask.getUrl());
            DiagnoseHelper.acquireDiagnose();
          }
          ImageLoader.monitor("starman.exec2finish." + threadNum, errorCode, 0, size,
              (int) (System.currentTimeMillis() - createTime));
        }
        Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator();
        while (iterator.hasNext()) {
          SessionEntry<NetworkImageRequest> entry = iterator.next();
          if (!TextUtils.isEmpty(entry.request.getImageModule())) {
            ImageLoader.monitor("pic.down." + entry.request.getImageModule(), errorCode, 0, size, (int) session.downloadTimeCost);
          }
        }
        // A success reached through a backup URL is also reported under urlcompletionerror,
        // together with the session's original URL.
        if (isBackupUrl) {
          String backup = downloadTask.getUrl();
          CodeLogUtils.i(StarmanNetworkImageLoader.class, "require backupUrl successfully, backup=" + backup);
          MonitorUtils.monitorWithExtra("urlcompletionerror", errorCode, 0, size,
              (int) session.downloadTimeCost, session.getOriginUrl());
        }
        // The state moves to DECODING before decoding is submitted, so later callbacks for this
        // session fail the HTTP_REQUIRING check and do nothing.
        session.downloadResult = downloadTask.getAbsolutePath();
        session.setState(SessionState.DECODING);
        StarmanNetworkImageLoader.this.submitTask(new PostRequireImageTask(session));
      }
    }

    @Override
    public void onTaskFail(DownloadTask downloadTask) {
      if (this.session != null && this.session.getState() == SessionState.HTTP_REQUIRING) {
        // When another URL is being tried, this failure records no timing and no error; the next
        // attempt's callbacks take over.
        if (attemptNextUrlIfExist()) {
          return;
        }
        if (this.session.downloadTimeCost < 0) {
          this.session.downloadTimeCost += SystemClock.elapsedRealtime();
        }
        int errorCode = downloadTask.getStatusCode();
        if (session.getContentType() != 3) {
          ImageLoader.monitor("_pic_" + downloadTask.getUrl(), errorCode, 0, 0, (int) session.downloadTimeCost);
          if (monitorStarmanThreadNum) {
            ImageLoader.monitor("pic.down.starman." + threadNum, errorCode, 0, 0, (int) session.downloadTimeCost);
          } else {
            ImageLoader.monitor("pic.down.starman", errorCode, 0, 0, (int) session.downloadTimeCost);
          }
          if (monitorStarmanTimeCost && session.downloadTimeCost > 30000) {
            MonitorUtils.monitorWithExtra("downloadphotounusual", -10000 - ((int) ((session.downloadTimeCost / 10000) * 10)), 0, 0, (int) session.downloadTimeCost, downloadTask.getUrl());
            DiagnoseHelper.acquireDiagnose();
          }
          ImageLoader.monitor("starman.exec2finish." + threadNum, errorCode, 0, 0,
              (int) (System.currentTimeMillis() - createTime));
        }
        // shift the status code away from zero by 40000 to form the error code
        int transformErrorCode;
        // Same shift as in syncRequire: 500 becomes 40500 and -3 becomes -40003.
        if (errorCode >= 0) {
          transformErrorCode = 40000 + errorCode;
        } else {
          transformErrorCode = errorCode - 40000;
        }
        ImageLoader.errorMonitor(transformErrorCode, downloadTask.getUrl());
        DownloadContent downloadContent = new DownloadContent(transformErrorCode);
        downloadContent.setDownloadTimeCost(session.downloadTimeCost);
        // Locks the session while walking and removing its entries. Each entry gets the same
        // DownloadContent, receives message 4, and is then removed from the session.
        synchronized (session) {
          Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator();
          while (iterator.hasNext()) {
            SessionEntry<NetworkImageRequest> entry = iterator.next();
            if (!TextUtils.isEmpty(entry.request.getImageModule())) {
              ImageLoader.monitor("pic.down." + entry.request.getImageModule(), errorCode, 0, 0, (int) session.downloadTimeCost);
            }
            entry.downloadContent = downloadContent;
            StarmanNetworkImageLoader.this.notifyMessage(4, entry);
            session.remove(iterator);
          }
        }
      }
    }

    @Override
    public void onTaskCancel(DownloadTask downloadTask) {}
  }

  private static class StarmanNetworkImageLoaderInnerClass {
    final static StarmanNetworkImageLoader INSTANCE = new StarmanNetworkImageLoader();
  }
}
