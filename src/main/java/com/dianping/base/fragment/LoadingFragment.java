/*
 * Shows either a full-screen loading indicator or an error view with a retry action inside a
 * container of a FragmentActivity, keeping one fragment per unique key, found by its tag. The
 * static entry points look the fragment up by tag and call showFragment, which adds it with an
 * "iserror" argument if it is absent, or shows it again if it was hidden. For a fragment that
 * already exists, they then call toggle to swap which of the two child views is visible. A retry
 * tap in the error view switches back to loading and calls the RetryLoadingListener. The static
 * methods catch and log exceptions instead of throwing them.
 */
package com.dianping.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.LoadingFullScreenItem;

public class LoadingFragment extends MerchantFragment {

    private final String TAG = LoadingFragment.class.getName();

    /**
     * Set in onViewCreated and null before that, so toggle can only run once the view exists.
     */
    LoadingFullScreenItem loading;

    LoadingErrorView error;

    /**
     * Set by showFragment when the fragment is created, or taken from the host activity in
     * onAttach if still null.
     */
    private RetryLoadingListener retryLoadingListener;

    /**
     * The uniqueKey is appended to this prefix, so each key gets its own tag and its own fragment
     * in the same FragmentManager.
     */
    public static final String LOADING_FRAGMENT_TAG = "_$_loading_fragment_tag_$$_";

    /**
     * Called when the user taps retry in the error view.
     */
    public interface RetryLoadingListener {
        public void onRetryLoad();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener set before attach wins; the activity is only a fallback.
            if (retryLoadingListener == null) {
                // If the activity does not implement the interface, the cast exception is caught
                // and logged and the listener stays null, so retry taps then do nothing.
                retryLoadingListener = (RetryLoadingListener) activity;
            }
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasActionBar(false);
    }


    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.loading_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loading = (LoadingFullScreenItem) view.findViewById(R.id.loading);
        error = (LoadingErrorView) view.findViewById(R.id.error);
        // Passes a fixed type code to LoadingErrorView before the retry callback is set.
        error.setType(2);
        error.setCallBack(new LoadingErrorView.LoadRetry() {

            @Override
            public void loadRetry(View v) {
                // Without a listener the tap is ignored and the error view stays visible.
                if (retryLoadingListener != null) {
                    // Switches to loading before the reload call, so the spinner is already
                    // showing while the listener starts its work.
                    toggle(false);
                    retryLoadingListener.onRetryLoad();
                }
            }
        });

        // A new fragment picks its first state from the "iserror" argument that showFragment
        // stored; with no argument it defaults to loading.
        toggle(getBooleanParam("iserror", false));
    }

    /**
     * Exactly one of the two views is visible at a time: true shows the error view and false shows
     * loading.
     */
    private void toggle(boolean isError) {
        error.setVisibility(isError ? View.VISIBLE : View.GONE);
        loading.setVisibility(isError ? View.GONE : View.VISIBLE);
    }

    public void setRetryLoadingListener(RetryLoadingListener retryLoadingListener) {
        this.retryLoadingListener = retryLoadingListener;
    }

    /**
     * A newly created fragment starts in loading through its argument; an existing one is switched
     * by toggle after showFragment.
     */
    public static void showLoadingView(FragmentActivity act, RetryLoadingListener retryLoadingListener, int containerViewId, String uniqueKey) {
        try {
            LoadingFragment loadingFragment = findLoadingFragment(act, uniqueKey);
            if (loadingFragment == null) {
                showFragment(act, retryLoadingListener, containerViewId, false, uniqueKey);
            } else {
                // An existing fragment is switched to loading and shown again if hideFragment hid
                // it. The listener passed here is ignored.
                showFragment(act, retryLoadingListener, containerViewId, false, uniqueKey);
                loadingFragment.toggle(false);
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Mirrors showLoadingView with isError true, so a new fragment starts on the error view.
     */
    public static void showErrorView(FragmentActivity act, RetryLoadingListener retryLoadingListener, int containerViewId, String uniqueKey) {
        try {
            LoadingFragment loadingFragment = findLoadingFragment(act, uniqueKey);
            if (loadingFragment == null) {
                showFragment(act, retryLoadingListener, containerViewId, true, uniqueKey);
            } else {
                showFragment(act, retryLoadingListener, containerViewId, true, uniqueKey);
                // An existing fragment may have been created with "iserror" false, so its argument
                // cannot be relied on and the view is switched directly.
                loadingFragment.toggle(true);
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Hides the fragment rather than removing it, so a later show call reuses the same instance
     * and listener; this does nothing if no fragment has that key.
     */
    public static void hideFragment(FragmentActivity act, String uniqueKey) {
        try {
            LoadingFragment loadingFragment = findLoadingFragment(act, uniqueKey);
            if (loadingFragment != null) {
                FragmentManager fm = act.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(loadingFragment);
                // commitAllowingStateLoss lets this run after the activity has saved its state,
                // but the change may then be lost if that state is restored.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing when a fragment with this key is already present and visible; isError and the
     * listener only take effect when a new fragment is created.
     */
    private static void showFragment(FragmentActivity act, RetryLoadingListener retryLoadingListener, int containerViewId, boolean isError, String uniqueKey) {
        try {
            LoadingFragment loadingFragment = findLoadingFragment(act, uniqueKey);
            if (loadingFragment == null || loadingFragment.isHidden()) {
                FragmentManager fm = act.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (loadingFragment == null) {
                    loadingFragment = new LoadingFragment();
                    Bundle arg = new Bundle();
                    arg.putBoolean("iserror", isError);
                    loadingFragment.setArguments(arg);
                    loadingFragment.setRetryLoadingListener(retryLoadingListener);
                    ft.add(containerViewId, loadingFragment, LOADING_FRAGMENT_TAG + uniqueKey);
                } else {
                    ft.show(loadingFragment);
                }
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when no fragment has the tag, or when the tagged fragment is not a
     * LoadingFragment, because the failed cast is caught and logged.
     */
    private static LoadingFragment findLoadingFragment(FragmentActivity act, String uniqueKey) {
        LoadingFragment loadingFragment = null;
        try {
            FragmentManager fm = act.getSupportFragmentManager();
            loadingFragment = (LoadingFragment) fm.findFragmentByTag(LOADING_FRAGMENT_TAG + uniqueKey);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
        return loadingFragment;
    }


}
