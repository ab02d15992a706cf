/*
 * Shows a verification step as a dialog-style fragment built by a FragmentDescriptor, keeping at
 * most one fragment per descriptor tag in the activity's support fragment manager. Each
 * showFragment call first drops any fragment already held under that tag. It then asks the
 * matching createFragment for a fresh fragment whose arguments carry the request code, plus the
 * previous code in the longer overload, and whose listener fields are set directly. launch wraps
 * the caller's response listener, so a request to switch to another check builds the next action
 * through FragmentActions and launches it with the same mode, activity, timeout and listeners.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.interfaces.FragmentDescriptor;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.retrofit.Error;

/**
 * This class is an Adapter, which is used for dialogFragment.
 */
final class DialogFragmentAction implements ActionSpec {

    /**
     * Supplies both the fragment instances and the tag; getTag reads it, and that tag is the key
     * for finding, removing and adding fragments, so every fragment this action shows carries the
     * same tag.
     */
    private FragmentDescriptor<BaseDialogFragment> factory;

    static {
        com.meituan.android.paladin.b.a("120ada6a7aedf1b6bd53ba24cdf503ca");
    }

    DialogFragmentAction(@NonNull FragmentDescriptor<BaseDialogFragment> factory) {
        this.factory = factory;
    }

    /**
     * @param type 当前Fragment使用layout容器的类型，
     *             为2时替换容器中的内容，否则直接添加。
     * @param requestCode fragment请求的requestCode
     * @param activity activity
     * @param fragmentLayoutId 容器的id
     * @param listener 界面切换监听器
     * @param statusWatcher 状态监听
     */
    @Override
    public void showFragment(int type, String requestCode, FragmentActivity activity, int fragmentLayoutId,
            FragmentSwitchListener listener, StatusWatcher<Integer> statusWatcher) {

        // Pending commits run first so that a fragment added by an earlier, still queued
        // transaction can be found and removed; any Throwable from this lookup or removal is
        // printed and ignored, and showing goes on.
        try {
            activity.getSupportFragmentManager().executePendingTransactions();// 避免查询错乱
            Fragment tempFragment = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (tempFragment != null) {
                // The removal is committed before the add below on the same manager, so it runs
                // first and the new fragment does not end up beside the old one under one tag;
                // commitAllowingStateLoss commits even after the activity has saved its state
                // instead of throwing.
                activity.getSupportFragmentManager().beginTransaction().remove(tempFragment).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Fragment newFragment;
        // Only "request_code" goes into the arguments; the listener and watcher are set as plain
        // fields, so they exist only on this instance and are not part of the saved arguments.
        newFragment = createFragment(requestCode, listener, statusWatcher);
        if (newFragment == null) {
            return;
        }

        // From launch the container is android.R.id.content, so replacing clears any fragment held
        // in the activity's content view; any other type adds the fragment with no container id,
        // known only by its tag.
        if (type == 2) {
            activity.getSupportFragmentManager().beginTransaction().replace(fragmentLayoutId, newFragment, getTag())
                    .commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(newFragment, getTag()).commitAllowingStateLoss();
        }
    }

    /**
     * @param type 当前的Fragment使用layout容器的类型，
     *             为2时替换容器中的内容，否则直接添加。
     * @param preRequestCode 父Fragment的requestCode
     * @param requestCode 子Fragment的requestCode
     * @param activity activity
     * @param fragmentLayoutId 容器的id
     * @param listener     界面切换监听器
     * @param statusWatcher  状态监听器
     */
    @Override
    public void showFragment(int type, String preRequestCode, String requestCode, FragmentActivity activity,
            int fragmentLayoutId, FragmentSwitchListener listener, StatusWatcher<Integer> statusWatcher) {
        try {
            activity.getSupportFragmentManager().executePendingTransactions();// 避免查询错乱
            Fragment tempFragment = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (tempFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(tempFragment).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Fragment newFragment;
        // Same steps as the single-code overload; the new fragment also receives the parent's code
        // under "pre_request_code".
        newFragment = createFragment(preRequestCode, requestCode, listener, statusWatcher);
        if (newFragment == null) {
            return;
        }

        if (type == 2) {
            activity.getSupportFragmentManager().beginTransaction().replace(fragmentLayoutId, newFragment, getTag())
                    .commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(newFragment, getTag()).commitAllowingStateLoss();
        }
    }

    public Fragment createFragment(String requestCode, FragmentSwitchListener switchListener,
            StatusWatcher<Integer> statusWatcher) {
        // Each descriptor built in FragmentActions returns a new instance here, so every show gets
        // its own fragment.
        BaseDialogFragment fragment = factory.getFragment(); // 这里生成fragment的对象

        // A fresh Bundle, so nothing from earlier shows carries over; only the keys written below
        // are present.
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);

        fragment.mFragmentSwitchListener = switchListener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }

    public Fragment createFragment(String preRequestCode, String requestCode,
            FragmentSwitchListener switchListener, StatusWatcher<Integer> statusWatcher) {
        BaseDialogFragment fragment = factory.getFragment(); // 这里生成fragment的对象

        // Both codes go into the same fresh Bundle; a null code is stored as a null value under
        // its key.
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        bundle.putString("pre_request_code", preRequestCode);
        fragment.setArguments(bundle);

        fragment.mFragmentSwitchListener = switchListener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }

    /**
     * Read on every call from the descriptor, so the lookup in showFragment and the tag given to
     * the new fragment always match.
     */
    public String getTag() {
        return factory.getTag();
    }

    /**
     * Shows the dialog over the caller's screen. Its answer goes to the listener; a switch to
     * another check launches that one the same way (the list of checks for a list switch).
     */
    @Override
    public void launch(final int mode, String requestCode, final FragmentActivity activity, final int timeout,
            final YodaResponseListener listener, final StatusWatcher<Integer> statusWatcher) {
        // If the caller's listener already handles switches, it receives them itself; otherwise
        // this wrapper forwards the three result callbacks, skipping them when the listener is
        // null.
        FragmentSwitchListener switchListener = listener instanceof FragmentSwitchListener
                ? (FragmentSwitchListener) listener : new FragmentSwitchListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                if (listener != null) {
                    listener.onYodaResponse(requestCode, responseCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                if (listener != null) {
                    listener.onCancel(requestCode);
                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                if (listener != null) {
                    listener.onError(requestCode, error);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                // The switch Bundle is passed on, but FragmentActions uses it only for its web
                // page type; an unknown type yields null, and then the switch is dropped.
                ActionSpec next = FragmentActions.createAction(type, bundle);
                if (next != null) {
                    // The original listener, not this wrapper, is passed on, so the next action
                    // wraps it again the same way and switches chain for as long as the checks
                    // request them.
                    next.launch(mode, requestCode, activity, timeout, listener, statusWatcher);
                }
            }

            @Override
            public void onListSwitch(String requestCode, int type, Bundle bundle) {
                // The given type is ignored: Integer.MAX_VALUE maps in FragmentActions to the
                // confirm list page, a FragmentAction whose launch opens YodaConfirmActivity with
                // that type id.
                onFragmentSwitch(requestCode, Integer.MAX_VALUE, bundle);
            }
        };
        // mode doubles as the container type: with mode 2 the fragment replaces the activity's
        // content view, otherwise it is added by tag only; timeout is not used here and is only
        // handed to later switches.
        showFragment(mode, requestCode, activity, android.R.id.content, switchListener, statusWatcher);
    }
}
