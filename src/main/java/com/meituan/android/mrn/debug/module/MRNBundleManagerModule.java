/*
 * Exposes local bundle management to JavaScript as a React Native module. Each @ReactMethod hands
 * its work to the bundle manager, storage manager or debug server host manager singletons and
 * settles the Promise it is given, usually rejecting with the caught exception. Bundle records go
 * back to JavaScript as maps built by convertBundleToWritableMap. Installing turns the JS map into
 * a Bundle, and installBundleWithMetaBundles then either installs it directly or, when it carries
 * meta bundles, registers a synergy task so the caller's listener hears one outcome for the whole
 * group. The module keeps no instance state between calls.
 */
package com.meituan.android.mrn.debug.module;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.Bundle;
import com.meituan.android.mrn.update.BundleInstallConfig;
import com.meituan.android.mrn.update.BundleInstallFailError;
import com.meituan.android.mrn.update.BundleInstallType;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.update.BundleInstallSynergyController;
import com.meituan.android.mrn.update.BundleInstaller;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.IOUtil;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * JavaScript reaches this module under MODULE_NAME, which getName returns.
 */
public class MRNBundleManagerModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "MRNBundleManagerModule";

  static {
    b.a("b655e9e5382d9e925941172cd12604bc");
  }

  // Matches AppRegistry.registerComponent('...' and captures the quoted component name in group 2
  private static final Pattern componentPattern =
      Pattern.compile("AppRegistry\\.registerComponent\\((['\"`])(.*?)\\1");

  public MRNBundleManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Returns null for a null bundle, so callers that pass it straight to promise.resolve resolve
   * with null. timestamp, location and dir pass through String.valueOf, so a null location arrives
   * as the text "null" rather than a missing value. bundleType is mapped through
   * getBundleTypeString, and dependencies is expected to be a non-null list, each entry becoming a
   * {name, version} map.
   */
  static WritableMap convertBundleToWritableMap(final MRNBundle mrnBundle) {
    if (mrnBundle == null) {
      return null;
    }

    final WritableMap bundleMap = Arguments.createMap();
    bundleMap.putString("name", mrnBundle.name);
    bundleMap.putString("entry", mrnBundle.entry);
    bundleMap.putString("biz", mrnBundle.biz);
    bundleMap.putString("version", mrnBundle.version);
    bundleMap.putBoolean("manualStopLoading", mrnBundle.manualStopLoading);
    bundleMap.putString("bundleType", MRNBundleManagerModule.getBundleTypeString(mrnBundle.bundleType));
    bundleMap.putBoolean("isLocked", mrnBundle.isLocked());
    bundleMap.putString("timestamp", String.valueOf(mrnBundle.timestamp));
    bundleMap.putString("location", String.valueOf(mrnBundle.location));
    bundleMap.putString("dir", String.valueOf(mrnBundle.dir));

    final WritableArray dependencies = Arguments.createArray();
    for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
      final WritableMap dependencyMap = Arguments.createMap();
      dependencyMap.putString("name", dependency.name);
      dependencyMap.putString("version", dependency.version);
      dependencies.pushMap(dependencyMap);
    }
    bundleMap.putArray("dependencies", dependencies);
    return bundleMap;
  }

  @ReactMethod
  public void lockSpecifiedBundle(final String name,
                                  final String version,
                                  final boolean needLock,
                                  final Promise promise) {
    try {
      // The lock and the promise settlement both happen inside the Runnable given to
      // executeWhenBaseInitialized, so the promise may settle after this method returns; the outer
      // catch only sees exceptions thrown while handing the Runnable over.
      MRNBundleManager.sharedInstance().executeWhenBaseInitialized(new Runnable() {
        @Override
        public void run() {
          try {
            MRNBundleManager.sharedInstance().lockSpecifiedBundle(name, version, needLock);
            promise.resolve(true);
          } catch (Exception e2) {
            promise.reject(e2);
            e2.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void deleteBundle(String name, String version, Promise promise) {
    // Both name and version are required: null or empty input rejects with WRONG_ARGUMENT before
    // the manager is touched.
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
      promise.reject("WRONG_ARGUMENT", "name 或者 version 参数为空");
      return;
    }
    try {
      // Only an exact name and version match is deleted; an unknown pair rejects with NOT_FOUND
      // instead of resolving.
      MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(name, version);
      if (bundle == null) {
        promise.reject("NOT_FOUND", "未找到指定包");
        return;
      }
      MRNBundleManager.sharedInstance().deleteBundle(bundle, true);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void getAllLocalBundles(Promise promise) {
    try {
      final List<MRNBundle> mrnBundleList = MRNBundleManager.sharedInstance().getAllBundles();
      WritableArray bundleList = Arguments.createArray();
      // Null entries are skipped, so the resolved array holds one map per real bundle.
      for (MRNBundle mrnBundle : mrnBundleList) {
        if (mrnBundle == null) {
          continue;
        }
        WritableMap bundleMap = MRNBundleManagerModule.convertBundleToWritableMap(mrnBundle);
        bundleList.pushMap(bundleMap);
      }
      promise.resolve(bundleList);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void clearAllBundles(Promise promise) {
    try {
      // Resolves true once the storage manager's cleanAllGarbage returns without throwing.
      MRNStorageManager.sharedInstance().cleanAllGarbage();
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void getRegisteredComponents(String name, String version, Promise promise) {
    final MRNBundle bundle;
    // An empty version falls back to the single-argument lookup by name alone, the same rule
    // getBundle uses.
    if (TextUtils.isEmpty(version)) {
      bundle = MRNBundleManager.sharedInstance().getBundle(name);
    } else {
      bundle = MRNBundleManager.sharedInstance().getBundle(name, version);
    }
    // An unknown bundle resolves null rather than rejecting, so JavaScript has to check for null.
    if (bundle == null) {
      promise.resolve(null);
      return;
    }

    WritableArray results = Arguments.createArray();

    FileReader buffered = null;
    try {
      BufferedReader reader;
      // Scans the bundle file at bundle.location one line at a time, so only a registerComponent
      // call whose name sits on the same line as the call is found. Every match is pushed,
      // duplicates included; for example, the line AppRegistry.registerComponent('Home', () =>
      // App) adds "Home". The opening quote is captured and must be repeated to close, and the
      // lazy group stops at the first such quote.
      buffered = new FileReader(bundle.location);
      reader = new BufferedReader(buffered);
      String line;
      while ((line = reader.readLine()) != null) {
        Matcher matcher = componentPattern.matcher(line);
        while (matcher.find()) {
          String component = matcher.group(2);
          results.pushString(component);
        }
      }
      promise.resolve(results);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    } finally {
      // Runs on both success and failure; closing the FileReader releases the file that the
      // BufferedReader wraps.
      IOUtil.closeQuietly(buffered);
    }
  }

  @ReactMethod
  public void getBundle(String name, String version, Promise promise) {
    try {
      final MRNBundle bundle;
      // Same lookup rule as getRegisteredComponents: no version means a lookup by name only, and a
      // missing bundle resolves null.
      if (TextUtils.isEmpty(version)) {
        bundle = MRNBundleManager.sharedInstance().getBundle(name);
      } else {
        bundle = MRNBundleManager.sharedInstance().getBundle(name, version);
      }
      if (bundle == null) {
        promise.resolve(null);
        return;
      }
      WritableMap bundleMap = MRNBundleManagerModule.convertBundleToWritableMap(bundle);
      promise.resolve(bundleMap);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void getPresetBundleInfo(Promise promise) {
    try {
      // Only IOException is caught here and is reported as NOT_FOUND with a fixed message; other
      // exceptions are not caught by this method.
      List<String> presetBundleInfoList = MRNBundleManager.sharedInstance().getPresetBundleInfo();
      WritableArray bundleInfoList = Arguments.createArray();
      for (String bundleInfo : presetBundleInfoList) {
        bundleInfoList.pushString(bundleInfo);
      }
      promise.resolve(bundleInfoList);
    } catch (IOException e) {
      e.printStackTrace();
      promise.reject("NOT_FOUND","mrnbundle is missing");
    }
  }

  @ReactMethod
  public void installBundleFromSdCard(String uriPath, Promise promise) {
    if (TextUtils.isEmpty(uriPath)) {
      promise.reject("FAIL", "URI为空");
      return;
    }
    try {
      // The string is parsed as a Uri and handed to installBundleFromZipFile; a null result
      // rejects with FAIL, and any Throwable is turned into a rejection.
      Uri uri = Uri.parse(uriPath);
      MRNBundle mrnBundle = MRNBundleManager.sharedInstance().installBundleFromZipFile(uri);
      if (mrnBundle != null) {
        promise.resolve(MRNBundleManagerModule.convertBundleToWritableMap(mrnBundle));
      } else {
        promise.reject("FAIL", "安装失败");
      }
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  @ReactMethod
  public void installBundleFromFile(String filePath, Promise promise) {
    if (TextUtils.isEmpty(filePath)) {
      promise.reject("FAIL", "路径为空");
      return;
    }
    try {
      File bundlePath = new File(filePath);
      // Only an existing directory is accepted; a plain file or a missing path rejects with the
      // code FAILE.
      if (!bundlePath.isDirectory()) {
        promise.reject("FAILE", "该路径不是合法的Bundle路径");
        return;
      }
      MRNBundle bundle = MRNBundleManager.sharedInstance().installBundleFromDirectory(bundlePath);
      // The installed bundle is not checked for null here; a null result becomes a null resolution
      // through convertBundleToWritableMap.
      promise.resolve(MRNBundleManagerModule.convertBundleToWritableMap(bundle));

    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }


  @ReactMethod
  public void getBundleServerHostInfo(String bundleName, Promise promise) {
    if (TextUtils.isEmpty(bundleName)) {
      promise.reject("FAIL", "bundleName is null");
      return;
    }
    try {
      // Any exception while reading the info, including a null result, ends in the catch below and
      // rejects the promise.
      BundleDebugServerHostManager.BundleServerHostInfo info = BundleDebugServerHostManager.INSTANCE.getBundleServerHostInfo(bundleName);
      WritableMap bundleMap = Arguments.createMap();
      bundleMap.putBoolean("enabled", info.enabled);
      bundleMap.putString("serverHost", info.serverHost);
      promise.resolve(bundleMap);
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  @ReactMethod
  public void setBundleServerHostInfo(String bundleName, ReadableMap bundleServerHostInfo, Promise promise) {
    if (TextUtils.isEmpty(bundleName)) {
      promise.reject("FAIL", "bundleName is null");
      return;
    }
    if (bundleServerHostInfo == null) {
      promise.reject("FAIL", "bundleServerHostInfo is null");
      return;
    }
    try {
      BundleDebugServerHostManager.BundleServerHostInfo info = new BundleDebugServerHostManager.BundleServerHostInfo();
      // Absent keys give enabled false and serverHost null in the object passed to the host
      // manager.
      info.enabled = bundleServerHostInfo.hasKey("enabled") && bundleServerHostInfo.getBoolean("enabled");
      info.serverHost = bundleServerHostInfo.hasKey("serverHost") ? bundleServerHostInfo.getString("serverHost") : null;
      BundleDebugServerHostManager.INSTANCE.setBundleServerHostInfo(bundleName, info);
      promise.resolve(true);
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  @ReactMethod
  public void getAllBundleServerHostInfo(Promise promise) {
    try {
      WritableMap bundleMap = Arguments.createMap();
      Map<String, BundleDebugServerHostManager.BundleServerHostInfo> bundleServerHostInfoMap =
          BundleDebugServerHostManager.INSTANCE.getAllBundleServerHostInfo();
      // A null map from the host manager resolves an empty JS map; otherwise each entry is keyed
      // by bundle name with its {enabled, serverHost} pair.
      if (bundleServerHostInfoMap != null) {
        for (Map.Entry<String, BundleDebugServerHostManager.BundleServerHostInfo> serverHostInfoEntry : bundleServerHostInfoMap.entrySet()) {
          BundleDebugServerHostManager.BundleServerHostInfo info = serverHostInfoEntry.getValue();
          WritableMap infoMap = Arguments.createMap();
          infoMap.putBoolean("enabled", info.enabled);
          infoMap.putString("serverHost", info.serverHost);
          bundleMap.putMap(serverHostInfoEntry.getKey(), infoMap);
        }
      }
      promise.resolve(bundleMap);
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  @ReactMethod
  public void installBundle(ReadableMap map, final Promise promise) {
    //先将map对象转字符串
    final Map<String, Object> info = ConversionUtil.toMap(map);
    // The ReadableMap is sent through a JSON string so ConversionUtil can build a typed Bundle
    // from it; a null result rejects with "Argument is illegal" before any install starts.
    JSONObject jsonObject = new JSONObject(info);
    final Bundle bundle = ConversionUtil.fromJsonString(jsonObject.toString(), Bundle.class);
    if (bundle == null) {
      promise.reject("FAIL", "Argument is illegal");
      return;
    }
    try {
      // Installs with bringToFront true, and the promise settles only from the fail or success
      // callbacks below.
      installBundleWithMetaBundles(bundle, true, new BundleInstallListener() {
        @Override
        public void onBundleInstallStart(@NonNull BundleInstallStartEvent event) {

        }

        @Override
        public void onBundleInstallFail(@NonNull BundleInstallFailEvent event) {
          // A failed install rejects, with the error's text as its message.
          promise.reject("FAIL", String.valueOf(event.error));
        }

        @Override
        public void onBundleInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
          // Reads the installed bundle back from the manager by the requested name and version; if
          // the manager has no record, the promise resolves null.
          WritableMap bundleMap = MRNBundleManagerModule.convertBundleToWritableMap(MRNBundleManager.sharedInstance().getBundle(bundle.bundleName, bundle.bundleVersion));
          promise.resolve(bundleMap);
        }
      });
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  /**
   * Installs bundle and, when it lists meta bundles, those as well, reporting one start, success
   * or failure for the whole group to listener, which may be null. A null bundle returns at once
   * without calling the listener.
   */
  public static void installBundleWithMetaBundles(final Bundle bundle,
                                                  final boolean bringToFront,
                                                  final BundleInstallListener listener) {
    if (bundle == null) {
      return;
    }
    // A fresh installer per call, unpacking into the storage manager's unzip directory.
    // needToInstallBundle answers true only when the manager has no record of that name and
    // version, ignoring the flag, and isBundleInstalled delegates to MRNBundleUtils.checkBundle on
    // the manager's record.
    BundleInstaller mrnBundleInstaller = new BundleInstaller(
        AppContextGetter.getContext(),
        new BundleInstallConfig() {
          @Override
          public File getInstallDirectory() {
            return MRNStorageManager.sharedInstance().getBundleUnZipDir();
          }

          @Override
          public boolean needToInstallBundle(String bundleName, String bundleVer, boolean flag) {
            return MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVer) == null;
          }

          @Override
          public boolean isBundleInstalled(String bundleName, String bundleVer) {
            return MRNBundleUtils.checkBundle(
                MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVer));
          }

          @Override
          public int getDownloadTimeout() {
            return 0;
          }
        });
    // Installer-wide listener: every bundle this installer handles, main or meta, reports its
    // success or failure to the synergy controller by name and version, and those reports are what
    // settle the synergy task.
    mrnBundleInstaller.addBundleInstallListener(new BundleInstallListener() {
      @Override
      public void onBundleInstallStart(@NotNull BundleInstallStartEvent event) {

      }

      @Override
      public void onBundleInstallFail(@NotNull BundleInstallFailEvent event) {
        BundleInstallSynergyController
            .INSTANCE
            .notifyTargetBundleFailed(
                event.bundleName,
                event.bundleVersion,
                event.error);
      }

      @Override
      public void onBundleInstallSuccess(@NotNull BundleInstallSuccessEvent event) {
        BundleInstallSynergyController
            .INSTANCE
            .notifyTargetBundleComplete(
                event.bundleName,
                event.bundleVersion);
      }
    });

    // With meta bundles the caller's listener is driven by the synergy task rather than by the
    // installer; for example, a bundle with two meta entries starts three installs, and the caller
    // hears success only through allComplete.
    if (bundle.meta != null && bundle.meta.size() > 0) {
      // Holds the main bundle's success event, which the installer callback sets and allComplete
      // reads. allComplete passes whatever is stored at that moment, which is null if the main
      // bundle's own success callback has not run yet.
      final AtomicReference<BundleInstallListener.BundleInstallSuccessEvent> successEvent = new AtomicReference<>(null);
      final BundleInstallSynergyController.SynergyTaskStatus synergyTaskStatus = BundleInstallSynergyController.INSTANCE.addRemoteBundleSynergyTask(
          bundle,
          new BundleInstallSynergyController.TargetBundlesCompleteCallback() {
            @Override
            public void allComplete(Collection<BundleInstallSynergyController.TargetBundle> bundles) {
              if (listener != null) {
                listener.onBundleInstallSuccess(successEvent.get());
              }
            }

            @Override
            public void anyFailed(Collection<BundleInstallSynergyController.TargetBundle> bundles,
                                  BundleInstallSynergyController.FailedBundleInfo failedBundle) {
              if (listener != null) {
                // The failure is reported under the parent bundle's name and version but carries
                // the failed bundle's exception, so the caller sees the requested bundle fail even
                // when a meta bundle caused it.
                BundleInstallListener.BundleInstallFailEvent failEvent = new BundleInstallListener.BundleInstallFailEvent(
                    bundle.bundleName,
                    bundle.bundleVersion,
                    failedBundle.exception,
                    null,
                    bringToFront,
                    false);
                listener.onBundleInstallFail(failEvent);
              }
            }
          });

      // ILLEGAL fails at once with error code -1 and installs nothing. WAITING starts the
      // installs. Any other status installs nothing here and leaves the listener uncalled.
      if (synergyTaskStatus == BundleInstallSynergyController.SynergyTaskStatus.ILLEGAL) {
        if (listener != null) {
          listener.onBundleInstallFail(
              new BundleInstallListener.BundleInstallFailEvent(
                  bundle.bundleName,
                  bundle.bundleVersion,
                  new BundleInstallFailError((BundleInstallType) null, -1),
                  (BundleInstallType) null,
                  bringToFront,
                  false));
        }
      } else if (synergyTaskStatus == BundleInstallSynergyController.SynergyTaskStatus.WAITING) {
        // The main bundle is installed with bringToFront true regardless of the parameter. Its
        // start event is forwarded, and its success is only stored for allComplete.
        mrnBundleInstaller.installBundle(
            bundle,
            true,
            new BundleInstallListener() {
              @Override
              public void onBundleInstallStart(@NonNull BundleInstallStartEvent event) {
                if (listener != null) {
                  listener.onBundleInstallStart(event);
                }
              }

              @Override
              public void onBundleInstallFail(@NonNull BundleInstallFailEvent event) {
                // failures reach the listener through the synergy task's anyFailed callback
              }

              @Override
              public void onBundleInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
                successEvent.set(event);
              }
            }
        );
        // Each meta Bundle is flagged isMetaType on the caller's own objects before install. They
        // get no per-call listener, so their outcomes reach the synergy task only through the
        // installer-wide listener.
        for (Bundle metaBundle : bundle.meta) {
          metaBundle.isMetaType = true;
          mrnBundleInstaller.installBundle(
              metaBundle,
              true,
              null);
        }
      }
    } else {
      // Without meta bundles the caller's bringToFront and listener go straight to the installer;
      // the synergy controller is still notified through the installer-wide listener.
      mrnBundleInstaller.installBundle(
          bundle,
          bringToFront,
          listener);
    }
  }

  /**
   * 1 maps to "entry", 0 to "lib", and any other value to an empty string.
   */
  private static String getBundleTypeString(int bundleType) {
    if (bundleType == 1) {
      return "entry";
    } else if (bundleType == 0) {
      return "lib";
    } else {
      return "";
    }
  }
  @Override
  public String getName() {
    return MODULE_NAME;
  }
}
