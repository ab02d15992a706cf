/*
 * Works out which traced methods fire so often that they should be ignored, and keeps them in a
 * persisted blacklist. Each accepted TraceLog goes through add, which drops blacklisted methods,
 * runs a per-timestamp repeat count at once, and buffers the entry in checkPool. When the pool
 * fills or enough time has passed, identifyInternal hands a snapshot to a background executor that
 * counts repeats per method. Both paths end in register, which swaps in a new set and persists it
 * together with the current robust APK hash. checkMethod and checkThread let callers skip work
 * before a TraceLog is made.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesPreferences;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class Checker {
    static {
        b.a("c010f8f55ad76827a94603cc31f70368");
    }

    /**
     * Pool size that forces an analysis; it also gives the repeat threshold for that case, 1000 /
     * 20 = 50.
     */
    private static final int POOL_SIZE = 1000;
    /**
     * Milliseconds since the first pooled entry after which a smaller batch of at least 15 entries
     * is analysed.
     */
    private static final int CHECK_TIME_MIN_INTERVAL = 375;
    /**
     * True while a background analysis runs; add and identifyInternal skip or drop batches while
     * it is set.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);
    private final ExecutorService singleThreadExecutor = Jarvis.a("Holmes-Checker");
    /**
     * Per-thread cache of the checkThread result, so a thread's non-empty name is matched against
     * FILTER_THREAD only once.
     */
    private ThreadLocal<Boolean> threadChecker = new ThreadLocal<>();

    /**
     * Once the blacklist holds more than this many methods, add stops collecting entries.
     */
    private static final int BLACK_LIST_MAX_SIZE = 1500;
    /**
     * Thread-name prefixes whose threads are not traced; each is matched with startsWith.
     */
    private static final String[] FILTER_THREAD = new String[]{
            "Timer-",
            "daemon",
            "tunnel_in",
            "tunnel_send",
            "shark_sdk",
            "statistic",
            "analyse",
            "ping"
    };

    /**
     * register replaces this set as a whole instead of changing it in place, so readers on other
     * threads see a fully built set through this volatile field.
     */
    private volatile Set<String> blackSet;
    /**
     * Per-method counts for the current timestamp, used only by fastCheck.
     */
    private Map<String, Integer> oneSecondCount = new HashMap<>();

    Checker() {
        initBlackList();
    }

    /**
     * 初始化黑名单
     */
    private void initBlackList() {
        String oldRobustHash = HolmesPreferences.getInstance().getRobustApkHash();
        String newRobustHash = Holmes.getRobustApkHash();

        // The persisted blacklist is reused only when both hashes are non-empty and equal;
        // otherwise an empty set is stored over it, so entries learned under a different hash are
        // dropped.
        if (TextUtils.isEmpty(newRobustHash) || TextUtils.isEmpty(oldRobustHash) || !TextUtils.equals(oldRobustHash, newRobustHash)) {
            blackSet = new HashSet<>();
            HolmesPreferences.getInstance().setBlackList(blackSet);
        } else {
            blackSet = HolmesPreferences.getInstance().getBlackList();
            if (blackSet == null) {
                blackSet = new HashSet<>();
            }
        }
    }

    public void add(TraceLog traceLog) {
        if (blackSet != null && blackSet.size() > BLACK_LIST_MAX_SIZE) {
            return;
        }
        String uuid = traceLog.methodNumber;
        if (checkMethod(uuid)) {
            return;
        }

        long currentTime = traceLog.time;
        // startTime marks the first entry of the current pool and is the base for the 375 ms
        // window.
        if (checkPool.size() == 0) {
            startTime = currentTime;
        }

        checkPool.add(traceLog);
        // Runs on every entry, so a burst within one timestamp can be blacklisted before any
        // pooled analysis.
        fastCheck(uuid, currentTime);

        int poolSize = checkPool.size();
        // Full pool: if an analysis is running the entries are discarded; otherwise a method needs
        // 50 later repeats, each within 25 ms of its previous occurrence.
        if (poolSize >= POOL_SIZE) {
            if (checking.get()) {
                checkPool.clear();
                return;
            }
            identifyInternal(POOL_SIZE / 20, 25l);
        } else if (currentTime - startTime > CHECK_TIME_MIN_INTERVAL && poolSize >= 15) {
            if (checking.get()) {
                return;
            }
            identifyInternal(15, null);
        }
    }

    private long lastTime;

    /**
     * Counts entries per method that share one time value, resetting whenever the time changes.
     * The 10th repeat of a method after its first entry at a timestamp blacklists it at once.
     */
    private void fastCheck(String uuid, long currentTime) {
        // A lastTime of 0 means no entry has been seen yet, so there is nothing to clear.
        if (lastTime != 0 && lastTime != currentTime) {
            oneSecondCount.clear();
        }

        // The first entry at a new timestamp is not counted, because lastTime still holds the
        // older value.
        if (lastTime == currentTime) {
            Integer count = oneSecondCount.get(uuid);
            if (count == null) {
                count = 0;
            }
            ++count;
            if (count >= 10) {
                register(uuid);
            }
            oneSecondCount.put(uuid, count);
        }

        lastTime = currentTime;
    }

    /**
     * With a cached result the threadName argument is ignored; an empty name returns false without
     * caching, so it is tested again on the next call.
     */
    boolean checkThread(String threadName) {
        Boolean cache = threadChecker.get();
        if (cache != null) {
            return cache;
        }

        if (TextUtils.isEmpty(threadName)) {
            return false;
        }

        for (String s : FILTER_THREAD) {
            if (threadName.startsWith(s)) {
                threadChecker.set(true);
                return true;
            }
        }

        threadChecker.set(false);
        return false;
    }

    boolean checkMethod(String uuid) {
        return blackSet != null && blackSet.contains(uuid);
    }

    /**
     * Reads the blacklist persisted in preferences, not the in-memory field, so it may be null
     * when nothing was stored.
     */
    Set<String> getBlackSet() {
        Set<String> tmp = HolmesPreferences.getInstance().getBlackList();
        if (tmp == null) {
            return null;
        }

        return tmp;
    }


    /**
     * Filled by add on the caller's thread, then copied and cleared by identifyInternal.
     */
    private List<TraceLog> checkPool = new ArrayList<>(POOL_SIZE);
    private long startTime;

    /**
     * size is the repeat count that blacklists a method; rate, when not null, is the largest gap
     * in milliseconds between two counted repeats.
     */
    private void identifyInternal(int size, final Long rate) {
        // Snapshot then clear, so the pool refills while the snapshot is analysed; when the method
        // returns early the snapshot is simply dropped.
        final List<TraceLog> checkList = new ArrayList<>(checkPool);
        checkPool.clear();

        if (singleThreadExecutor.isShutdown()) {
            return;
        }

        if (checking.get()) {
            return;
        }

        try {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // 分析算法
                    if (!checking.compareAndSet(false, true)) {
                        return;
                    }
                    int items = checkList.size();
                    List<String> fixedUuid = new ArrayList<>();
                    TraceLog cur, next;
                    for (int i = 0; i < items; i++) {
                        cur = checkList.get(i);
                        if (cur == null || cur.methodNumber == null) {
                            continue;
                        }

                        if (checkMethod(cur.methodNumber)) {
                            continue;
                        }

                        // Each method is analysed once, starting from its first occurrence in the
                        // snapshot.
                        if (fixedUuid.contains(cur.methodNumber)) {
                            continue;
                        }

                        fixedUuid.add(cur.methodNumber);

                        long curTime = cur.time;
                        int sameCount = 0;
                        for (int j = i + 1; j < items; j++) {
                            next = checkList.get(j);
                            if (next == null || next.methodNumber == null) {
                                continue;
                            }
                            if (cur.methodNumber.equals(next.methodNumber)) {
                                // Without a rate every later occurrence counts: with size 15, a
                                // method that appears 16 times in the batch is registered.
                                if (rate == null) {
                                    ++sameCount;
                                    if (sameCount >= size) {
                                        register(cur.methodNumber);
                                        break;
                                    }
                                    continue;
                                }
                                // With a rate, a repeat counts only if it follows the previous
                                // occurrence by at most rate ms, and curTime moves on either way.
                                // For example, times 0, 10, 50, 60 with rate 25 give gaps of 10,
                                // 40 and 10, so the count is 2.
                                long now = next.time;
                                if (now - curTime <= rate) {
                                    ++sameCount;
                                }
                                if (sameCount >= size) {
                                    register(cur.methodNumber);
                                    break;
                                }
                                curTime = now;
                            }
                        }
                    }
                    checking.set(false);
                }
            });
        } catch (Throwable t) {
        }
    }

    /**
     * After shutdown, identifyInternal returns before submitting, so pooled entries are still
     * cleared but no longer analysed.
     */
    public void shutDown() {
        singleThreadExecutor.shutdown();
    }

    /**
     * Synchronized because both the producer thread (through fastCheck) and the executor thread
     * call it; copying and then swapping keeps checkMethod free of locks. Storing the hash lets
     * the next initBlackList keep this list.
     */
    private synchronized void register(String uuid) {
        Set<String> tmp = new HashSet<>(blackSet);
        tmp.add(uuid);
        blackSet = tmp;
        HolmesPreferences.getInstance().setBlackList(tmp);
        HolmesPreferences.getInstance().setRobustApkHash(Holmes.getRobustApkHash());
    }
}
