/*
 * Triggers page preloading for a container once two signals hold: its root view has shown (render
 * idle) and no network request has started for a quiet period (network idle). init creates two
 * ReplaySubjects joined by combineLatest, whose subscriber calls preload when both carry true.
 * Request callbacks cancel the pending idle timer, and successful responses restart it with a
 * shorter delay. preload waits for the looper's queue to go idle, then either pre-renders an NSR
 * page and dispatches preload after a successful render, or dispatches preload directly. Most
 * state changes are posted to the UI thread through MCThreadUtil.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemonplugin.plugins.nsr.config.DefaultNsrConfig;
import com.meituan.doraemonplugin.plugins.nsr.config.PageConfig;
import com.meituan.doraemonplugin.plugins.nsr.manager.NsrPreRenderManager;
import com.meituan.doraemonplugin.plugins.nsr.manager.NsrSwitchConfig;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerLifecycleCallbacks;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Subscription;
import rx.subjects.ReplaySubject;

@Keep
public class MCPreLoadPlugin implements
        ContainerLifecycleCallbacks.ContainerAppearListener,
        ContainerLifecycleCallbacks.ContainerDisappearListener,
        ContainerLifecycleCallbacks.ContainerInitListener,
        ContainerLifecycleCallbacks.RootViewShowListener,
        ContainerLifecycleCallbacks.ContainerReleaseListener,
        ContainerRequestContracts.MAPIRequestPlugin,
        ContainerRequestContracts.MAPIResponsePlugin,
        ContainerRequestContracts.RequestPlugin,
        ContainerRequestContracts.ResponsePlugin {
    // 容器初始化时的时间戳
    private long containerInitTimestamp;
    // 容器Render完成
    private boolean hasRenderIdled;
    // 当前容器内的网络Idle
    private boolean hasNetworkIdled;
    // 容器是否消失过
    private boolean hasDisappeared;
    /**
     * Set by init on the UI thread; until then preload and enableNSRMVP treat the container as
     * absent.
     */
    private ContainerParamsSource containerParams;
    // 渲染完成信号
    private rx.subjects.Subject<Object, Object> renderIdleSubject;
    // 网络Idle信号
    private rx.subjects.Subject<Object, Object> networkIdleSubject;
    // 预加载订阅器
    private Subscription preloadSubscription;
    // 网络Idle订阅器
    private Subscription networkIdleSubscription;

    static {
        com.meituan.android.paladin.PaladinResources.record("8b6580fe9968c6306116b2ced227a541");
    }

    /**
     * Init is posted to the UI thread so the subjects, timers and subscriptions are created on the
     * same thread that later reads and cancels them.
     */
    @Override
    public void onContainerInit(final ContainerParamsSource containerParamsSource) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(containerParamsSource);
            }
        });
    }

    /**
     * Order matters: the timestamp and both subjects must exist before the combineLatest
     * subscription and the first idle timer, because the timer callback pushes into
     * networkIdleSubject.
     */
    private void init(ContainerParamsSource containerParams) {
        NsrSwitchConfig.getInstance().registerHornCallback();
        containerInitTimestamp = System.currentTimeMillis();
        this.containerParams = containerParams;
        // 初始化两个信号
        renderIdleSubject = ReplaySubject.create();
        // Both subjects exist before combineLatest subscribes; combineLatest keeps each side's
        // latest value, so render idle and network idle may arrive in either order.
        networkIdleSubject = ReplaySubject.create();
        // 渲染信号和网络Idle信号同时满足后才触发预加载
        preloadSubscription = rx.Observable.combineLatest(renderIdleSubject.asObservable(), networkIdleSubject.asObservable(), new rx.functions.Func2() {
            @Override
            public Object call(Object o, Object o2) {
                // combineLatest calls this once both subjects have emitted, and again on every
                // later emission; any non-Boolean value counts as false.
                if (o instanceof Boolean && o2 instanceof Boolean) {
                    return (boolean) (Boolean) o && (boolean) (Boolean) o2;
                }
                return false;
            }
        }).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object result) {
                // Only a true combined value starts preload; the subjects only ever receive true,
                // so each later onNext to either subject runs preload again.
                if (result instanceof Boolean && (boolean) (Boolean) result) {
                    preload();
                }
            }
        });
        // 初始时2000毫秒内没有请求调用则算网络Idle
        observeNetworkIdle(2000);
    }

    /**
     * The two ready flags are reported at once on the calling thread, before release runs on the
     * UI thread, and show whether each idle state was ever reached.
     */
    @Override
    public void onContainerReleased(final ContainerParamsSource containerParamsSource) {
        PreloadMonitor.reportReadyState(hasNetworkIdled, hasRenderIdled, containerParams);
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                release(containerParamsSource);
            }
        });
    }

    /**
     * Unsubscribing stops further preload triggers, but an IdleHandler already queued by preload
     * still runs; the subjects themselves are not completed.
     */
    private void release(ContainerParamsSource containerParamsSource) {
        // 容器销毁时取消预加载订阅
        if (preloadSubscription != null && !preloadSubscription.isUnsubscribed()) {
            preloadSubscription.unsubscribe();
        }
        // 取消网络空闲订阅
        unsubscribeNetworkIdle();
    }

    /**
     * The log line is written on the calling thread, then each root-view show posts another true
     * into renderIdleSubject on the UI thread.
     */
    @Override
    public void onRootViewShow(final ContainerParamsSource containerParamsSource) {
        PreloadMonitor.logMessage("Render Idle", containerParams);
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                observeRenderIdle();
            }
        });
    }

    /**
     * Runs only when a container that has disappeared before appears again: if its bundle
     * qualifies for NSR, it pre-renders again with no result subject, so no preload dispatch
     * follows.
     */
    @Override
    public void onContainerAppeared(final ContainerParamsSource containerParamsSource) {
        if (hasDisappeared && containerParams != null) {
            Pair<Boolean, PageConfig> nsrPair = enableNSRMVP();
            boolean enableNSR = nsrPair.first;
            PageConfig nsrConfig = nsrPair.second;
            if (enableNSR) {
                NsrPreRenderManager.getInstance().preRender(MCEnviroment.appContext, nsrConfig, null);
            }
        }
    }

    /**
     * Sets the flag that lets onContainerAppeared pre-render again, and cancels any pending idle
     * timer; hasNetworkIdled is untouched, so idle that was already reached stays reached.
     */
    @Override
    public void onContainerDisappeared(final ContainerParamsSource containerParamsSource) {
        hasDisappeared = true;
        unsubscribeNetworkIdleInMainThread();
    }

    /**
     * Any new request cancels the pending idle timer, so idle is measured from the last response;
     * only the success callbacks restart the timer.
     */
    @Override
    public boolean onRequestIntercept(ContainerRequestContracts.RequestParams requestParams) {
        PreloadMonitor.logMessage("RequestInvoke", containerParams);
        unsubscribeNetworkIdleInMainThread();
        return false;
    }

    /**
     * Same handling as onRequestIntercept, for MAPI requests.
     */
    @Override
    public boolean onMAPIRequestIntercept(ContainerRequestContracts.RequestParams requestParams) {
        PreloadMonitor.logMessage("MAPIRequestInvoke", containerParams);
        unsubscribeNetworkIdleInMainThread();
        return false;
    }

    // 取消网络Idle订阅
    private void unsubscribeNetworkIdleInMainThread() {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                unsubscribeNetworkIdle();
            }
        });
    }

    /**
     * Each successful response restarts the idle timer with a 1000 ms window, shorter than the
     * 2000 ms used at init.
     */
    @Override
    public JSONObject onResponseSuccess(ContainerRequestContracts.ResponseSuccessParams responseSuccessParams) {
        PreloadMonitor.logMessage("ResponseResolve", containerParams);
        onResponseSuccessInMainThread();
        return null;
    }

    /**
     * A failure does not restart the timer, so after a request that only fails, network idle waits
     * until another response succeeds.
     */
    @Override
    public ContainerRequestContracts.NetFailInfo onResponseFail(ContainerRequestContracts.RequestFailParams requestFailParams) {
        return null;
    }

    @Override
    public JSONObject onMAPIResponseSuccess(ContainerRequestContracts.ResponseSuccessParams responseSuccessParams) {
        PreloadMonitor.logMessage("MAPIResponseResolve", containerParams);
        onResponseSuccessInMainThread();
        return null;
    }

    @Override
    public ContainerRequestContracts.NetFailInfo onMAPIResponseFail(ContainerRequestContracts.RequestFailParams requestFailParams) {
        return null;
    }

    // 触发网络Idle订阅
    private void onResponseSuccessInMainThread() {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                observeNetworkIdle(1000);
            }
        });
    }

    /**
     * hasRenderIdled is set even if init has not yet created the subject, which the release report
     * reads; the null check covers that case.
     */
    private void observeRenderIdle() {
        hasRenderIdled = true;
        if (renderIdleSubject != null) {
            renderIdleSubject.onNext(true);
        }
    }

    /**
     * An absent or already-cancelled subscription is skipped, so repeated calls do nothing extra.
     */
    private void unsubscribeNetworkIdle() {
        if (networkIdleSubscription != null && !networkIdleSubscription.isUnsubscribed()) {
            networkIdleSubscription.unsubscribe();
        }
    }

    // 网络Idle订阅
    private void observeNetworkIdle(final long delay) {
        // 新的请求来了需要取消上一个网络Idle任务，延后执行
        unsubscribeNetworkIdle();
        // 容器内任何网络调用结束后都需要检测是否Idle，如果已经Idle过就不检测了
        if (!hasNetworkIdled) {
            // delay毫秒后没有新的请求调用则算Idle
            networkIdleSubscription = rx.Observable.timer(delay, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                // The timer emits once after delay on the main thread; e.g. a response at t=0
                // schedules idle for t=1000 ms, and a request at t=600 cancels it, so idle then
                // waits for the next successful response plus 1000 ms.
                @Override
                public void call(Object result) {
                    onNetworkIdle((Long) result);
                }

                // Reaching idle sets hasNetworkIdled, which stops later calls from scheduling new
                // timers; the true pushed here can complete the combineLatest pair.
                public void onNetworkIdle(Long aLong) {
                    PreloadMonitor.logMessage("Network Idle", containerParams);
                    hasNetworkIdled = true;
                    if (networkIdleSubject != null) {
                        networkIdleSubject.onNext(true);
                    }
                }
            });
        }
    }

    // 判断当前容器是否开启NSR，同时返回NSR页面配置
    private Pair<Boolean, PageConfig> enableNSRMVP() {
        // Returns (false, null) unless the pre-render switch is on, the "mrn_nsr" store holds true
        // for "CustomerListPage", DefaultNsrConfig builds and is valid, and its PageConfig bundle
        // name equals this container's bundle name; the PageConfig can be non-null while the flag
        // is false.
        if (!NsrSwitchConfig.getInstance().isPreRenderEnabled()) {
            return new Pair<>(false, null);
        }
        CIPStorageCenter shortCache = CIPStorageCenter.instance(MCEnviroment.appContext, "mrn_nsr");
        if (!shortCache.getBoolean("CustomerListPage", false)) {
            return new Pair<>(false, null);
        }
        DefaultNsrConfig defaultNsrConfig = null;
        try {
            // A constructor failure is swallowed and treated the same as an invalid config.
            defaultNsrConfig = new DefaultNsrConfig();
        } catch (Exception e) {

        }
        PageConfig pageConfig = null;
        if (defaultNsrConfig != null && defaultNsrConfig.isValid()) {
            pageConfig = new PageConfig(defaultNsrConfig.homeBundleName, defaultNsrConfig.homePageName,
                    defaultNsrConfig.listBundleName, defaultNsrConfig.listPageName, defaultNsrConfig.requests);
        }
        boolean enableNSRMVP = false;
        if (pageConfig != null && containerParams != null && containerParams.getBundleInfo() != null) {
            BundleInfo2 bundleInfo2 = containerParams.getBundleInfo();
            if (pageConfig.getBundleName().equals(bundleInfo2.bundleName)) {
                enableNSRMVP = true;
            }
        }
        return new Pair<>(enableNSRMVP, pageConfig);
    }

    /**
     * Skips preload when containerParams is unset or the origin URI has a non-empty
     * mrn_deep_preload query parameter; && binds tighter than ||, so the URI is parsed only when
     * the origin is non-empty.
     */
    private void preload() {
        if (containerParams == null || !TextUtils.isEmpty(containerParams.getOriginUri()) &&
                !TextUtils.isEmpty(Uri.parse(containerParams.getOriginUri()).getQueryParameter("mrn_deep_preload"))) {
            return;
        }
        // 触发预加载要等本次事件消息队列处理完再执行
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Elapsed time from container init to the moment preload fires, e.g. init at 10000
                // ms and the idle handler at 13500 ms gives 3500 ms.
                long timestampDiff = System.currentTimeMillis() - containerInitTimestamp;
                PreloadMonitor.reportTriggerTime(timestampDiff, containerParams);
                PreloadMonitor.logMessageWithTime("Trigger PreLoad", containerParams, timestampDiff);
                // NSR eligibility is evaluated here rather than when preload was requested, so
                // switch or storage changes up to this point count.
                Pair<Boolean, PageConfig> nsrPair = enableNSRMVP();
                boolean enableNSR = nsrPair.first;
                final PageConfig nsrConfig = nsrPair.second;
                if (enableNSR) {
                    final rx.subjects.Subject<Object, Object> resultSubject = ReplaySubject.create();
                    // The manager reports the render outcome through resultSubject; preload is
                    // dispatched with the NSR config only after a true result, and a false or
                    // non-Boolean result dispatches nothing.
                    NsrPreRenderManager.getInstance().preRender(MCEnviroment.appContext, nsrConfig, resultSubject);
                    resultSubject.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object result) {
                            if (!(result instanceof Boolean) || !(boolean) (Boolean) result) {
                                // NSR渲染失败
                                return;
                            }
                            if (containerParams != null) {
                                // NSR渲染成功
                                PreloadDispatcher.dispatchPreload(containerParams, nsrConfig);
                            }
                        }
                    });
                } else {
                    if (containerParams != null) {
                        PreloadDispatcher.dispatchPreload(containerParams, null);
                    }
                }
                // Returning false removes the IdleHandler after one run, so each preload call
                // queues at most one dispatch pass.
                return false;
            }
        });
    }

}
