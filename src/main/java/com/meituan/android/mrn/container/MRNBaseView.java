/*
 * Embeddable React Native container view for an Activity: load stores the business, entry and
 * component names, copies them into the launch bundle, destroys any previous MRNPureDelegate and
 * creates a new one that drives rendering. Lifecycle comes from an application-wide callback
 * registered at construction, which forwards resume, pause, stop and destroy only for the owning
 * Activity and is unregistered on detach. The view also serves as the permission-aware host,
 * sending requests through the Activity and results to both the waiting listener and the delegate.
 */
package com.meituan.android.mrn.container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.MRNRootView;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * RN容器
 */
public class MRNBaseView extends MRNRootView implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private String mrnBiz;
    private String mrnEntry;
    private String mrnComponent;
    private Bundle bundleData;

    /**
     * Weak, so a pending request does not keep its listener alive; if it has been collected the
     * result skips it.
     */
    private WeakReference<PermissionListener> mPermissionListener;

    /**
     * Null until load or loadResumed runs; each lifecycle and result method checks for null and
     * does nothing before then.
     */
    private MRNPureDelegate mDelegate;

    private Activity mActivity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * MRN_PREFIX starts the bundle name built in getJSBundleName; the other three are the keys
     * load writes the names under.
     */
    private static String MRN_PREFIX = "rn";
    private static String MRN_BIZ_NAME_KEY = "mrn_biz";
    private static String MRN_ENTRY_NAME_KEY = "mrn_entry";
    private static String MRN_COMPONENT_NAME_KEY = "mrn_component";

    public MRNBaseView(@NonNull Activity context) {
        super(context);
        init(context);
    }

    public MRNBaseView(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MRNBaseView(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Activity context) {
        // In the layout editor, or without an Activity and Application, no callback is registered
        // and mActivity stays null, so permission checks report denied and the delegate gets a
        // null Activity.
        if (isInEditMode() || context == null || context.getApplication() == null) {
            return;
        }
        mActivity = context;

        lifecycleCallbacks = initLifecycleCallback();
        // Registered on the Application, so it sees every Activity; the identity check in each
        // callback limits it to this one.
        context.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks initLifecycleCallback() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reference comparison, so a new instance of the same Activity class after
                // recreation is not forwarded.
                if (activity != null && activity == mActivity) {
                    MRNBaseView.this.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != null && activity == mActivity) {
                    MRNBaseView.this.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity != null && activity == mActivity) {
                    MRNBaseView.this.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != null && activity == mActivity) {
                    MRNBaseView.this.onDestroy();
                }
            }
        };
    }

    public void load(String mrnBiz, String mrnEntry, String mrnComponent, Bundle bundleData) {
        this.mrnBiz = mrnBiz;
        this.mrnEntry = mrnEntry;
        this.mrnComponent = mrnComponent;
        this.bundleData = bundleData;
        if (this.bundleData != null) {
            // The caller's bundle is changed in place, so the three names also become launch
            // options.
            this.bundleData.putString(MRN_BIZ_NAME_KEY, mrnBiz);
            this.bundleData.putString(MRN_ENTRY_NAME_KEY, mrnEntry);
            this.bundleData.putString(MRN_COMPONENT_NAME_KEY, mrnComponent);
        }
        // Releases the delegate of an earlier load before replacing it, so a second load tears
        // down the first.
        onDestroy();
        mDelegate = new MRNPureDelegate(mActivity, this);
        mDelegate.onCreate();
    }

    /**
     * 加载后立即进入resume状态
     */
    public void loadResumed(String mrnBiz, String mrnEntry, String mrnComponent, Bundle bundleData) {
        this.mrnBiz = mrnBiz;
        this.mrnEntry = mrnEntry;
        this.mrnComponent = mrnComponent;
        this.bundleData = bundleData;
        if (this.bundleData != null) {
            this.bundleData.putString(MRN_BIZ_NAME_KEY, mrnBiz);
            this.bundleData.putString(MRN_ENTRY_NAME_KEY, mrnEntry);
            this.bundleData.putString(MRN_COMPONENT_NAME_KEY, mrnComponent);
        }
        onDestroy();
        mDelegate = new MRNPureDelegate(mActivity, this);
        mDelegate.onCreate();
        // Resumes at once instead of waiting for onActivityResumed, which fires only on a later
        // resume of the Activity.
        onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed() {
        return mDelegate != null && mDelegate.onBackPressed();
    }

    public boolean onNewIntent(Intent intent) {
        return mDelegate != null && mDelegate.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The listener runs before the delegate, and both receive every result whatever the
        // request code.
        if (mPermissionListener != null && mPermissionListener.get() != null) {
            mPermissionListener.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (mDelegate != null) {
            mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 返回RN Container的页面名称
     */
    public String getMainComponentName() {
        return mrnComponent;
    }

    /**
     * 返回包名
     */
    @Override
    public String getJSBundleName() {
        // For example biz "food" and entry "home" give "rn_food_home"; a null part prints as
        // "null".
        return String.format(Locale.ENGLISH, "%s_%s_%s", MRN_PREFIX, mrnBiz, mrnEntry);
    }

    /**
     * 打开的页面内部传递参数
     */
    public Bundle getLaunchOptions() {
        // Returns null, not an empty bundle, when load got no data.
        if (bundleData == null) {
            return null;
        }

        final Bundle transBundle = new Bundle();
        final Set<String> keySet = bundleData.keySet();
        for (String key : keySet) {
            final Object value = bundleData.get(key);
            if (value == null) {
                continue;
            }
            // Only primitive wrappers and strings are copied, with numbers widened: Integer and
            // Short become int, Float and Long become double, so a long such as 2^53+1 loses
            // precision; nested bundles, arrays and other values are dropped.
            if (value instanceof Integer) {
                transBundle.putInt(key, (int) value);
            } else if (value instanceof Double) {
                transBundle.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                transBundle.putDouble(key, ((float) value));
            } else if (value instanceof Long) {
                transBundle.putDouble(key, ((long) value));
            } else if (value instanceof String) {
                transBundle.putString(key, (String) value);
            } else if (value instanceof Short) {
                transBundle.putInt(key, ((short) value));
            } else if (value instanceof Boolean) {
                transBundle.putBoolean(key, (boolean) value);
            }
        }
        return transBundle;
    }

    public int checkPermission(String permission, int pid, int uid) {
        if (mActivity != null) {
            return mActivity.checkPermission(permission, pid, uid);
        }
        return PackageManager.PERMISSION_DENIED;
    }

    public int checkSelfPermission(String permission) {
        if (mActivity != null) {
            return ActivityCompat.checkSelfPermission(mActivity, permission);
        }
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener listener) {
        if (mActivity != null) {
            // Replaces any earlier listener, so only the latest request's listener gets the
            // result; with no Activity the request is ignored and the listener never called.
            mPermissionListener = new WeakReference<>(listener);
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (mActivity != null) {
            return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
        }
        return false;
    }


    public ReactRootView getReactRootView() {
        return this;
    }

    /**
     * 错误的时候显示的页面
     */
    public View getErrorView() {
        return null;
    }

    /**
     * 提供RN页面中native注入到JS
     */
    public List<ReactPackage> getRegistPackages() {
        List<ReactPackage> packages = null;
        try {
            // Packages are looked up by entry name through ServiceLoader and only the first
            // provider is used; null comes back when none is found, ServiceLoader is not
            // initialized, or lookup throws.
            if (!TextUtils.isEmpty(mrnEntry) && ServiceLoader.isInitialized()) {
                List<MRNReactPackageInterface> reactPackageList = ServiceLoader.load(MRNReactPackageInterface.class, mrnEntry);
                if (reactPackageList != null && !reactPackageList.isEmpty() && reactPackageList.get(0) != null) {
                    packages = reactPackageList.get(0).getReactPackage();
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return packages;
    }

    /**
     * Does nothing, so a back press the JS side does not handle is not passed on to the Activity
     * here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return this;
    }

    public void onStop() {
        if (mDelegate != null) {
            mDelegate.onStop();
        }
    }

    /**
     * Called both by the Activity destroyed callback and before each load, to release the current
     * delegate.
     */
    public void onDestroy() {
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
    }

    public void onResume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    public void onPause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mActivity != null && mActivity.getApplication() != null) {
            try {
                // Unregistered on detach, so a view removed from the window stops getting
                // lifecycle forwards even while its Activity lives; reattaching does not register
                // again.
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception e) {
                // not care
            }
        }
        super.onDetachedFromWindow();
    }
}
