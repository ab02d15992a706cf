/*
 * Shows one MRN page inside a fragment. onCreateView stacks full-size root, progress and error
 * views and shows progress. onActivityCreated then resolves the bundle named by the "mrn_arg" URI
 * to an instance and either starts the page at once or first asks the updater to fetch the bundle,
 * starting it from BundleFetchListener once the bundle is unzipped. startPage registers the page,
 * announces the fetched bundle, runs the bundle and mounts the main component on the instance's
 * React host. The resume, pause and view-destroy callbacks forward to that host and emit container
 * events, and show keeps only one of the three views visible.
 */
package com.meituan.android.mrn.container;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.facebook.react.ReactPackage;
import com.facebook.react.log.ReactPageManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.event.MRNEventEmitter;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.mrn.utils.UIThreadUtil;

/**
 * A fragment that shows one MRN page: the page named by the "mrn_arg" URI of its arguments
 * (mrn_biz, mrn_entry, mrn_component). It shows a progress view while the page loads (a bundle not
 * installed yet is fetched by the bundle update first), the page's root view once its bundle is
 * installed (its component mounted on the instance's React host, which follows the page's life),
 * and an error view when it cannot be had. MRN's container listeners hear it will be
 * created, appears, will disappear and will be released.
 */
public class MRNBaseFragment extends Fragment implements IMRNScene, DefaultHardwareBackBtnHandler {
    private static final String TAG = "MRNBaseFragment";
    /**
     * Argument key for the page address Uri; MRNBaseActivity stores its intent data under it.
     */
    public static final String MRN_ARG = "mrn_arg";

    /**
     * The three views are made in onCreateView and stay null before that; show skips any that are
     * null.
     */
    private com.facebook.react.MRNRootView rootView;
    private View progressView;
    private View errorView;
    /**
     * Parsed from the arguments the first time getMRNURL finds a Uri there, then cached.
     */
    private MRNURL mrnUrl;
    /**
     * Set in onActivityCreated and again after a fetch; null when the instance manager has no
     * instance for the bundle.
     */
    private MRNInstance mrnInstance;
    /**
     * Created with the fragment, so getMRNDelegate never returns null.
     */
    private final MRNSceneCompatDelegate mrnDelegate = new MRNSceneCompatDelegate(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout layout = new FrameLayout(context);
        // These factory methods are overridable; MRNBaseActivity.PageFragment routes them to the
        // activity.
        rootView = createRootView(context);
        progressView = createProgressView(context);
        errorView = createErrorView(context);
        layout.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The progress view stays up until onActivityCreated decides between the page and the
        // error view.
        showLoadingView();
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String bundleName = getBundleName();
        // Emitted before the instance is looked up, so on a first create the event's bundle is
        // null, because emit reads the still-unset mrnInstance.
        emit(IMRNContainerListener.EVENT_WILL_CREATE, new IMRNContainerListener.WillCreateEventObject());
        mrnInstance = MRNInstanceManager.createInstance(getActivity()).getMRNInstance(bundleName);
        // No instance for the bundle: only the error view shows, and nothing is registered, so
        // onDestroyView has nothing to remove from an instance.
        if (mrnInstance == null) {
            showErrorView();
        } else if (mrnInstance.getBundle() == null) {
            // not installed: the bundle update fetches it first, the page shows once it is installed
            if (!MRNLauncher.isCreateInit()) {
                // The launcher is initialised here only if nothing has done so yet, before the
                // updater is asked for the bundle.
                MTReactLauncher.initMRNLauncher(getActivity());
            }
            // The result arrives through BundleFetchListener, which moves back to the UI thread
            // before touching views.
            MRNUpdater.getShareInstance().updateSingleBundle(bundleName, true, new BundleFetchListener());
        } else {
            startPage(bundleName);
        }
    }

    private void startPage(String bundleName) {
        // The page is registered with its instance and the page manager; onDestroyView removes it
        // from both.
        mrnInstance.addPage(this);
        ReactPageManager.sharedInstance().addPage(this);
        IMRNBundleListener.DidFetchEventObject fetched = new IMRNBundleListener.DidFetchEventObject();
        fetched.setContainer(this).setBundleName(bundleName).setUrl(getMRNURL()).setBundle(mrnInstance.getBundle());
        MRNEventEmitter.INSTANCE.emit(IMRNBundleListener.EVENT_BUNDLE_DID_FETCH, fetched);
        // When the bundle cannot run, the bundle's version is logged and the error view shows, but
        // the registrations above stay until onDestroyView.
        if (!mrnInstance.runJsBundle(bundleName, getRegistPackages())) {
            Log.w(TAG, "bundle " + bundleName + " " + mrnInstance.getBundle().version + " is not runnable: no JS engine");
            showErrorView();
            return;
        } else if (rootView.getReactInstanceManager() == null) {
            if (mrnDelegate.getMRNSceneEventCallback() != null) {
                // The callback gets the host before the component is started in it.
                mrnDelegate.getMRNSceneEventCallback().onReactInstanceManagerReady(mrnInstance.getReactInstanceManager());
            }
            rootView.startReactApplication(mrnInstance.getReactInstanceManager(), bundleName, getMainComponentName(), getLaunchOptions());
            // On the fetch path this can run after onResume, which found no host then, so the new
            // host is resumed here; otherwise onResume resumes it later.
            if (isResumed()) {
                mrnInstance.getReactInstanceManager().onHostResume(getActivity(), this);
            }
        }
        showRootView();
    }

    /** Hears the update of the page's bundle: installed, the page starts; else the error view shows. */
    private class BundleFetchListener implements MRNDownloadListener {
        @Override
        public void onStartDownload(String bundleName, String version, String url) {
        }

        @Override
        public void onDownloadSuccess(String bundleName, String version, File file, String url, MRNUrlModel model) {
        }

        @Override
        public void onDownloadFail(String bundleName, String version, String url, MRNUrlModel model) {
            // Download and unzip failures both end in the error view; the start and
            // download-success callbacks change nothing, because only the unzip result means the
            // bundle is installed.
            fetched(bundleName, false);
        }

        @Override
        public void unZipFail(String bundleName, String version, String message) {
            fetched(bundleName, false);
        }

        @Override
        public void unZipSuccess(String bundleName, String version, File dir) {
            fetched(bundleName, true);
        }

        private void fetched(final String bundleName, final boolean installed) {
            // The callbacks can arrive off the UI thread, and startPage and the show methods touch
            // views.
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // By the time the fetch ends, the fragment may be detached or its view
                    // destroyed; then nothing is shown, since startPage needs rootView and the
                    // activity.
                    if (!isAdded() || getView() == null) {
                        return;
                    }
                    // The instance is looked up again, because the one found in onActivityCreated
                    // had no bundle.
                    mrnInstance = MRNInstanceManager.createInstance(getActivity()).getMRNInstance(bundleName);
                    // The page starts only when the unzip succeeded, an instance exists and the
                    // bundle manager now has the bundle; any other case shows the error view.
                    if (installed && mrnInstance != null && MRNBundleManager.sharedInstance().getBundle(bundleName) != null) {
                        startPage(bundleName);
                    } else {
                        Log.w(TAG, "bundle not installed: " + bundleName);
                        showErrorView();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is null until startPage mounts the component; on the fetch path startPage
        // resumes it itself.
        if (rootView != null && rootView.getReactInstanceManager() != null) {
            rootView.getReactInstanceManager().onHostResume(getActivity(), this);
        }
        emit(IMRNContainerListener.EVENT_DID_APPEAR, new IMRNContainerListener.DidAppearEventObject());
    }

    @Override
    public void onPause() {
        // WillDisappear is emitted before the host pauses, so listeners run while the page is
        // still active.
        emit(IMRNContainerListener.EVENT_WILL_DISAPPEAR, new IMRNContainerListener.WillDisappearEventObject());
        if (rootView != null && rootView.getReactInstanceManager() != null) {
            rootView.getReactInstanceManager().onHostPause(getActivity());
        }
        super.onPause();
    }

    /** Tells MRN's event listeners a step of this container's life, with its page address and bundle. */
    private <O extends IMRNContainerListener.EventObject> void emit(IMRNContainerListener.IMRNContainerListenerEvent<O> event, O eventObject) {
        eventObject.setContainer(this).setBundleName(getBundleName()).setUrl(getMRNURL())
                .setBundle(mrnInstance == null ? null : mrnInstance.getBundle());
        MRNEventEmitter.INSTANCE.emit(event, eventObject);
    }

    @Override
    public void onDestroyView() {
        // WillRelease goes out first, while the page is still registered and mounted; the host is
        // then destroyed and unmounted, and the page is removed from its instance last.
        emit(IMRNContainerListener.EVENT_WILL_RELEASE, new IMRNContainerListener.WillReleaseEventObject());
        ReactPageManager.sharedInstance().removePage(this);
        if (rootView != null && rootView.getReactInstanceManager() != null) {
            rootView.getReactInstanceManager().onHostDestroy(getActivity());
            rootView.unmountReactApplication();
        }
        if (mrnInstance != null) {
            mrnInstance.removePage(this);
        }
        super.onDestroyView();
    }

    /** The page address given in the arguments, or null. */
    public MRNURL getMRNURL() {
        // A missing or non-Uri argument leaves mrnUrl null, and the check is repeated on every
        // call.
        if (mrnUrl == null && getArguments() != null && getArguments().getParcelable(MRN_ARG) instanceof Uri) {
            mrnUrl = new MRNURL((Uri) getArguments().getParcelable(MRN_ARG));
        }
        return mrnUrl;
    }

    public String getBundleName() {
        return getMRNURL() == null ? null : getMRNURL().getMetaName();
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return mrnDelegate;
    }

    /** The back key goes to the page first; true when it took it. */
    public boolean onBackPressed() {
        // MRNSceneCompatDelegate.onBackPressed returns false, so the host's default back handling
        // runs.
        return mrnDelegate.onBackPressed();
    }

    /** The page let the back key through: the host activity handles it. */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            // Reached when this fragment is the scene's back handler, as
            // getDefaultHardwareBackBtnHandler returns it.
            getActivity().onBackPressed();
        }
    }

    @Override
    public String getJSBundleName() {
        return getBundleName();
    }

    @Override
    public String getMainComponentName() {
        return getMRNURL() == null ? null : getMRNURL().getComponentName();
    }

    /** The page's initial properties: the query parameters of its address, as strings. */
    @Override
    public Bundle getLaunchOptions() {
        Bundle options = new Bundle();
        Uri uri = getMRNURL() == null ? null : getMRNURL().getUri();
        // Only hierarchical URIs can be queried; getQueryParameterNames throws on opaque ones. For
        // a repeated key, getQueryParameter gives the first value, so "?id=12&from=home" gives id
        // "12" and from "home".
        if (uri != null && uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                options.putString(key, uri.getQueryParameter(key));
            }
        }
        return options;
    }

    @Override
    public boolean renderApplicationImmediately() {
        return false;
    }

    @Override
    public boolean unmountReactApplicationWhenHidden() {
        return false;
    }

    @Override
    public long unmountReactApplicationDelayMillisWhenHidden() {
        return 0;
    }

    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return this;
    }

    public MRNInstance getMRNInstance() {
        return mrnInstance;
    }

    public com.facebook.react.MRNRootView getReactRootView() {
        return rootView;
    }

    public View getProgressView() {
        return progressView;
    }

    public View getErrorView() {
        return errorView;
    }

    /** The React packages the page registers: the launcher's base packages; subclasses add theirs. */
    public List<ReactPackage> getRegistPackages() {
        // Before the launcher is initialised, the page registers no packages at all.
        return MRNLauncher.isCreateInit() ? MRNLauncher.createInstance(getActivity()).getBasePackages()
                : new ArrayList<ReactPackage>();
    }

    /** The root view the page's component is mounted in. */
    protected com.facebook.react.MRNRootView createRootView(Context context) {
        return new MRNRootView(context);
    }

    protected View createProgressView(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.parseColor("#F0F0F0"));
        view.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    protected View createErrorView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(com.dianping.dppos.R.string.mrn_page_load_error);
        return view;
    }

    public void showRootView() {
        show(rootView);
    }

    public void showLoadingView() {
        show(progressView);
    }

    public void showErrorView() {
        show(errorView);
    }

    private void show(View shown) {
        // Each non-null view is shown only when it is the one asked for, so at most one is
        // visible; before onCreateView all three are null and nothing changes.
        for (View view : new View[]{rootView, progressView, errorView}) {
            if (view != null) {
                view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
