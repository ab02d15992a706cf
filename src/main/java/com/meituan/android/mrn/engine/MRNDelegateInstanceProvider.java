/*
 * Obtains an MRNInstance for a bundle name and reports each stage to an OnBridgeFinishListener.
 * Once the instance's React context exists, it registers extra React packages and their view
 * managers on it. fetchMRNInstance calls onFetchInstanceReady first, then continues at once if the
 * context is already initialized, or waits on mInstanceEventListener. Both paths meet in
 * onReactContextReady. It merges the caller's packages with those found through ServiceLoader and
 * MRNConfigManager for the biz and entry parsed from the bundle name, de-duplicated by class name,
 * and then calls onFetchContextReady. Registration acts on the mMRNInstance field that
 * fetchMRNInstance sets, not on the callback's argument.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.config.MRNConfigManager;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.meituan.android.mrn.utils.MRNCatchReporter;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MRNDelegateInstanceProvider {
    private String bundleName;
    private String bizName;
    private String entryName;
    private OnBridgeFinishListener listener;
    private Context mContext;
    private List<ReactPackage> mReactPackageList;
    private MRNInstance mMRNInstance = null;

    static {
        b.a("fa55eeadd177e011c64fc0f8f21f6fca");
    }

    public MRNDelegateInstanceProvider(Context context, String bundleName, List<ReactPackage> reactPackageList, OnBridgeFinishListener listener) {
        // Only the application context is kept; the context passed in must not be null, because
        // getApplicationContext is called on it.
        this.mContext = context.getApplicationContext();
        this.bundleName = bundleName;
        // Biz and entry come from the bundle name, so rn_food_home gives food and home; any other
        // number of parts leaves both null and no extra packages are looked up.
        this.bizName = getBizName(bundleName);
        this.entryName = getEntryName(bundleName);
        this.mReactPackageList = reactPackageList;
        this.listener = listener;
    }

    public interface OnBridgeFinishListener {
        void onFetchInstanceReady(MRNInstance instance); //此时instance和bundle满足要求

        void onFetchInstanceFail();

        void onFetchContextReady(MRNInstance instance); //此时react的context已经完成

        void onFetchContextFail(MRNInstance instance, Throwable throwable);
    }

    public void fetchMRNInstance() {
        if (listener == null) {
            return;
        }
        if (mContext == null || TextUtils.isEmpty(bundleName)) {
            listener.onFetchInstanceFail();
            return;
        }
        // Decides which failure the catch block reports. An exception before the instance exists
        // counts as an instance failure. One after onFetchInstanceReady counts as a context
        // failure, including one thrown by that callback itself.
        boolean instanceReady = false;
        try {
            mMRNInstance = MRNInstanceManager.createInstance(mContext).getMRNInstance(bundleName);
            if (mMRNInstance == null) {
                listener.onFetchInstanceFail();
                return;
            } else {
                instanceReady = true;
                listener.onFetchInstanceReady(mMRNInstance);
            }
            ReactInstanceManager manager = mMRNInstance.getReactInstanceManager();
            // An already initialized context is handled at once; otherwise completion arrives
            // later through mInstanceEventListener.
            if (manager != null && manager.hasInitializeReactContext()) {
                onReactContextReady(mMRNInstance);
            } else {
                mMRNInstance.addInstanceEventListener(mInstanceEventListener);
            }
        } catch (Throwable t) {
            MRNCatchReporter.report(t);
            MRNLogan.babel("MRNBridgeHelper_createInstance", t);
            if (instanceReady) {
                listener.onFetchContextFail(mMRNInstance, t);
            } else {
                listener.onFetchInstanceFail();
            }
        }
    }

    private MRNInstanceEventListener mInstanceEventListener = new MRNInstanceEventListener() {
        @Override
        public void onSuccess(MRNInstance instance) {
            // Success without a current React context is still reported as a context failure,
            // because registerAdditionalPackages would do nothing without one.
            if (instance == null || instance.getReactInstanceManager() == null || instance.getReactInstanceManager().getCurrentReactContext() == null) {
                listener.onFetchContextFail(instance, new Throwable("context is null"));
            } else {
                onReactContextReady(instance);
            }
        }

        @Override
        public void onError(MRNInstance instance, MRNException mrnException) {
            listener.onFetchContextFail(instance, mrnException);
        }
    };

    private void onReactContextReady(MRNInstance instance) {
        // Registration runs before the listener is told the context is ready; its errors are only
        // logged, so onFetchContextReady still follows.
        registerAdditionalPackages(getRegisterPackages());
        listener.onFetchContextReady(instance);
    }

    private List<ReactPackage> getRegisterPackages() {
        // When the caller supplied a list, that list itself is extended and returned rather than a
        // copy, so added packages also show up in the list given to the constructor.
        List<ReactPackage> reactPackageList = mReactPackageList;
        Set<String> reactPackageClassNames = new HashSet<>();
        if (reactPackageList == null) {
            reactPackageList = new ArrayList<>();
        }

        // Caller packages are recorded by class name first, so they win over any discovered
        // package of the same class.
        for (ReactPackage reactPackage : reactPackageList) {
            reactPackageClassNames.add(reactPackage.getClass().getName());
        }

        List<ReactPackage> reactPackagesList = new ArrayList<>();
        try {
            // Discovery runs only when the bundle name yielded both a non-empty biz and entry. Any
            // exception during it is swallowed, and whatever was collected before it is kept.
            if (!TextUtils.isEmpty(bizName) && !TextUtils.isEmpty(entryName)) {
                if (ServiceLoader.isInitialized()) {
                    // Only the first service registered for the entry name contributes, and all of
                    // its getReactPackage result is added.
                    List<MRNReactPackageInterface> mrnReactPackageInterfaceList = ServiceLoader.loadServices(MRNReactPackageInterface.class, entryName);
                    if (mrnReactPackageInterfaceList != null && !mrnReactPackageInterfaceList.isEmpty() && mrnReactPackageInterfaceList.get(0) != null && mrnReactPackageInterfaceList.get(0).getReactPackage() != null) {
                        reactPackagesList.addAll(mrnReactPackageInterfaceList.get(0).getReactPackage());
                    }
                }
                List<ReactPackage> mrnReactPackageList = MRNConfigManager.getBusinessReactPackageList(bizName, entryName);
                if (mrnReactPackageList != null) {
                    reactPackagesList.addAll(mrnReactPackageList);
                }
            }
        } catch (Exception e) {
        }

        // 按类名去重，已存在的package不再重复添加
        for (ReactPackage reactPackage : reactPackagesList) {
            // If the caller list holds a FooPackage and discovery finds FooPackage and BarPackage,
            // only BarPackage is appended; a later second BarPackage is skipped as well.
            if (!reactPackageClassNames.contains(reactPackage.getClass().getName())) {
                reactPackageList.add(reactPackage);
                reactPackageClassNames.add(reactPackage.getClass().getName());
            }
        }
        return reactPackageList;
    }

    private void registerAdditionalPackages(List<ReactPackage> reactPackages) {
        // Nothing is registered when the list is empty or the instance has no current React
        // context.
        if (reactPackages == null || reactPackages.size() == 0 || mMRNInstance == null
                || mMRNInstance.getReactInstanceManager() == null || mMRNInstance.getReactInstanceManager().getCurrentReactContext() == null) {
            return;
        }
        try {
            mMRNInstance.getReactInstanceManager().registerAdditionalPackages(reactPackages);
            // The context is checked again after registration, before view managers are built from
            // it.
            if (mMRNInstance.getReactInstanceManager().getCurrentReactContext() != null) {
                addViewManagerPackageToInstance(reactPackages);
            }
        } catch (Throwable e) {
            MRNCatchReporter.report(e);
            MRNLogan.babel("mrn_registerAdditionalPackages_error", e);
        }
    }

    private void addViewManagerPackageToInstance(List<ReactPackage> reactPackages) {
        if (reactPackages == null || mMRNInstance == null
                || mMRNInstance.getReactInstanceManager() == null || mMRNInstance.getReactInstanceManager().getCurrentReactContext() == null) {
            return;
        }
        try {
            UIManagerModule uiManager = mMRNInstance.getReactInstanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class);
            if (uiManager == null) {
                return;
            }
            List<ViewManager> tempViewManagerList = new ArrayList<>();
            for (ReactPackage reactPackage : reactPackages) {
                // Packages the instance already reports as registered are skipped, so repeated
                // calls build no second set of view managers; each newly handled package is
                // recorded with addPackageForViewManager.
                if (!mMRNInstance.packageRegistered(reactPackage)) {
                    tempViewManagerList.addAll(reactPackage.createViewManagers(uiManager.getReactApplicationContext()));
                    mMRNInstance.addPackageForViewManager(reactPackage);
                }
            }
            //有新的ViewManager时再执行更新
            if (tempViewManagerList.size() > 0) {
                uiManager.a(tempViewManagerList);
            }

        } catch (Throwable e) {
            // Failures are reported and logged but never rethrown, so a faulty package does not
            // stop the context-ready callback.
            MRNCatchReporter.report(e);
            MRNLogan.babel("mrn_addViewManagerPackageToInstance_error", e);
        }
    }

    private String getBizName(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        String[] bundleSplit = bundleName.split("_");
        // Exactly three underscore-separated parts are needed, so rn_food_home_v2 with four parts
        // yields null; rn__home yields an empty biz, which also blocks package discovery.
        if (bundleSplit.length == 3) { //包含bizName
            return bundleSplit[1];
        } else {
            return null;
        }
    }

    private String getEntryName(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        String[] bundleSplit = bundleName.split("_");
        // Takes the third part, so rn_food_home gives home, under the same three-part rule as
        // getBizName.
        if (bundleSplit.length == 3) { //包含bizName
            return bundleSplit[2];
        } else {
            return null;
        }
    }
}
