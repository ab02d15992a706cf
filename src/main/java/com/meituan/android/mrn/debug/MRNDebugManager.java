/*
 * Hooks debugging checks into MRN container creation through MRNEventEmitter. init registers two
 * listeners once, one limited to the debug bundle's container events and one without that limit,
 * and destroy removes them; the static flag and synchronized methods keep registration and removal
 * paired. Both listeners request synchronous delivery of the will-create event. The first checks
 * that the debug panel bundle exists. The second blocks until a bundle version named in the
 * container URL is locked, and shows the container's error view if that fails.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.event.MRNEventEmitter;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.event.listeners.MRNContainerListener;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.AsyncResult;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.mrn.utils.event.IEvent;
import com.meituan.android.mrn.utils.event.ISyncReceiveConfig;
import com.meituan.android.paladin.PaladinResources;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeoutException;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 调试模块管理器
 *
 */
public class MRNDebugManager {

    /**
     * Kept so that destroy removes the same instance from the same event group it was added to.
     */
    private static OpenDebugPanelListener sOpenDebugPanelListener;

    //全局插桩，Bundle自定义版本
    private static GlobalSyncContainerListener sGlobalSyncContainerListener;

    /**
     * Makes repeated init or destroy calls no-ops until the opposite call has run.
     */
    private static boolean sIsInitialized = false;

    static {
        PaladinResources.register("41ef88b2aa14b6dbddf6616bc5f99e9a");
    }

    // 在主线程弹出错误提示
    private static void showErrorMessage(final Context ctx, final String message, final Throwable e) {
        // With a null context nothing is shown; otherwise the throwable's message, if there is
        // one, goes on a second line.
        if (ctx == null) return;
        final String finalMessage = message + (e != null ? "\n" + e.getMessage() : "");
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, finalMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 初始化调试模块
     */
    public static synchronized void init(final Context ctx) {
        // ctx is not used; the listeners get a context from AppContextGetter when they need to
        // show an error.
        if (sIsInitialized) return;

        sOpenDebugPanelListener = new OpenDebugPanelListener();
        // Limited to the container-listener events of the rn_mrn_mrn-debug bundle, so other pages
        // don't run the existence check.
        MRNEventEmitter.INSTANCE.addListener(
                MRNEventEmitter.buildEventGroupLimitedToBundle(
                        "rn_mrn_mrn-debug", "MRNContainerListener"
                ), sOpenDebugPanelListener);

        //全局插桩配置工具
        sGlobalSyncContainerListener = new GlobalSyncContainerListener();
        // Added without a bundle limit, unlike the panel listener above.
        MRNEventEmitter.INSTANCE.addListener(sGlobalSyncContainerListener);
        sIsInitialized = true;
    }

    /**
     * Removes both listeners from the groups init used and clears the flag, so the next init
     * registers fresh instances.
     */
    public static synchronized void destroy() {
        if (!sIsInitialized) return;
        MRNEventEmitter.INSTANCE.removeListener(
                MRNEventEmitter.buildEventGroupLimitedToBundle(
                        "rn_mrn_mrn-debug", "MRNContainerListener"
                ), sOpenDebugPanelListener);
        MRNEventEmitter.INSTANCE.removeListener(sGlobalSyncContainerListener);
        sOpenDebugPanelListener = null;
        sIsInitialized = false;
    }

    public static class OpenDebugPanelListener extends MRNContainerListener implements ISyncReceiveConfig {

        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEventObject willCreateEventObject) {
            try {
                // A missing debug panel bundle is shown as a toast and printed, but the event
                // handling itself carries on.
                MRNDebugUtils.assertDebugPanelBundleExists();
            } catch (Throwable throwable) {
                showErrorMessage(AppContextGetter.getContext(), "MRN Debug 面板打开失败", throwable);
                throwable.printStackTrace();
            }
        }

        @Override
        public Collection<IEvent> getSyncEvents() {
            // Only the will-create event is requested for synchronous delivery.
            return Collections.singletonList(EVENT_WILL_CREATE);
        }
    }

    //全局插桩，锁定 URL 中指定版本的包
    public static class GlobalSyncContainerListener extends MRNContainerListener implements ISyncReceiveConfig {

        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEventObject willCreateEventObject) {
            try {
                MRNURL mrnurl = willCreateEventObject.getUrl();
                // A URL without a version leaves the container untouched; only a versioned URL
                // triggers a lock.
                if (mrnurl == null || TextUtils.isEmpty(mrnurl.getVersion())) return;

                //锁定某个版本包
                final AsyncResult<Boolean> asyncResult = new AsyncResult<>();
                // The lock runs on an io scheduler thread while this thread waits in getResult
                // below. Success stores true, and any error is handed to fail.
                MRNTestUtils.lockSpecifiedBundle(willCreateEventObject.getBundleName(), mrnurl.getVersion(), mrnurl.getBundleServer())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<MRNBundle>() {
                            @Override
                            public void call(MRNBundle mrnBundle) {
                                asyncResult.success(true);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                asyncResult.fail(throwable);
                            }
                        });

                //等待加载结果
                try {
                    // A false result becomes an exception and a timeout gets its own message.
                    // Every failure lands in the catch below, which shows a toast and switches the
                    // container to its error view.
                    if (!asyncResult.getResult()) {
                        throw new Exception("加载指定版本的包失败！");
                    }
                } catch (TimeoutException e) {
                    throw new Exception("加载指定版本的包超时！");
                }

            } catch (Throwable e) {
                showErrorMessage(AppContextGetter.getContext(), "加载指定版本失败", e);
                e.printStackTrace();
                //显示错误页
                willCreateEventObject.getContainer().showErrorView();
            }
        }

        @Override
        public Collection<IEvent> getSyncEvents() {
            return Collections.singletonList(EVENT_WILL_CREATE);
        }
    }
}
