/*
 * React root view that can start a React application without running it, so cached view commands
 * can be replayed first and the JS app run afterwards. With the switch off, every start and run
 * goes straight to the base class. With it on, the four-argument start marks a start as pending
 * and the five-argument start runs at most once. runApplication also runs at most once, only after
 * a pending start and while runAllowed is set. startApplicationWithNsr clears runAllowed around
 * its start, so any run attempted during it is held back until the activity calls runApplication.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.facebook.react.MRNRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.doraemonplugin.plugins.nsr.jsmodule.NSRReactNativeTag;

import javax.annotation.Nullable;

/**
 * @description nsr rootView
 */
public class NSRRootView extends MRNRootView {
    //nsr 开关
    private boolean nsrSwitchOn = false;
    //运行
    private boolean runAllowed = true;
    // 是否开启了Application
    private boolean appStarted = false;
    // 是否运行了Application
    private boolean appRun = false;
    //等待 react 开启
    private boolean reactStartPending = false;
    // Tag偏移量
    private int tagOffset = 0;

    static {
        com.meituan.android.paladin.b.a("e3309261ade764bebe0ccfabddba2679");
    }

    public NSRRootView(Context context) {
        super(context);
    }

    public NSRRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSRRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // 设置NSR总开关
    public void setNSRSwitch(boolean nsrSwitch) {
        // 设置NSR总开关
        this.nsrSwitchOn = nsrSwitch;
    }

    // 设置ReactNative元素的tag的偏移量
    public void setTagOffset(int tagOffset) {
        // 设置tagOffset
        this.tagOffset = tagOffset;
    }

    // RN是否正常运行
    public boolean isApplicationRun() {
        // 返回运行状态
        return appRun;
    }

    /**
     * reactStartPending is set only by the overriding four-argument start, so the needRun branch
     * does something only after that start has run. The NSR branch restores runAllowed right after
     * the base start, so a later runApplication call can proceed.
     */
    public void startApplicationWithNsr(ReactInstanceManager reactInstanceManager,
                                        String moduleName,
                                        String componentName,
                                        @Nullable Bundle initialProperties,
                                        boolean needRun) {
        if (!needRun) {// NSR路径，启动期间禁掉ReactRootView的运行
            runAllowed = false;
            super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties);
            runAllowed = true;
        } else if (reactStartPending) {// 普通路径，已开启过时重新启动
            super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties);
        }
    }

    @Override
    public void startReactApplication(ReactInstanceManager reactInstanceManager,
                                      String moduleName,
                                      String componentName,
                                      @Nullable Bundle initialProperties) {
        // 如果NSR开关开启，记录状态，已开启过Application时再运行
        if (nsrSwitchOn) {
            // The start is marked pending before the base start, so a run reached during it passes
            // that check. If the five-argument start has already run, the app is run at once.
            reactStartPending = true;
            super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties);
            if (appStarted) {
                runApplication();
            }
        } else {
            super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties);
        }
    }
    //调用真正的 Application
    @Override
    public void startReactApplication(ReactInstanceManager reactInstanceManager,
                                      String moduleName,
                                      String componentName,
                                      @Nullable Bundle initialProperties,
                                      @Nullable String extraParam) {
        if (nsrSwitchOn) {
            // appStarted lets this start happen once per view; later calls while the switch is on
            // are ignored.
            if (!appStarted) {
                appStarted = true;
                super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties, extraParam);
            }
        } else {
            super.startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties, extraParam);
        }
    }


    @Override
    public Bundle getAppProperties() {
        Bundle appProperties = super.getAppProperties();
        if (appProperties != null) {
            // The root tag is added each time the properties are read, but only when the base
            // returns a bundle.
            appProperties.putInt("rootTag", getRootViewTag());
        }
        return appProperties;
    }

    @Override
    // NSR命令执行完成后，恢复ReactRootView的runApplication
    public void runApplication() {
        if (nsrSwitchOn) {
            // 防重防漏
            if (!appRun && reactStartPending && runAllowed) {
                appRun = true;
                // With offset 100, JS is told the current tag is 103; the default offset of 0
                // skips the call.
                if (tagOffset > 0 && getReactInstanceManager() != null && getReactInstanceManager().getCurrentReactContext() != null) {
                    // 通知JS端更新当前tag
                    getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getJSModule(NSRReactNativeTag.class).setCurrentTag(tagOffset + 3);
                }
                // 运行Application
                super.runApplication();
                if (getReactInstanceManager() != null && getReactInstanceManager().getCurrentReactContext() != null) {
                    // 开启UIManager的事件分发（没有view的时候，UIManager是冻结状态）
                    getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().onHostResume();
                }
            }
        } else {
            super.runApplication();
        }
    }

}
