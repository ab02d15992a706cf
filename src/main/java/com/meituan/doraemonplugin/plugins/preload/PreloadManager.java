/*
 * Preloads JS bundles while checking the MRN instance pool, and can add pages predicted from the
 * user's page history. When the smart switch is on, init loads the stored sessions and appends the
 * live session. It also hooks the activity lifecycle so each launched page becomes a node in the
 * live session, which is saved after every launch. preloadBundles scores the pages that followed
 * the current bundle in history on a computation thread, then appends them on the main thread
 * after the requested list. preloadTopBundles then skips pooled instances that are USED or DIRTY
 * and stops at the count limit.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.cipstorage.ac;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.Subscriber;

public class PreloadManager {
    static {
        com.meituan.android.paladin.b.a("7227bf74e86c4099f1b0be3e0cda2e58");
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        static final PreloadManager INSTANCE = new PreloadManager();
    }

    private boolean smartEnabled;
    private m cipStorage;
    /**
     * Stored sessions plus the live one; null until the stored load completes, and it stays null
     * when the smart switch is off.
     */
    private List<MCPreLoadPathRecordIndex> recordIndexes;
    /**
     * The session being recorded now; it is the same object appended to recordIndexes, so each
     * save writes its latest nodes.
     */
    private MCPreLoadPathRecordIndex currentRecordIndex = new MCPreLoadPathRecordIndex();
    /**
     * Guards recordIndexes and currentRecordIndex, which the UI thread and the scoring thread both
     * touch.
     */
    private final Object recordLock = new Object();
    private Activity resumedActivity;
    private Activity currentActivity;

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the UI thread. With the smart switch off, cipStorage and recordIndexes stay null, so
     * preloadBundles always falls back to the plain list.
     */
    public void init(Application application) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (application == null) {
                    return;
                }

                PreLoadConfigManager.getInstance().init(application);
                smartEnabled = PreLoadConfigManager.getInstance().isSmartSwitchEnabled();

                if (smartEnabled) {
                    cipStorage = m.a(application, "gc_pre_load");

                    loadRecordIndexes();
                    registerLifecycle(application);
                }
            }
        });
    }

    private void loadRecordIndexes() {
        if (cipStorage == null) {
            return;
        }

        // The load result arrives in a callback and is reposted to the UI thread; when b is false
        // the delivered list is ignored and a new empty list is used.
        cipStorage.a("smart_record_index", new PreloadRecordIndexSerializer(), new ac<List<MCPreLoadPathRecordIndex>>() {
            @Override
            public void a(boolean b, String s, p storageType, String s1, List<MCPreLoadPathRecordIndex> mcPreLoadPathRecordIndexes) {
                MCThreadUtil.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (recordLock) {
                            if (b) {
                                recordIndexes = mcPreLoadPathRecordIndexes;

                                // recordIndexes soft limit is 50
                                if (recordIndexes != null) {
                                    int size = recordIndexes.size();
                                    if (size >= 50) {
                                        // Keeps the newest 49 so that adding the live session
                                        // gives 50; for example, 60 stored sessions become
                                        // subList(11, 60), which is 49 items, plus one.
                                        recordIndexes = recordIndexes.subList(size - 50 + 1, size);
                                    }
                                }
                            }

                            if (recordIndexes == null) {
                                recordIndexes = new ArrayList<>();
                            }

                            // The live session is added even when nothing was loaded, so later
                            // launches are still stored and scored.
                            recordIndexes.add(currentRecordIndex);
                        }
                    }
                });
            }

            @Override
            public void a(boolean b, String s, p storageType, String s1) {

            }
        });
    }

    private void registerLifecycle(Application application) {
        // currentActivity follows the latest created activity and resumedActivity the latest
        // resumed one; launches are recorded only on creation and in the destroy fallback.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleLogger() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

                currentActivity = activity;

                recordActivityLaunch(currentActivity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);

                resumedActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                // If the tracked activity is destroyed while a different activity is the last
                // resumed one, that activity becomes current and is recorded again as a new visit;
                // otherwise both references are cleared.
                if (activity == currentActivity) {
                    if (currentActivity != resumedActivity) {
                        currentActivity = resumedActivity;
                        recordActivityLaunch(currentActivity);
                    } else {
                        currentActivity = null;
                        resumedActivity = null;
                    }
                }
            }
        });
    }

    private void saveRecordIndexes() {
        // Writes the whole list, including the live session, after every recorded launch; nothing
        // is written before the load callback has set recordIndexes.
        if (cipStorage != null && recordIndexes != null && recordIndexes.size() > 0) {
            cipStorage.a("smart_record_index", recordIndexes, new PreloadRecordIndexSerializer(), new ac<List<MCPreLoadPathRecordIndex>>() {
                @Override
                public void a(boolean b, String s, p storageType, String s1) {

                }

                @Override
                public void a(boolean b, String s, p storageType, String s1, List<MCPreLoadPathRecordIndex> mcPreLoadPathRecordIndexes) {

                }
            });
        }
    }

    private void recordActivityLaunch(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return;
        }

        // Builds the mark from the intent's URI. Host doraemon gives container 2 and rn_mc_ plus
        // miniappid. Hosts mrn or mrnnsr give container 1 and rn_ plus mrn_biz and mrn_entry
        // joined by an underscore, so mrn_biz=foo and mrn_entry=bar give rn_foo_bar. Any other URI
        // gives container 0 and scheme, host and path. A missing parameter becomes the text null,
        // and without a URI the mark is empty with container 0.
        Uri uri = activity.getIntent().getData();

        String mark = "";
        int container = 0;
        if (uri != null) {
            String host = uri.getHost();
            if ("doraemon".equals(host)) {
                container = 2;
                mark = "rn_mc_" + uri.getQueryParameter("miniappid");
            } else if ("mrn".equals(host) || "mrnnsr".equals(host)) {
                container = 1;
                mark = "rn_" + uri.getQueryParameter("mrn_biz") + "_" + uri.getQueryParameter("mrn_entry");
            } else {
                mark = uri.getScheme() + "://" + host + uri.getPath();
            }
        }
        MCPreLoadPathNode node = new MCPreLoadPathNode(
                container, mark, System.currentTimeMillis()
        );

        synchronized (recordLock) {
            // index maps each mark to its positions in record: visits A, B, A give A to [0, 2] and
            // B to [1].
            currentRecordIndex.record.add(node);
            if (!currentRecordIndex.index.containsKey(mark)) {
                currentRecordIndex.index.put(mark, new ArrayList<Integer>());
            }
            currentRecordIndex.index.get(mark).add(currentRecordIndex.record.size() - 1);
        }

        saveRecordIndexes();
    }

    public void preloadBundles(@NotNull final List<String> preloadList, JSONObject extra, BundleInfo2 bundle) {
        // smartModeMaxCount in extra overrides the configured maximum.
        final int maxCount = extra == null ?
                PreLoadConfigManager.getInstance().getMaxCount() : extra.optInt("smartModeMaxCount", PreLoadConfigManager.getInstance().getMaxCount());

        // Smart recommendation needs the switch, a bundle name to start from and at least one
        // session; otherwise only the given list is preloaded, with the same limit.
        if (!smartEnabled || bundle == null
                || TextUtils.isEmpty(bundle.bundleName)
                || recordIndexes == null || recordIndexes.size() == 0) {
            preloadTopBundles(preloadList, maxCount);
            return;
        }


        rx.Observable.create(new rx.Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(rx.Subscriber<? super List<String>> subscriber) {
                long time = System.currentTimeMillis();
                try {
                    PreloadPathScorer pathScorer;
                    synchronized (recordLock) {
                        // Scores pages that followed this bundle within the search depth, then
                        // drops container 0 marks, which are plain URI pages and the empty mark,
                        // and one fixed mark.
                        pathScorer = new PreloadPathScorer().computeWeights(bundle.bundleName, recordIndexes, PreLoadConfigManager.getInstance().getSearchDepth()).removeContainer(0).removeMark("rn_mrn_mrn-debug");
                    }
                    // 再做排序
                    List<String> marks = pathScorer.sortWeights().getSortedMarks();

                    subscriber.onNext(marks);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }

                PreloadMonitor.reportRecommendTime(System.currentTimeMillis() - time);
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<String>>() {
            @Override
            public void call(List<String> list) {
                if (list != null) {
                    // Recommended marks go after the caller's list, so requested bundles are
                    // preloaded first; the caller's list is modified in place.
                    preloadList.addAll(preloadList.size(), list);
                }

                preloadTopBundles(preloadList, maxCount);
            }
        }, new rx.functions.Action1<Throwable>() {
            // An error is dropped silently, so in that case nothing is preloaded, not even the
            // requested list.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * count rises only for bundles that are not skipped, and the limit is tested before each
     * preload, so at most maxPreloadCount bundles are preloaded and a zero or negative limit
     * preloads none. For example, limit 2 and list [a, b, c] with b pooled as USED preloads a and
     * c.
     */
    private void preloadTopBundles(List<String> list, int maxPreloadCount) {
        if (list.size() == 0) {
            return;
        }

        int count = 0;

        Iterator<MRNInstance> iterator = MRNInstancePool.getPool().getQueue().iterator();

        // Keyed by bundle name, so when several pooled instances share a bundle, the last one in
        // queue order wins.
        Map<String, MRNInstanceState> readyMap = new HashMap<>();
        while (iterator.hasNext()) {
            MRNInstance instance = iterator.next();
            readyMap.put(instance.currentBundleName, instance.instanceState);
        }

        for (String bundle : list) {
            if (readyMap.containsKey(bundle)) {
                MRNInstanceState state = readyMap.get(bundle);
                if (state == MRNInstanceState.USED || state == MRNInstanceState.DIRTY) {
                    continue;
                }
            }

            count++;
            if (count > maxPreloadCount) {
                break;
            }

            MCPreloadManager.preLoadJsBundle(bundle);
        }
    }
}
