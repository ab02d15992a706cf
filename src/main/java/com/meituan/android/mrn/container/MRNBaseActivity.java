/*
 * Hosts one MRN page in an activity: it builds a full-screen FrameLayout in code and puts into it
 * a PageFragment whose arguments carry the intent's data URI. The activity answers its scene
 * methods by forwarding to that fragment. The fragment in turn asks the activity for its root,
 * progress and error views and its launch options, so a subclass can override them on the activity
 * while the defaults still come from MRNBaseFragment. The back key is offered to the fragment
 * first, and the activity's default back handling runs only when the fragment does not take it.
 */
package com.meituan.android.mrn.container;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.engine.MRNInstance;

import java.util.List;

/**
 * An activity that shows one MRN page: the page its intent's data names (mrn_biz, mrn_entry,
 * mrn_component), hosted in an MRNBaseFragment whose progress and error views the activity makes.
 * The activity is the page's scene; the back key goes to the page first.
 */
public class MRNBaseActivity extends BaseActivity implements IMRNScene, DefaultHardwareBackBtnHandler {

    /**
     * Tag the page fragment is added under, so onCreate can find a fragment the fragment manager
     * restored after recreation instead of adding a second page on top.
     */
    private static final String FRAGMENT_TAG = "mrn_page";
    /**
     * Saved-state key for the container's view id, so a restored fragment finds the container it
     * was attached to before.
     */
    private static final String CONTENT_ID_KEY = "mrn_content_id";

    /**
     * Id of the FrameLayout that holds the fragment; it is generated once and then carried across
     * recreation by onSaveInstanceState.
     */
    private int contentId;

    /**
     * The page fragment; it is null until onCreate sets it, which is why most forwarding methods
     * check it first.
     */
    private PageFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The framework re-attaches a restored fragment to the container id it had before, so the
        // saved id is reused; a freshly generated id would leave that fragment with no container.
        contentId = savedInstanceState != null && savedInstanceState.containsKey(CONTENT_ID_KEY)
                ? savedInstanceState.getInt(CONTENT_ID_KEY) : View.generateViewId();
        content.setId(contentId);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A fragment restored from saved state is reused, so a recreated activity still shows a
        // single page.
        fragment = (PageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PageFragment();
            Bundle args = new Bundle();
            // The whole intent data URI is the page address, and MRNBaseFragment.getMRNURL reads
            // it back from this argument; a null URI leaves the page with a null bundle name.
            args.putParcelable(MRNBaseFragment.MRN_ARG, getIntent().getData());
            fragment.setArguments(args);
            // commitNow adds the fragment synchronously, so it is already attached when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment, FRAGMENT_TAG).commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTENT_ID_KEY, contentId);
    }

    @Override
    public void onBackPressed() {
        // A null fragment or a false answer from the page falls back to the platform's default
        // back handling.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly, which skips this class's onBackPressed; going through it would
        // offer the key to the fragment again.
        super.onBackPressed();
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return fragment == null ? null : fragment.getMRNDelegate();
    }

    public MRNInstance getMRNInstance() {
        return fragment == null ? null : fragment.getMRNInstance();
    }

    /** The root view the page's component is mounted in. */
    protected com.facebook.react.MRNRootView createRootView() {
        // The default comes from MRNBaseFragment through PageFragment.defaultRootView; a subclass
        // overrides this method to supply its own root view.
        return fragment.defaultRootView(this);
    }

    /** The React host of the page's instance, or null before its bundle runs. */
    public ReactInstanceManager getReactInstanceManager() {
        MRNInstance instance = getMRNInstance();
        // Null when there is no instance, or when the instance has no React host yet.
        return instance == null ? null : instance.getReactInstanceManager();
    }

    /**
     * The default is MRNBaseFragment's grey background with a centred spinner; override this to
     * replace it.
     */
    protected View createProgressView(Context context) {
        return fragment.defaultProgressView(context);
    }

    /**
     * The default is MRNBaseFragment's centred error text; override this to replace it.
     */
    protected View createErrorView(Context context) {
        return fragment.defaultErrorView(context);
    }

    @Override
    public ReactRootView getReactRootView() {
        return fragment == null ? null : fragment.getReactRootView();
    }

    @Override
    public String getMainComponentName() {
        return fragment == null ? null : fragment.getMainComponentName();
    }

    @Override
    public String getJSBundleName() {
        return fragment == null ? null : fragment.getJSBundleName();
    }

    @Override
    public Bundle getLaunchOptions() {
        // Without a fragment there is no page address, so the result is an empty Bundle; otherwise
        // it is the address's query parameters as strings.
        return fragment == null ? new Bundle() : fragment.defaultLaunchOptions();
    }

    @Override
    public boolean renderApplicationImmediately() {
        return false;
    }

    @Override
    public List<ReactPackage> getRegistPackages() {
        return fragment.getRegistPackages();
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
    public View getProgressView() {
        return fragment == null ? null : fragment.getProgressView();
    }

    @Override
    public View getErrorView() {
        return fragment == null ? null : fragment.getErrorView();
    }

    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        // The activity handles back for its scene, so when the page lets the key through, the path
        // ends in invokeDefaultOnBackPressed here.
        return this;
    }

    @Override
    public void showRootView() {
        fragment.showRootView();
    }

    @Override
    public void showLoadingView() {
        fragment.showLoadingView();
    }

    @Override
    public void showErrorView() {
        fragment.showErrorView();
    }

    /** The page fragment of the activity: its views come from the activity. */
    public static class PageFragment extends MRNBaseFragment {

        @Override
        protected com.facebook.react.MRNRootView createRootView(Context context) {
            // Assumes the fragment is hosted by an MRNBaseActivity; any other host makes this cast
            // throw ClassCastException.
            return ((MRNBaseActivity) getActivity()).createRootView();
        }

        @Override
        protected View createProgressView(Context context) {
            return ((MRNBaseActivity) getActivity()).createProgressView(context);
        }

        @Override
        public Bundle getLaunchOptions() {
            return ((MRNBaseActivity) getActivity()).getLaunchOptions();
        }

        com.facebook.react.MRNRootView defaultRootView(Context context) {
            // Calls the superclass directly, bypassing the override above; otherwise the
            // activity's createRootView would call back into PageFragment.createRootView and
            // recurse without end.
            return super.createRootView(context);
        }

        Bundle defaultLaunchOptions() {
            // Reaches MRNBaseFragment's own launch options; PageFragment.getLaunchOptions would
            // instead loop back through the activity.
            return super.getLaunchOptions();
        }

        @Override
        protected View createErrorView(Context context) {
            return ((MRNBaseActivity) getActivity()).createErrorView(context);
        }

        View defaultProgressView(Context context) {
            // Goes straight to the superclass for the same reason as defaultRootView: the
            // overrides here call the activity, which calls these defaults.
            return super.createProgressView(context);
        }

        View defaultErrorView(Context context) {
            return super.createErrorView(context);
        }
    }
}
