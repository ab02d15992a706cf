/*
 * Hands out JavaScript engines from a lazily created singleton: one main engine built with the
 * manager, plus an extra pool filled once, five seconds after the first request that finds the
 * pool empty. nextEngine rotates round-robin over the main engine followed by the pool. Static
 * fields hold the init state, an optional listener told when the main engine is ready, and a stats
 * callback fired on the first getInstance call.
 */
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;

public class JsEngineManager {
    static {
        Paladin.record("8d5dcb86cce2a02d47ed52970928cf72");
    }

    private static volatile JsEngineManager instance;
    private static Context appContext;
    /**
     * 一直存在的主JSEngine
     */
    private static volatile JsEngine mainEngine;

    // 额外的JsEngine池
    private static ArrayList<JsEngine> extraEngines = new ArrayList<>();
    private int poolSize = 1;
    private boolean scheduled; // 计划过初始化其他JsEngine
    private static int roundRobinIndex = 0;

    private static int initState = 0;// 初始化状态：0:未初始化，1:初始化中，2:初始化完成
    private static InitListener initListener;
    private static boolean firstAccess = true;
    private static StatsCallback statsCallback;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets initState to 2 only when a listener was registered through init; otherwise the state is
     * left unchanged.
     */
    private JsEngine.ReadyCallback readyCallback = new JsEngine.ReadyCallback() {

        @Override
        public void onReady() {
            if (null != initListener) {
                initState = 2;
                initListener.onInitFinished(true);
            }
        }
    };


    private JsEngineManager(Context context) {
        mainEngine = new JsEngine(context);
        mainEngine.setReadyCallback(readyCallback);
        // Resets the shared counter so the first nextEngine call returns the main engine.
        roundRobinIndex = 0;
    }

    public static JsEngineManager getInstance(@NonNull Context context) {
        initInstance(context);
        // Reports once, with initState at that moment, e.g. 1 if init ran but the engine is not
        // yet ready.
        if (firstAccess && statsCallback != null) {
            firstAccess = false;
            statsCallback.onFirstAccess(initState, System.currentTimeMillis());
        }
        return instance;
    }

    private static void initInstance(Context context) {
        // Double-checked locking; the volatile field makes the built manager visible to other
        // threads.
        if (instance == null) {
            synchronized (JsEngineManager.class) {
                if (instance == null) {
                    // The application context is what the delayed pool fill uses, not the context
                    // passed in.
                    appContext = context.getApplicationContext();
                    instance = new JsEngineManager(context);
                }
            }
        }
    }

    public static void init(Context context, InitListener listener) {
        initListener = listener;
        // If the manager already exists, only the listener and state change and no new main engine
        // is built.
        initState = 1;
        initInstance(context);
    }

    public static void setStatsCallback(StatsCallback statsCallback) {
        JsEngineManager.statsCallback = statsCallback;
    }

    /**
     * Appends poolSize engines, one by default, on the main looper via the task nextEngine posts.
     */
    private synchronized void fillPool(Context mContext) {
        for (int i = 0; i < poolSize; i++) {
            JsEngine engine = new JsEngine(mContext);
            extraEngines.add(engine);
        }
    }

    /**
     * 返回主JsEngine
     */
    public JsEngine getMainEngine() {
        return mainEngine;
    }

    /**
     * 在主JsEngine及额外池中轮询分配JsEngine
     */
    public JsEngine nextEngine() {
        // The scheduled flag lets the fill be posted at most once; until it runs, the list holds
        // only the main engine, so every call returns it.
        if (0 == extraEngines.size()) {
            synchronized (extraEngines) {
                if (!scheduled) {
                    scheduled = true;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fillPool(appContext);
                        }
                    }, 5000);
                }
            }
        }
        ArrayList<JsEngine> engineList = buildEngineList();
        // With the main engine and one extra, the list has two entries; e.g. counter 5 gives 5 % 2
        // = 1, the extra engine.
        int index = roundRobinIndex % engineList.size();
        roundRobinIndex++;
        return engineList.get(index);
    }

    private ArrayList<JsEngine> buildEngineList() {
        ArrayList<JsEngine> list = new ArrayList<>();
        list.add(mainEngine);
        if (extraEngines.size() > 0) {
            list.addAll(extraEngines);
        }
        return list;
    }

    public static void trimMemory(@NonNull Context context) {
        // Only the main engine is trimmed; pool engines are not touched here.
        if (null != mainEngine) {
            mainEngine.trimMemory(context);
        }
    }

}
