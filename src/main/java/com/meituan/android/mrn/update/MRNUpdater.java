/*
 * A singleton Handler: every check and install is posted to the looper given to init, so they run
 * in posting order. A check collects the installed bundles, either all of them or one by name. It
 * sends them to a Retrofit service built lazily over RawCallProvider. The answer goes to the
 * update listeners, then each offered bundle and its meta bundles go to the BundleInstaller. The
 * installer's success and failure events reach every download listener. They also reach at most
 * one per-name listener, which updateSingleBundle registers and notifyBlock or notifyDownloadFail
 * removes. init must run before getShareInstance.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.mrn.common.MRNUpdateCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.RawCallProvider;
import com.meituan.android.mrn.config.UpdateProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observer;

/**
 * Keeps the installed bundles up to date: asks the update server of the current environment
 * (MRNBundleEnvironment; appupdate/mrn/checkUpdateV3) which bundles have a newer version than the
 * ones installed, and installs each answer (its meta bundles first) through the BundleInstaller into the bundle directory. Work runs on the looper
 * given to init. A single-bundle update tells its listener the outcome for that bundle.
 */
public class MRNUpdater extends Handler {

    private static final String TAG = "MRNUpdater";

    /**
     * volatile so the double-checked locking in init publishes a fully built updater.
     */
    private static volatile MRNUpdater sInstance;

    private final Context mContext;
    private final BundleInstaller bundleInstaller;
    /**
     * Copy-on-write lists let the loops below iterate while listeners are added from other
     * threads.
     */
    private final List<MRNDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * At most one listener per bundle name: a second updateSingleBundle for the same name replaces
     * the first, which then hears nothing. Entries are removed when notified, so each hears one
     * outcome.
     */
    private final Map<String, MRNDownloadListener> blockListeners = new ConcurrentHashMap<>();
    private final List<IMRNUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    /** When the last full check was asked for (ms); the app's return to the foreground checks again after LOOP_INTERVAL. */
    private long lastCheckAllTime;
    /** The period the older updater (MRNUpdaterOld.PERIOD_CHECK_UPDATE_INTERVAL_MILLIS) gives the same foreground re-check. */
    public static final long LOOP_INTERVAL = 30 * 60 * 1000;
    /**
     * Built on first use by getCheckUpdateService; null means the next call rebuilds it.
     */
    private IMRNCheckUpdate mCheckUpdateService;

    private MRNUpdater(Context context, Looper looper) {
        // Runnables posted to this handler run on the looper, so checks never overlap each other.
        super(looper);
        mContext = context;
        // The bundle manager must exist before the installer config below queries it.
        MRNBundleManager.createInstance(context);
        bundleInstaller = new BundleInstaller(context, new BundleInstallConfig() {
            @Override
            public int getDownloadTimeout() {
                return 0;
            }

            @Override
            public boolean isBundleInstalled(String bundleName, String bundleVersion) {
                return MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion) != null;
            }

            @Override
            public boolean needToInstallBundle(String bundleName, String bundleVersion, boolean defaultCheck) {
                // Installs only when the manager has no bundle of that name and version, e.g. 1.0
                // installed and 1.1 offered gives a null lookup, so 1.1 is installed.
                return MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion) == null;
            }

            @Override
            public File getInstallDirectory() {
                // Every install lands under the bundle unzip directory.
                return MRNStorageManager.sharedInstance().getBundleUnZipDir();
            }
        });
        bundleInstaller.addBundleInstallListener(new BundleInstallListener() {
            @Override
            public void onBundleInstallStart(BundleInstallStartEvent event) {
            }

            @Override
            public void onBundleInstallSuccess(BundleInstallSuccessEvent event) {
                // An event without a directory falls back to the unzip root, so listeners always
                // get a directory on success.
                File dir = event.bundleDir != null ? event.bundleDir : MRNStorageManager.sharedInstance().getBundleUnZipDir();
                for (MRNDownloadListener listener : listeners) {
                    listener.unZipSuccess(event.bundleName, event.bundleVersion, dir);
                }
                // After the broadcast, the one per-name listener, if any, hears the same success
                // once.
                notifyBlock(event.bundleName, event.bundleVersion, dir, true);
            }

            @Override
            public void onBundleInstallFail(BundleInstallFailEvent event) {
                for (MRNDownloadListener listener : listeners) {
                    listener.unZipFail(event.bundleName, event.bundleVersion, String.valueOf(event.error));
                }
                // Failures carry no directory.
                notifyBlock(event.bundleName, event.bundleVersion, null, false);
            }
        });
    }

    public static MRNUpdater init(Context context, Looper looper) {
        if (sInstance == null) {
            synchronized (MRNUpdater.class) {
                if (sInstance == null) {
                    // The application context is kept so the singleton holds no activity; later
                    // calls get the existing instance, and their looper is not used.
                    sInstance = new MRNUpdater(context.getApplicationContext() != null ? context.getApplicationContext() : context, looper);
                }
            }
        }
        return sInstance;
    }

    public static MRNUpdater getShareInstance() {
        if (sInstance == null) {
            // Fails fast when init has not run, since the updater cannot be built without a
            // context and looper.
            throw new MRNException("you should call init with context first");
        }
        return sInstance;
    }

    public BundleInstaller getBundleInstaller() {
        return bundleInstaller;
    }

    public void addMRNDownloadListener(MRNDownloadListener listener) {
        listeners.add(listener);
    }

    /** Hears what each update check found (the bundles offered, those listed for deletion) or its failure. */
    public void addUpdateListener(IMRNUpdateListener listener) {
        if (listener != null) {
            updateListeners.add(listener);
        }
    }

    /** Builds the update-check service now, over the call factory set at this moment. */
    public synchronized void setCheckUpdateService() {
        // Clearing and rebuilding under the same lock as getCheckUpdateService, so the new service
        // picks up the current environment URL and call factory.
        mCheckUpdateService = null;
        getCheckUpdateService();
    }

    /** The app came to the foreground: a full check, unless one ran within the loop interval (the debug switch skips the wait). */
    public void onForeground() {
        // lastCheckAllTime starts at 0, so the first foreground always checks; a return 20 min
        // after the last check skips it, since 20 < 30, unless the debug switch is on.
        if (shouldCheckUpdateRightNow() || System.currentTimeMillis() - lastCheckAllTime >= LOOP_INTERVAL) {
            checkUpdateAll();
        }
    }

    /** The debug panel's switch: check for updates each time, without the loop interval's wait. */
    public boolean shouldCheckUpdateRightNow() {
        // Stored under this key in MRNUpdateCIPStorageCenter; false when never set.
        return MRNUpdateCIPStorageCenter.getBoolean(mContext, "mrn_check_update_rightnow", false);
    }

    public void setCheckUpdateRightNow(boolean checkUpdateRightNow) {
        MRNUpdateCIPStorageCenter.setBoolean(mContext, "mrn_check_update_rightnow", checkUpdateRightNow);
    }

    /** The app went to the background: nothing is checked until it comes back. */
    public void onBackground() {
    }

    public boolean useTag() {
        return AppProvider.instance().useTag();
    }

    public synchronized IMRNCheckUpdate getCheckUpdateService() {
        if (mCheckUpdateService == null) {
            // The base URL is read only here, so an environment switch takes effect after
            // setCheckUpdateService rebuilds the service.
            mCheckUpdateService = new Retrofit.Builder().baseUrl(MRNBundleEnvironment.getCurrentCheckUpdateUrl(mContext))
                    .callFactory(RawCallProvider.getInstance(mContext))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(ConverterFactory.getInstance())
                    .build()
                    .create(IMRNCheckUpdate.class);
        }
        return mCheckUpdateService;
    }

    /** Checks every installed bundle for a newer version and installs what the server offers. */
    public void checkUpdateAll() {
        updateAll(0L);
    }

    /** A full check (every installed bundle) after the delay, in ms. */
    public void updateAll(long delayMillis) {
        // Stamped when the check is scheduled, not when it runs, so a foreground during a long
        // delay does not schedule a second one.
        lastCheckAllTime = System.currentTimeMillis();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null name means every installed bundle, with bringToFront off.
                checkUpdate(null, false);
            }
        }, delayMillis);
    }

    /**
     * Checks the named bundle; the listener hears unZipSuccess with the installed version (also
     * when the installed one is already the newest) or unZipFail / onDownloadFail.
     */
    public void updateSingleBundle(final String bundleName, final boolean bringToFront, MRNDownloadListener listener) {
        // An empty name returns at once, and the listener is never called.
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        if (listener != null) {
            // Registered before the post, so the check's outcome can find it.
            blockListeners.put(bundleName, listener);
        }
        post(new Runnable() {
            @Override
            public void run() {
                checkUpdate(bundleName, bringToFront);
            }
        });
    }

    /** Downloads and installs exactly these bundles (their meta bundles first), without asking the update server. */
    public void downloadExplicitBundles(final List<Bundle> bundles) {
        if (bundles == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Bundle bundle : bundles) {
                    // Explicit downloads always pass bringToFront as true.
                    installWithMeta(bundle, true);
                }
            }
        });
    }

    public void removeForceCallBack(String bundleName) {
        if (bundleName != null) {
            // After removal the listener hears nothing more for this bundle.
            blockListeners.remove(bundleName);
        }
    }

    private void checkUpdate(final String bundleName, final boolean bringToFront) {
        List<BundleInfo> localBundles = new ArrayList<>();
        for (MRNBundle bundle : MRNBundleManager.sharedInstance().getAllBundles()) {
            // Only installed bundles are listed, each with a null md5; a named bundle that is not
            // installed gives an empty list, with the name sent only in bundleNames.
            if (bundleName == null || TextUtils.equals(bundleName, bundle.name)) {
                localBundles.add(new BundleInfo(bundle.name, bundle.version, null));
            }
        }
        Map<String, String> queryMap = new HashMap<>();
        Map<String, String> common = UpdateProvider.instance().getQueryMap();
        if (common != null) {
            // Common parameters go in first, so bundleNames below overrides any value they carry.
            queryMap.putAll(common);
        }
        if (bundleName != null) {
            queryMap.put("bundleNames", bundleName);
        }
        IAppProvider provider = AppProvider.instance();
        // This constructor leaves rnVersion null; a null channel or uuid is sent as "".
        MRNCheckUpdateRequest request = new MRNCheckUpdateRequest("Android", provider.getAppName(),
                String.valueOf(provider.getVersionCode()), provider.getChannel() == null ? "" : provider.getChannel(),
                provider.getMRNVersion(), provider.getUUID() == null ? "" : provider.getUUID(), localBundles);
        long cityId = CityProvider.instance(mContext).getLocationCityID();
        try {
            // Errors thrown while building or subscribing go to the catch below; those reach no
            // update listener.
            getCheckUpdateService().checkUpdate(cityId, queryMap, request).subscribe(new Observer<MRNCheckUpdateResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    MRNLogan.babel("mrn_bundle_checkUpdate_error", e);
                    for (IMRNUpdateListener listener : updateListeners) {
                        listener.onFetchUpdateInfoFail(e);
                    }
                    // Only a single-bundle check has a listener to fail; a full check just logs.
                    notifyDownloadFail(bundleName);
                }

                @Override
                public void onNext(MRNCheckUpdateResponse response) {
                    onCheckUpdate(response, bundleName, bringToFront);
                }
            });
        } catch (Throwable e) {
            MRNLogan.babel("mrn_bundle_checkUpdate_error", e);
            notifyDownloadFail(bundleName);
        }
    }

    private void onCheckUpdate(MRNCheckUpdateResponse response, String bundleName, boolean bringToFront) {
        // A non-zero code or missing body counts as an empty offer, and the update listeners still
        // hear it.
        List<Bundle> bundles = response != null && response.code == 0 && response.body != null && response.body.bundles != null
                ? response.body.bundles : Collections.<Bundle>emptyList();
        List<BundleInfo> toDelete = response != null && response.code == 0 && response.body != null && response.body.bundlesToDel != null
                ? response.body.bundlesToDel : Collections.<BundleInfo>emptyList();
        for (IMRNUpdateListener listener : updateListeners) {
            listener.onFetchUpdateInfoSuccess(!bundles.isEmpty(), bundles, toDelete);
        }
        boolean offered = false;
        for (Bundle bundle : bundles) {
            // With a null name this matches only a bundle whose name is also null.
            offered |= TextUtils.equals(bundleName, bundle.bundleName);
            installWithMeta(bundle, bringToFront);
        }
        // The named bundle was not offered, so its listener is answered now: e.g. 1.0 installed
        // gives unZipSuccess(name, "1.0", unzip dir), and nothing installed gives unZipFail.
        if (bundleName != null && !offered) {
            MRNBundle installed = MRNBundleManager.sharedInstance().getBundle(bundleName);
            if (installed != null) {
                notifyBlock(bundleName, installed.version, MRNStorageManager.sharedInstance().getBundleUnZipDir(), true);
            } else {
                notifyBlock(bundleName, null, null, false);
            }
        }
    }

    /** Installs the bundle after the meta bundles it lists. */
    private void installWithMeta(Bundle bundle, boolean bringToFront) {
        // Meta bundles go to the installer before the bundle that lists them.
        if (bundle.meta != null) {
            for (Bundle meta : bundle.meta) {
                install(meta, bringToFront);
            }
        }
        install(bundle, bringToFront);
    }

    private void install(Bundle bundle, boolean bringToFront) {
        bundleInstaller.installBundle(bundle, bringToFront);
    }

    private void notifyDownloadFail(String bundleName) {
        // remove makes the notification one-shot.
        MRNDownloadListener listener = bundleName == null ? null : blockListeners.remove(bundleName);
        if (listener != null) {
            listener.onDownloadFail(bundleName, null, null, null);
        }
    }

    private void notifyBlock(String bundleName, String bundleVersion, File dir, boolean success) {
        // Removed before calling, so a second event for the same name finds no listener.
        MRNDownloadListener listener = bundleName == null ? null : blockListeners.remove(bundleName);
        if (listener == null) {
            return;
        }
        if (success) {
            listener.unZipSuccess(bundleName, bundleVersion, dir);
        } else {
            listener.unZipFail(bundleName, bundleVersion, "install failed");
        }
    }
}
