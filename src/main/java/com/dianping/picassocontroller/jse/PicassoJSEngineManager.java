/*
 * Keeps one lazily created, process-wide manager that owns a main JavaScript engine and, after the
 * first scheduling request, a delayed pool of assist engines. Callers may first call init with a
 * listener to report preloading, and the main engine's completion callback then marks the status
 * complete and notifies that listener. getInstance creates the manager on demand and fires the
 * first-use listener at most once, passing the current preload status and a timestamp.
 * getScheduleEngine hands out engines round-robin across the main engine plus any assist engines,
 * using a shared static counter.
 */
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class PicassoJSEngineManager {
    private static final int ENGINE_COMPLETE_STATUS = 2;
    private static final int ENGINE_LOADING_STATUS = 1;

    private static volatile PicassoJSEngineManager instance;
    private static ArrayList<PicassoJSEngine> assitEngineQueues = new ArrayList<PicassoJSEngine>();
    private static Context mContext;
    private static int incrementIndex = 0;

    private static PicassoJSEngineFirstUseListener firstUseListener;
    private static PicassoJSEngineInitListener initListener;
    /**
     * 0 means no preload was requested; init with a listener sets 1, and the completion callback
     * sets 2.
     */
    private static int enginePreInitStatus = 0;

    private static  boolean isFirstUse = true;

    private static volatile PicassoJSEngine mainEngine;

    private boolean isInit;
    /**
     * Number of assist engines that initAssistEngine adds to the pool.
     */
    private int COUNT = 1;
    private Handler handler= new Handler(Looper.getMainLooper());

    static {
        b.a("8d5dcb86cce2a02d47ed52970928cf72");
    }

    private PicassoJSEngine.PicassoJSEngineCompleteListener completeListener = new PicassoJSEngine.PicassoJSEngineCompleteListener() {
        @Override
        public void onComplete() {
            if(initListener != null) {
                // The status moves to complete only when a listener is registered; without one it
                // keeps its prior value.
                enginePreInitStatus = ENGINE_COMPLETE_STATUS;
                initListener.onComplete(true);
            }
        }
    };

    private PicassoJSEngineManager(Context context) {
        mainEngine = new PicassoJSEngine(context);
        mainEngine.setJSEngineCompleteListener(completeListener);
        // Resets the round-robin counter so the first scheduled engine is the main engine.
        incrementIndex = 0;
    }

    public static PicassoJSEngineManager getInstance(@NonNull Context context) {
        init(context);
        if (isFirstUse && firstUseListener != null){
            isFirstUse = false;
            firstUseListener.onFirstUse(enginePreInitStatus,System.currentTimeMillis());
        }
        return instance;
    }

    private static void init(Context context) {
        if (instance == null) {
            synchronized (PicassoJSEngineManager.class) {
                if (instance == null) {
                    // The delayed assist-engine creation uses this application context, while the
                    // main engine receives the caller's context.
                    mContext = context.getApplicationContext();
                    instance = new PicassoJSEngineManager(context);
                }
            }
        }
    }

    /**
     * If the instance already exists, only the listener and status change and no new main engine
     * is built.
     */
    public static void init(Context context, PicassoJSEngineInitListener initListener) {
        PicassoJSEngineManager.initListener = initListener;
        enginePreInitStatus = ENGINE_LOADING_STATUS;
        init(context);
    }

    public static void setFirstUserListener(PicassoJSEngineFirstUseListener listener) {
        firstUseListener = listener;
    }

    private synchronized void initAssistEngine(Context context) {
        for (int i = 0; i < COUNT; i++) {
            PicassoJSEngine engine = new PicassoJSEngine(context);
            assitEngineQueues.add(engine);
        }
    }

    public PicassoJSEngine getMainEngine() {
        return mainEngine;
    }

    public PicassoJSEngine getScheduleEngine() {
        //getAssistEngine 延迟加载
        if (assitEngineQueues.size() == 0) {
            synchronized (assitEngineQueues) {
                // The pool stays empty for five seconds and repeated calls keep entering this
                // block, so the flag makes sure creation is scheduled only once per manager.
                if (isInit == false) {
                    isInit = true;
                    // Assist engines are built on the main looper 5000 ms later; until then every
                    // call returns the main engine.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initAssistEngine(mContext);
                        }
                    },5000);
                }
            }
        }
        ArrayList<PicassoJSEngine> engineQueues = getAvailableEngines();
        // With COUNT at 1, the list holds 2 engines once the pool is filled, so counter values 0,
        // 1 and 2 yield the main, assist and main engines.
        int index = incrementIndex % engineQueues.size();
        incrementIndex ++;
        return engineQueues.get(index);
    }

    private  ArrayList<PicassoJSEngine> getAvailableEngines(){
        ArrayList<PicassoJSEngine> engineQueues = new ArrayList<PicassoJSEngine>();
        // The main engine always comes first, so index 0 maps to it.
        engineQueues.add(mainEngine);
        if (assitEngineQueues.size() > 0){
            engineQueues.addAll(assitEngineQueues);
        }
        return engineQueues;
    }

    public static void checkEngineStatusAndReload(@NonNull Context context){
        // Does nothing until a manager has created the main engine.
        if(mainEngine != null){
            mainEngine.reloadEnvironment(context);
        }
    }
}
