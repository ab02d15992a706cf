/*
 * Shows error UI for an MRN page. The first two methods find the page's scene through
 * MRNSceneUtils; showErrorView asks the scene to show its own error view, and showErrorDialog
 * places a CircleErrorView beside the page's root view on the UI thread. showErrorInRedBoxDialog
 * hands a Java throwable to React's DevSupportManager instead. Failures in the UI work are logged
 * to MRNLogan.babel rather than thrown.
 */
package com.meituan.android.mrn.utils;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.CircleErrorView;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;

public class MRNErrorUtil {
    static {
        b.a("ab8b1f244824a097c6bdf51619e69849");
    }

    private MRNErrorUtil() {
    }

    /**
     * The scene is resolved when the runnable runs, not at call time, so it reflects the current
     * activity at that moment.
     */
    public static void showErrorView(final ReactContext reactContext) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMRNScene currentMRNScene = MRNSceneUtils.getCurrentMRNScene(reactContext);
                    if (currentMRNScene != null) {
                        currentMRNScene.showErrorView();
                    }
                }
            });
        } catch (Throwable e) {
            MRNLogan.babel("mrn_showErrorView_error", e);
        }
    }

    /**
     * Resolves the scene on the calling thread, unlike showErrorView; nothing happens when no
     * scene matches the context.
     */
    public static void showErrorDialog(ReactContext reactContext) {
        IMRNScene mrnScene = MRNSceneUtils.getCurrentMRNScene(reactContext);
        if (mrnScene != null) {
            showErrorDialog(mrnScene.getReactRootView());
        }
    }

    /**
     * The error view is added only when the root view's parent is a ViewGroup. Each call adds a
     * new view, placed at x 0 and offset vertically by PixelUtil.toPixelFromDIP(100.0F).
     */
    public static void showErrorDialog(final ReactRootView reactRootView) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures while creating or adding the view are caught inside the runnable and
                // only logged.
                try {
                    if (reactRootView != null) {
                        if (reactRootView.getParent() instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup) reactRootView.getParent();
                            CircleErrorView errorView = new CircleErrorView(reactRootView.getContext());
                            errorView.setX(0);
                            errorView.setY(PixelUtil.toPixelFromDIP(100.0F));
                            parent.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                } catch (Throwable e) {
                    MRNLogan.babel("mrn_showErrorDialog_error", e);
                }
            }
        });
    }


    /**
     * 代码中触发的异常，使用 RedBox 弹窗进行异常通知
     */
    public static void showErrorInRedBoxDialog(final ReactInstanceManager reactInstance, final Throwable e) {
        // Does nothing for a null manager or throwable, or when the manager has no
        // DevSupportManager; a null message from e.getMessage() is passed on unchanged.
        if (reactInstance == null || e == null) {
            return;
        }
        DevSupportManager pagesManger = reactInstance.getDevSupportManager();
        if (pagesManger != null) {
            pagesManger.showNewJavaError(e.getMessage(), e);
        }
    }


}
