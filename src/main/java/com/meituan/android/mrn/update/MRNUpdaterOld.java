/*
 * Runs a bundle update cycle on the Looper passed to init. It posts a check-update request built
 * from the config provider and the locally known bundles, turns the server's reply into a list
 * with each bundle's dependencies placed before it, and queues those bundles for download.
 * Downloads run one at a time from a shared queue, and each result is posted back as a message so
 * that md5 checks, unzipping and listener callbacks happen on the handler's thread before the next
 * bundle is taken. Callers must call init, then setMRNUpdateConfigProvider, then
 * setMRNUpdateProvider (which builds the Retrofit service from the config provider), and then
 * start. A per-bundle block listener is called at most once and then removed, and foreground and
 * background switches start or cancel the periodic check.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.log.b;
import com.facebook.react.log.d;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.common.MRNUpdateCIPStorageCenter;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.dianping.picasso.preload.utils.DigestUtil;
import com.meituan.android.mrn.utils.DownloadFileUtil;
import com.meituan.android.mrn.utils.NetworkUtil;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.meituan.android.mrn.utils.ZipUtil;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Observer;

class MRNUpdaterOld extends Handler {

    private static final String TAG = MRNUpdater.class.getSimpleName();
    private static final String RELEASE_CHECK_UPDATE_BASE_URL = "https://api.vendor.example/";
    private static final String KEY_MRN_URL_MODEL = "mrn_url_model";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the delay between periodic checks while in the foreground.
     */
    private static final int PERIOD_CHECK_UPDATE_INTERVAL_MILLIS = 30 * 60 * 1000; // 检查更新间隔时间 ms
    /**
     * 1,200,000 ms; needSeedCheckUpdateRequestNow compares the time since the last recorded check
     * against this value.
     */
    private static final int MINIMAL_CHECK_UPDATE_INTERVAL_MILLIS = 20 * 60 * 1000; // 最短两次更新时间 ms
    /**
     * Message codes for handleMessage: periodic check, download complete, single-bundle check and
     * explicit bundle download.
     */
    private static final int MESSAGE_PERIOD_CHECK_UPDATE = 1002;
    private static final int MESSAGE_DOWNLOADCOMPLETE = 1003;
    private static final int MESSAGE_PERIOD_CHECK_UPDATE_BUNDLE = 1004;
    private static final int MESSAGE_DOWNLOAD_EXPLICIT_BUNDLES = 1005;
    private static final int PERIOD_CHECK_RECYCLE_INTERVAL_MILLIS = 5 * 60 * 1000;

    /**
     * Every listener here is told about every queued download, including downloads started by
     * periodic checks.
     */
    private List<MRNDownloadListener> listeners = new ArrayList<MRNDownloadListener>();
    /**
     * Keyed by bundle name, so a second checkupdateNow for the same name replaces the first
     * listener before it is called.
     */
    private ConcurrentHashMap<String, MRNDownloadListener> blockListeners = new ConcurrentHashMap<>();//blockBundle，下载回调
    private IMRNCheckUpdate mCheckUpdateService;

    private static MRNUpdaterOld sInstance;
    private MRNUpdateProvider mrnUpdateProvider;
    private IUpdateConfigProvider configProvider;
    /**
     * Directory of the download in flight; onDownloadSuccess looks for the file here and then
     * deletes the directory.
     */
    private File currentDownloadDir;
    /**
     * The bundle being downloaded, or null when the queue is idle; download and
     * addExplicitBundlesToPoolFirst start the queue only when this is null.
     */
    private Bundle currentDownloadBundle;
    /**
     * Pending downloads. Block and explicit requests are pushed to the front and periodic results
     * to the back.
     */
    private final ArrayDeque<Bundle> bundlePool = new ArrayDeque<>();
    /**
     * Read in checkUpdateSafety's finally block to decide whether the next periodic check is
     * posted.
     */
    private volatile boolean isForeground = false;
    private Context mContext;
    /**
     * Each use of this logger checks it for null first.
     */
    private b mLogger;

    /**
     * All messages, and so all download completion handling, run on the given looper.
     */
    private MRNUpdaterOld(Context context, Looper looper) {
        super(looper);
        this.mContext = context;
        this.mLogger = d.a().b();
    }

    /**
     * Throws MRNException until init has created the instance.
     */
    public static MRNUpdaterOld getShareInstance() {
        if (sInstance == null) {
            throw new MRNException("you should call init with context first");
        }
        return sInstance;
    }

    /**
     * Double-checked creation. Later calls return the first instance and ignore their own context
     * and looper.
     */
    public static MRNUpdaterOld init(Context context, Looper looper) {
        if (sInstance == null) {
            synchronized (MRNUpdater.class) {
                if (sInstance == null) {
                    sInstance = new MRNUpdaterOld(context, looper);
                }
            }
        }
        return sInstance;
    }


    /**
     * 向server发起检查更新,检查更新成功后，如果有更新，会发起下载更新
     */
    public void checkUpdateSafety() {
        // A null name means a full check of all local bundles, followed by rescheduling.
        checkUpdateSafety(null);
    }

    /**
     * 阻塞式加载
     *
     * @param blockBundle
     */
    public void checkUpdateSafety(String blockBundle) {
        // The last-check time is stored as soon as the request has been subscribed without
        // throwing, not when the reply arrives.
        try {

            checkUpdate(blockBundle);
            setLastestCheckUpdateTime(System.currentTimeMillis());
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            // If building or sending the request throws, the block listener gets a failure; with a
            // null name notifyBlock does nothing.
            notifyBlock(blockBundle, null, false);
        } finally {
            // Block checks never reschedule. Only a periodic check made in the foreground posts
            // the next one 30 minutes later, which keeps the handleMessage -> checkUpdateSafety
            // loop going.
            if (!TextUtils.isEmpty(blockBundle)) {
                return;
            }
            if (isForeground) {
                removeMessages(MESSAGE_PERIOD_CHECK_UPDATE);
                sendEmptyMessageDelayed(MESSAGE_PERIOD_CHECK_UPDATE, PERIOD_CHECK_UPDATE_INTERVAL_MILLIS);
            }
        }
    }

    private void checkUpdate(String blockBundle) {
        Log.d(TAG, "checkUpdate blockBundle:" + (blockBundle == null ? "null" : blockBundle));
        // A full check sends every local bundle's info. A block check sends a null list and passes
        // the name as a query argument instead.
        final List<MRNCheckUpdateRequest.BundleWrapper> allLocalBundles = TextUtils.isEmpty(blockBundle) ? mrnUpdateProvider.getAllLocalBundleInfo() : null;
        // A null channel or UUID is sent as an empty string so that the request fields are always
        // set.
        MRNCheckUpdateRequest mrnCheckUpdateRequest = new MRNCheckUpdateRequest("Android",
                configProvider.getAppName(),
                String.valueOf(configProvider.getVersionCode()),
                configProvider.getChannel() == null ? "" : configProvider.getChannel(),
                configProvider.getMRNVersion(),
                configProvider.getUUID() == null ? "" : configProvider.getUUID(),
                allLocalBundles);
        Observer<MRNCheckUpdateResponse> responseObserver = new Observer<MRNCheckUpdateResponse>() {

            @Override
            public void onCompleted() {
                Log.d(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                try {
                    StringWriter sw = new StringWriter(); // 记录 logRT 的信息
                    e.printStackTrace(new PrintWriter(sw));
                    Babel.logRT("mrn_bundle_checkUpdate_error", sw.toString());
                } catch (Throwable e1) {
                    System.out.println(e1);
                }
                notifyBlock(blockBundle, null, false);

                Log.e(TAG, e.getMessage(), e);
            }

            @Override
            public void onNext(MRNCheckUpdateResponse mrnCheckUpdateResponse) {
                Log.d(TAG, "onNext");
                // Code 0 means success. Each bundle's meta entries go in before the bundle itself,
                // so a reply of A(meta C) and B(meta C) yields [C, A, B]; contains relies on
                // Bundle's equality to drop the repeated C.
                if (mrnCheckUpdateResponse.code == 0) {//相应正常
                    List<Bundle> downloadBundleList = new ArrayList<>();
                    if (mrnCheckUpdateResponse.body != null && mrnCheckUpdateResponse.body.bundles != null && mrnCheckUpdateResponse.body.bundles.size() > 0) {
                        for (Bundle bundle : mrnCheckUpdateResponse.body.bundles) {//server返回的bundle信息
                            if (bundle.meta != null && bundle.meta.size() > 0) {//当前的bundle有依赖的bundle，要把依赖的bundle先下载
                                for (Bundle metaInfo : bundle.meta) {//依赖的bundle的下载信息
                                    if (!downloadBundleList.contains(metaInfo)) {//避免重复加入下载列表
                                        downloadBundleList.add(metaInfo);
                                    }
                                }
                            }
                            if (!downloadBundleList.contains(bundle)) {//依赖的bundle和当前bundle都要下载
                                downloadBundleList.add(bundle);
                            }
                        }
                        // Hands the ordered list to the queue, keeping the block name so that the
                        // list goes to the front.
                        download(downloadBundleList, blockBundle);
                    } else {
                        // An empty or missing bundle list, or a non-zero code, counts as a failure
                        // for the block listener.
                        notifyBlock(blockBundle, null, false);
                    }
                } else {
                    notifyBlock(blockBundle, null, false);
                }
                Log.d(TAG,
                        String.format("something wrong while rn update. code(%d), message(%s), bundles(%s)", mrnCheckUpdateResponse.code,
                                mrnCheckUpdateResponse.message,
                                mrnCheckUpdateResponse.body));
            }
        };

        // The city id and the optional block name go with the request body.
        Observable<MRNCheckUpdateResponse> observable = mCheckUpdateService
                .checkUpdate(configProvider.getCityId(), blockBundle, mrnCheckUpdateRequest);
        observable.subscribe(responseObserver);
    }

    /**
     * The loop for a block request runs backwards so that addFirst keeps the list's order: list
     * [C, A] with pool [X] becomes [C, A, X]. Periodic results are appended to the tail.
     */
    private void download(List<Bundle> downloadBundleList, String blockBundle) {
        /*下载逻辑：多个版本更新（包括依赖更新）bundle添加到单独的bundlePool，每次bundle下载完毕后，都会取出bundlePool
        * 一个元素进行下载。。。*/
        int len = downloadBundleList.size();
        boolean writeFirst = !TextUtils.isEmpty(blockBundle);
        if (writeFirst) {
            for (int i = len - 1; i >= 0; i--) {
                Bundle bundle = downloadBundleList.get(i);
                bundlePool.addFirst(bundle);
            }
        } else {
            for (Bundle bundle : downloadBundleList) {
                bundlePool.offer(bundle);
            }
        }

        // If a download is in flight, its completion message calls scheduleNextBundle, so the new
        // entries are picked up later.
        if (currentDownloadBundle == null) {
            scheduleNextBundle();
        }
    }

    /**
     * Runs on the handler thread after a successful download, with the bundle that the completion
     * message carried.
     */
    private void onDownloadSuccess(Bundle bundle, MRNUrlModel mrnUrlModel) {

        // If the download directory is gone, this returns with no listener or block callback.
        if (currentDownloadDir == null || !currentDownloadDir.exists()) return;
        MRNAutoTestDownloadUtils.checkBundleInfo(!mrnUpdateProvider.isAppOnLine(), bundle);
        // Same name pattern as scheduleNextBundle uses, name_version plus the provider's suffix,
        // so it points at the file just written.
        File bundleFile = new File(currentDownloadDir, bundle.bundleName + "_" + bundle.bundleVersion + mrnUpdateProvider.getSuffix());
        if (!isInsideDir(currentDownloadDir, bundleFile) || !bundleFile.exists()) return;

        // A checksum mismatch reports a download failure to the block listener and to every
        // listener, and nothing is unzipped.
        if (!TextUtils.equals(DigestUtil.md5(bundleFile), bundle.md5)) {
            Log.d(TAG, "downloaded file md5 verified error URL: " + bundle.url);
            if (mLogger != null) {
                mLogger.logBundleDownloadFailed(bundle.bundleName, bundle.bundleVersion, bundle.url, "download file md5 verified error");
            }
            notifyBlock(bundle.bundleName, bundle.bundleVersion, false);
            if (listeners != null) {
                for (MRNDownloadListener listener : listeners) {
                    listener.onDownloadFail(bundle.bundleName, bundle.bundleVersion, bundle.url, mrnUrlModel);
                }
            }
            return;
        }

        // Listeners hear of the download before unzipping starts, and hear of the unzip result
        // separately below.
        if (listeners != null) {
            for (MRNDownloadListener listener : listeners) {
                listener.onDownloadSuccess(bundle.bundleName, bundle.bundleVersion, bundleFile, bundle.url, mrnUrlModel);
            }
        }

        if (mLogger != null) {
            mLogger.logBundleDownloadCompleted(bundle.bundleName, bundle.bundleVersion, bundle.url);
        }
        boolean isUnzipSucceed = false;

        // Up to three unzip attempts into the provider's unzip directory, stopping at the first
        // success.
        for (int i = 0; i < 3; i++) {
            isUnzipSucceed = ZipUtil.unzip(bundleFile, mrnUpdateProvider.getUnzipDir());

            if (isUnzipSucceed) {
                break;
            }
        }
        // The archive is deleted only after a good unzip, but the whole download directory is
        // deleted below either way.
        if (isUnzipSucceed) {
            bundleFile.delete();
            if (listeners != null) {
                for (MRNDownloadListener listener : listeners) {
                    listener.unZipSuccess(bundle.bundleName, bundle.bundleVersion, mrnUpdateProvider.getUnzipDir());
                }
            }
        } else if (listeners != null) {
            for (MRNDownloadListener listener : listeners) {
                listener.unZipFail("unzipfail", bundle.bundleName, bundle.bundleVersion);
            }
        }
        DownloadFileUtil.deleteDirectory(currentDownloadDir);
        // The block listener's result follows the unzip result, not the download result.
        notifyBlock(bundle.bundleName, bundle.bundleVersion, isUnzipSucceed);
    }

    /**
     * Unlike the md5 path, the block listener here is told before the other listeners.
     */
    private void onDownloadFail(Bundle bundle, MRNUrlModel mrnUrlModel) {
        MRNAutoTestDownloadUtils.checkBundleInfo(!mrnUpdateProvider.isAppOnLine(), bundle);
        notifyBlock(bundle.bundleName, bundle.bundleVersion, false);

        if (listeners != null) {
            for (MRNDownloadListener listener : listeners) {
                listener.onDownloadFail(bundle.bundleName, bundle.bundleVersion, bundle.url, mrnUrlModel);
            }
        }

    }

    /**
     * Listeners are kept in a plain list and are not synchronized, so adding them before start
     * keeps the list unchanged while downloads run.
     */
    public void addMRNDownloadListener(MRNDownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * setCheckUpdateService reads configProvider, so the config provider must already be set.
     */
    public void setMRNUpdateProvider(MRNUpdateProvider provider) {
        this.mrnUpdateProvider = provider;
        setCheckUpdateService();
    }

    public void setMRNUpdateConfigProvider(IUpdateConfigProvider configProvider) {
        if (configProvider == null) {
            throw new IllegalArgumentException("MRNUpdater: configProvider can not be null");
        }
        this.configProvider = configProvider;
    }

    public boolean shouldCheckUpdateRightNow() {
        // Persisted flag; checkupdateNow sets it to true.
        return MRNUpdateCIPStorageCenter.getBoolean(mContext, "mrn_check_update_rightnow", false);
    }

    public void setCheckUpdateRightNow(boolean checkUpdateRightNow) {
        MRNUpdateCIPStorageCenter.setBoolean(mContext, "mrn_check_update_rightnow", checkUpdateRightNow);
    }

    public void setLastestCheckUpdateTime(long timestamp) {
        // Persisted in CIP storage so that the interval survives a restart; onForeground reads it
        // back.
        MRNUpdateCIPStorageCenter.setLong(mContext, "mrn_lastest_check_update_time", timestamp);
    }

    public long getLastestCheckUpdateTime() {
        return MRNUpdateCIPStorageCenter.getLong(mContext, "mrn_lastest_check_update_time", 0);
    }

    /**
     * Example: the last check was 25 minutes ago, and 1,500,000 > 1,200,000 gives true even when
     * the flag is false.
     */
    public boolean needSeedCheckUpdateRequestNow() {
        return shouldCheckUpdateRightNow() ||
                System.currentTimeMillis() - getLastestCheckUpdateTime() > MINIMAL_CHECK_UPDATE_INTERVAL_MILLIS;
    }


    public void start() {
        // Starts with an immediate check, which schedules later checks itself when in the
        // foreground.
        if (mrnUpdateProvider == null) {
            throw new MRNException("before start you should set a MRNUpdateProvider first");
        }
        sendEmptyMessage(MESSAGE_PERIOD_CHECK_UPDATE);
    }

    public void updateAll(long timeDelay) {
        // Replaces any pending periodic check, so only one stays queued.
        removeMessages(MESSAGE_PERIOD_CHECK_UPDATE);
        sendEmptyMessageDelayed(MESSAGE_PERIOD_CHECK_UPDATE, timeDelay);
    }

    /**
     * Example: the last check was 10 minutes ago, so waitTime is 600,000 and the next check waits
     * 1,200,000 ms. If no check was ever stored, the stored 0 makes the check run at once.
     */
    public void onForeground() {
        isForeground = true;
        long now = System.currentTimeMillis();
        long lastestCheckTime = getLastestCheckUpdateTime();
        long waitTime = now - lastestCheckTime;
        if (waitTime >= PERIOD_CHECK_UPDATE_INTERVAL_MILLIS) {
            removeMessages(MESSAGE_PERIOD_CHECK_UPDATE);
            sendEmptyMessage(MESSAGE_PERIOD_CHECK_UPDATE);
        } else {
            removeMessages(MESSAGE_PERIOD_CHECK_UPDATE);
            sendEmptyMessageDelayed(MESSAGE_PERIOD_CHECK_UPDATE, PERIOD_CHECK_UPDATE_INTERVAL_MILLIS - waitTime);
        }
    }

    public void onBackground() {
        isForeground = false;
        // Cancels the pending check; a check already running will not reschedule, because
        // isForeground is now false.
        removeMessages(MESSAGE_PERIOD_CHECK_UPDATE);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_PERIOD_CHECK_UPDATE:
                checkUpdateSafety(null);
                break;
            case MESSAGE_PERIOD_CHECK_UPDATE_BUNDLE:
                // A missing name becomes "", which checkUpdateSafety treats like a periodic check.
                android.os.Bundle params = msg.getData();
                if (params != null) {
                    checkUpdateSafety(params.getString("bundleName", ""));
                }
                break;
            case MESSAGE_DOWNLOAD_EXPLICIT_BUNDLES:
                downloadExplicitBundlesInner(msg.obj);
                break;
            // Dispatches success or failure, then always advances the queue, even if the data or
            // object is missing.
            case MESSAGE_DOWNLOADCOMPLETE:
                android.os.Bundle data = msg.getData();
                if (data != null) {
                    if (msg.obj instanceof Bundle) {
                        Bundle msgbundleObj = (Bundle) msg.obj;
                        boolean result = data.getBoolean("suc");
                        MRNUrlModel mrnUrlModel = null;
                        Serializable serializable = data.getSerializable(KEY_MRN_URL_MODEL);
                        if (serializable != null && serializable instanceof MRNUrlModel) {
                            mrnUrlModel = (MRNUrlModel) serializable;
                        }
                        if (result) {
                            onDownloadSuccess(msgbundleObj, mrnUrlModel);
                        } else {
                            onDownloadFail(msgbundleObj, mrnUrlModel);
                        }
                    }
                }
                scheduleNextBundle();
                break;
        }
    }

    /**
     * Packs the bundle name into the message data, where the single-bundle check case reads it
     * back.
     */
    private Message getMessageWithBundleName(int what, String bundleName) {
        Message message = Message.obtain();
        message.what = what;
        android.os.Bundle data = new android.os.Bundle();
        data.putString("bundleName", bundleName);
        message.setData(data);
        return message;
    }

    /**
     * Takes the next queued bundle and recurses past entries it skips. A null poll leaves
     * currentDownloadBundle null, which marks the queue idle.
     */
    private void scheduleNextBundle() {
        currentDownloadBundle = bundlePool.poll();

        if (currentDownloadBundle == null) {
            return;
        }

        // Entries without a URL or name are dropped with no callback.
        if (TextUtils.isEmpty(currentDownloadBundle.url)
                || TextUtils.isEmpty(currentDownloadBundle.bundleName)) {
            scheduleNextBundle();
            return;
        }

        // A bundle the provider says is already present counts as a success for any block
        // listener, and the queue moves on.
        if (!mrnUpdateProvider.needDownload(currentDownloadBundle.bundleName, currentDownloadBundle.bundleVersion)) {
            //没有下载的情况下也需要如果为强制加载的情况下需要回调
            notifyBlock(currentDownloadBundle.bundleName, currentDownloadBundle.bundleVersion, true);
            // 如果不需要下载,触发一次逻辑
            MRNAutoTestDownloadUtils.checkBundleInfo(!mrnUpdateProvider.isAppOnLine(), currentDownloadBundle);
            scheduleNextBundle();
            return;
        }
        preDownload(currentDownloadBundle);
        // The download directory is asked from the provider for every bundle.
        currentDownloadDir = mrnUpdateProvider.getDownloadDir();

        File bundleFile = new File(currentDownloadDir, currentDownloadBundle.bundleName + "_" + currentDownloadBundle.bundleVersion + mrnUpdateProvider.getSuffix());
        // Rejects names whose resolved path leaves the download directory, such as one containing
        // "../", and fails the block listener.
        if (!isInsideDir(currentDownloadDir, bundleFile)) {
            Log.d(TAG, "invalid bundle file name: " + currentDownloadBundle.bundleName);
            notifyBlock(currentDownloadBundle.bundleName, currentDownloadBundle.bundleVersion, false);
            scheduleNextBundle();
            return;
        }

        // The callback holds this bundle, so the completion message can name it even after the
        // current bundle changes.
        MRNBundleDownloader.getDownloader()
                .downloadBundleFromURL(
                        currentDownloadBundle.url,
                        bundleFile,
                        new UpdateMRNBundleDownloadCallback(currentDownloadBundle));
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator, so /a/dl does not
     * match /a/dl2/x. A null directory means the working directory, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = (dir != null ? dir : new File(".")).getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs the start and tells each listener before the download is requested.
     */
    private void preDownload(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (mLogger != null) {
            mLogger.logBundleDownloadStarting(bundle.bundleName, bundle.bundleVersion, bundle.url);
        }

        if (listeners != null) {
            for (MRNDownloadListener listener : listeners) {
                listener.onStartDownload(bundle.bundleName, bundle.bundleVersion, bundle.url);
            }
        }
    }

    /**
     * @param url server地址
     */
    private void setCheckUpdateService(String url) {
        // An empty URL from the provider falls back to the default base URL, and a null RawCall
        // factory falls back to the shared one.
        if (TextUtils.isEmpty(url)) {
            url = RELEASE_CHECK_UPDATE_BASE_URL;
        }

        RawCall.Factory factory = configProvider.getRawCallFactory();
        if (factory == null) {
            factory = RawCallFactory.getInstance();
        }


        // The RxJava adapter lets IMRNCheckUpdate return the Observable that checkUpdate
        // subscribes to.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
                .callFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ConverterFactory.getInstance()).build();
        mCheckUpdateService = retrofit.create(IMRNCheckUpdate.class);
    }

    public void setCheckUpdateService() {
        // Rebuilds the service from the provider's current URL; it needs both providers set.
        setCheckUpdateService(mrnUpdateProvider.getCheckUpdateUrl());
    }

    public void checkupdateNow(String bundleName, MRNDownloadListener listener) {
        // The block listener is registered before the message is posted, so any outcome on the
        // handler thread finds it.
        setCheckUpdateRightNow(true);
        blockListeners.put(bundleName, listener);
        Message msg = getMessageWithBundleName(MESSAGE_PERIOD_CHECK_UPDATE_BUNDLE, bundleName);
        sendMessage(msg);
    }

    /**
     * Drops a pending block listener so that no later result is reported to it.
     */
    public void removeForceCallBack(String bundleName) {
        if (blockListeners.containsKey(bundleName)) {
            blockListeners.remove(bundleName);
        }
    }

    /**
     * A null or empty name does nothing. Success reports the provider's unzip directory, failure
     * reports a fixed message, and the listener is then removed so it fires once.
     */
    private void notifyBlock(String bundleName, String bundleVersion, boolean result) {
        Log.d(TAG, "尝试强制加载回调");
        if (bundleName == null) return;
        if (TextUtils.isEmpty(bundleName)) return;
        MRNDownloadListener listener = blockListeners.get(bundleName);
        if (listener != null) {
            Log.d(TAG, "强制加载回调");
            if (result) {
                listener.unZipSuccess(bundleName, bundleVersion, mrnUpdateProvider.getUnzipDir());
            } else {
                listener.unZipFail("下载失败", bundleName, bundleVersion);
            }
            blockListeners.remove(bundleName);
        }
    }

    /**
     * 本地不存在的bundle全部下载
     *
     * @param bundleList
     */
    void downloadExplicitBundles(List<Bundle> bundleList) {
        // Only runs when the provider reports the app as not online; the list is handed to the
        // handler thread.
        if (mrnUpdateProvider.isAppOnLine()) return;
        Message message = Message.obtain();
        message.what = MESSAGE_DOWNLOAD_EXPLICIT_BUNDLES;
        message.obj = bundleList;
        sendMessage(message);
    }

    private void downloadExplicitBundlesInner(Object obj) {
        // Checked again on the handler thread. If the object is not a list of bundles, the
        // exception is caught and nothing is queued.
        if (mrnUpdateProvider.isAppOnLine()) return;
        try {
            List<Bundle> bundleList = (List<Bundle>) obj;
            addExplicitBundlesToPoolFirst(bundleList);
        } catch (Throwable e) {
        }
    }

    /**
     * Each bundle is pushed to the front and its meta entries in front of it, so dependencies come
     * out first: [A(meta m1, m2), B] gives [B, m2, m1, A].
     */
    private void addExplicitBundlesToPoolFirst(List<Bundle> bundleList) {
        for (Bundle bundle : bundleList) {
            bundlePool.addFirst(bundle);
            if (bundle.meta != null) {
                for (Bundle meta : bundle.meta) {
                    bundlePool.addFirst(meta);
                }
            }
        }

        if (currentDownloadBundle == null) {
            scheduleNextBundle();
        }
    }


    /**
     * 下载结果通过消息回到 Handler 线程处理
     */
    private class UpdateMRNBundleDownloadCallback implements MRNBundleDownloadCallback {
        /**
         * The bundle this download belongs to, copied into the completion message.
         */
        private Bundle bundle;

        public UpdateMRNBundleDownloadCallback(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void onSuccess(MRNUrlModel mrnUrlModel) {
            // Drops any completion message still queued before posting this one.
            removeMessages(MESSAGE_DOWNLOADCOMPLETE);
            Message msg = Message.obtain();
            msg.what = MESSAGE_DOWNLOADCOMPLETE;
            android.os.Bundle data = new android.os.Bundle();
            data.putBoolean("suc", true);
            data.putSerializable(KEY_MRN_URL_MODEL, mrnUrlModel);
            msg.setData(data);
            msg.obj = bundle;
            sendMessage(msg);
        }

        @Override
        public void onFailure(Exception e, int statusCode) {
            if (bundle == null) {
                return;
            }

            System.out.println("download failed. URL:" + bundle.url);
            try {
                StringWriter sw = new StringWriter(); // 记录 logRT 的信息
                e.printStackTrace(new PrintWriter(sw));
                sw.append(" and URL:" + bundle.url);
                sw.append(" and cityId:" + configProvider.getCityId());
                // Adds the URL, the city id and the DNS results for the URL's host to the Babel
                // report.
                sw.append(" and ips:" + NetworkUtil.getDnsInfoList(bundle.url));

                Babel.logRT("mrn_bundle_download_error", sw.toString());
            } catch (Throwable e1) {
                System.out.println(e1);
            }

            removeMessages(MESSAGE_DOWNLOADCOMPLETE);
            Message msg = Message.obtain();
            msg.what = MESSAGE_DOWNLOADCOMPLETE;
            android.os.Bundle data = new android.os.Bundle();
            data.putBoolean("suc", false);

            // Carries the exception message (empty when there is none) and the status code to
            // onDownloadFail and its listeners.
            MRNUrlModel mrnUrlModel = new MRNUrlModel();
            mrnUrlModel.errorMsg = (e == null ? "" : e.getMessage());
            mrnUrlModel.code = statusCode;
            data.putSerializable(KEY_MRN_URL_MODEL, mrnUrlModel);
            msg.setData(data);
            msg.obj = bundle;
            sendMessage(msg);
        }

        @Override
        public void onProgress(@Nullable String primaryInfo, @Nullable Integer headerPosition, @Nullable Integer position) {

        }
    }

}
