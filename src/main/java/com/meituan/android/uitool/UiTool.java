/*
 * Static controller for an on-screen inspection menu. start binds the Application and checks the
 * overlay permission. Only when both an Application and a top activity are known does it register
 * lifecycle callbacks, show the menu and mark the tool running. The callbacks track the top
 * trackable activity and show the menu again on each resume while the tool runs. stop undoes all
 * of this and clears the hit tester.
 */
package com.meituan.android.uitool;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.biz.attr.dialog.provider.impl.DialogAttrProvider;
import com.meituan.android.uitool.base.StatsReporter;
import com.meituan.android.uitool.helper.ViewHitTester;
import com.meituan.android.uitool.plugin.PxeMenu;
import com.meituan.android.uitool.utils.ActivityCallbacksAdapter;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.ApplicationSingleton;
import com.meituan.android.uitool.utils.OverlayPermissionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 总入口
 */
public final class UiTool {

    static {
        b.a("");
    }

    /**
     * Created lazily by getMenu and set to null by stop, so each run gets a new menu.
     */
    private static PxeMenu menu;
    /**
     * True until start, which replaces it with the caller's density flag.
     */
    private static boolean enabled = true;
    /**
     * Set true only by install, after the callbacks are registered; FoodOpenUEToolFragment reads
     * it to choose between starting the tool and showing the stop dialog.
     */
    private static boolean running;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        UiTool.enabled = enabled;
    }

    public static void hideMenu() {
        if (menu != null) {
            // Only clears the selection; the menu stays open.
            menu.clearSelection();
        }
    }

    /**
     * 开启
     */
    public static void start(boolean changeDensity) {
        setEnabled(changeDensity);
        install();
    }

    private static void install() {

        // Binding comes first because the permission check and the toast use
        // ApplicationSingleton's context.
        bindApplication();

        // From API 23 on, without the overlay permission it asks for it and returns with running
        // still false, so the tool must be started again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ApplicationSingleton.getApplicationContext())) {
            OverlayPermissionUtils.requestOverlayPermission(ApplicationSingleton.getApplicationContext());
            Toast.makeText(ApplicationSingleton.getApplicationContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            return;
        }

        Application application = ApplicationSingleton.getInstance();
        Activity topActivity = ActivityUtils2.getTopActivity();

        // If either is null, nothing is registered and running stays false.
        if (application != null && topActivity != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            getMenu().show();
            running = true;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    public static void stop() {
        StatsReporter.click("");
        running = false;

        if (menu != null) {
            menu.close();
            menu = null;
        }

        resetHelper();
        Application application = ApplicationSingleton.getInstance();

        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public static void resetHelper() {
        ViewHitTester.getInstance().clear();
    }

    /**
     * 属性提供者的类名
     */
    private static class AttrProviderHolder {
        /**
         * LinkedHashSet keeps the names unique and in insertion order; the holder class, and with
         * it this set, is initialized only when getAttrProviderNames is first called.
         */
        private static final Set<String> providers = new LinkedHashSet<String>();

        static {
            providers.add(DialogAttrProvider.class.getName());
        }
    }

    public static Set<String> getAttrProviderNames() {
        // Returns the set itself, so changes made through it are seen by every caller.
        return AttrProviderHolder.providers;
    }

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityCallbacksAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // Untrackable activities never become the top activity.
            if (!ActivityUtils2.isTrackable(activity)) {
                return;
            }
            ActivityUtils2.setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (!ActivityUtils2.isTrackable(activity)) {
                return;
            }
            ActivityUtils2.setTopActivity(activity);
            if (UiTool.running) {
                UiTool.getMenu().show();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    /**
     * Keeps an existing binding; otherwise uses the top activity's Application, and only when
     * there is no top activity falls back to findApplication.
     */
    private static void bindApplication() {
        if (ApplicationSingleton.getInstance() != null) {
            return;
        }
        Activity topActivity = ActivityUtils2.getTopActivity();
        if (topActivity != null) {
            ApplicationSingleton.bindInstance(topActivity.getApplication());
            return;
        }
        ApplicationSingleton.bindInstance(ActivityUtils2.findApplication());
    }

    public static PxeMenu getMenu() {
        if (menu == null) {
            // ApplicationSingleton must already be bound, as install ensures, because its instance
            // is dereferenced here.
            menu = new PxeMenu(ApplicationSingleton.getInstance().getApplicationContext());
        }
        return menu;
    }
}
