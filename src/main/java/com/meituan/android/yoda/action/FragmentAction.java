package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.FragmentDescriptor;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.util.FragmentStackManager;

/**
 * 通过工厂生成Fragment，并交由界面栈管理器显示
 * <p>
 * 使用adapter模式，将描述对象对应到真实fragment的实例
 */
class FragmentAction implements ActionSpec {

    /**
     * Null unless the caller supplied a Bundle. It is created on first use and then kept, and every
     * fragment this action creates receives its own copy of it.
     */
    private Bundle arguments;

    private FragmentDescriptor<BaseFragment> factory;

    static {
        com.meituan.android.paladin.b.a("3e6dbd35d50d30d5d4e146db1c495759");
    }

    FragmentAction(@NonNull FragmentDescriptor<BaseFragment> factory) {
        this(factory, null);
    }

    FragmentAction(@NonNull FragmentDescriptor<BaseFragment> factory, @Nullable Bundle arguments) {
        this.factory = factory;
        this.arguments = arguments;
    }

    /**
     * @param type 当前的Fragment使用layout容器的类型（此处未使用）
     * @param mRequestCode 当前Fragment的requestCode
     * @param fragmentActivity Fragment所依赖的activity
     * @param fragmentLayoutId 当前Fragment的父容器ID
     * @param listener fragment切换监听器
     * @param statusWatcher 状态监听
     */
    @Override
    public void showFragment(int type, final String mRequestCode, final FragmentActivity fragmentActivity, int fragmentLayoutId,
            final FragmentSwitchListener listener, final StatusWatcher<Integer> statusWatcher) {
        // The type is not used here. The stack manager gets a wrapper descriptor that keeps the
        // factory's type id and tag but builds the fragment through createFragment, so the request
        // code and listeners are attached.
        FragmentStackManager.getInstance().show(fragmentActivity, fragmentLayoutId, new FragmentDescriptor() {

            @Override
            public Object getFragment() {
                return newFragment();
            }

            // Called only when the stack manager asks this descriptor for its fragment.
            public Fragment newFragment() {
                // 这里执行createFragment决定了不同ActionSpec的结果
                return createFragment(mRequestCode, listener, statusWatcher);
            }

            @Override
            public int getTypeId() {
                return factory.getTypeId();
            }

            @Override
            public String getTag() {
                return factory.getTag();
            }
        });
    }

    /**
     * @param type 当前的Fragment使用layout容器的类型（此处未使用）
     * @param preRequestCode 前一个Fragment的requestCode
     * @param requestCode 当前Fragment的requestCode
     * @param fragmentActivity Fragment所依赖的activity
     * @param fragmentLayoutId 当前Fragment的父容器ID
     * @param listener fragment切换监听器
     * @param statusWatcher 状态监听
     */
    @Override
    public void showFragment(int type, final String preRequestCode,
            final String requestCode, final FragmentActivity fragmentActivity,
            int fragmentLayoutId, final FragmentSwitchListener listener,
            final StatusWatcher<Integer> statusWatcher) {
        // Same as the overload above, with "pre_request_code" added to the arguments.
        FragmentStackManager.getInstance().show(fragmentActivity, fragmentLayoutId, new FragmentDescriptor() {

            @Override
            public Object getFragment() {
                return newFragment();
            }

            public Fragment newFragment() {
                return createFragment(preRequestCode, requestCode, listener, statusWatcher);
            }

            @Override
            public int getTypeId() {
                return factory.getTypeId();
            }

            @Override
            public String getTag() {
                return factory.getTag();
            }
        });
    }

    public Fragment createFragment(String requestCode, FragmentSwitchListener switchListener, StatusWatcher<Integer> statusWatcher) {
        // The factory comes from a raw descriptor. A fragment that is not a BaseFragment fails
        // here with ClassCastException.
        BaseFragment fragment = factory.getFragment();

        if (arguments == null) {
            arguments = new Bundle();
        }
        Bundle args = new Bundle(arguments);
        // Overwrites any "request_code" copied from the caller's Bundle.
        args.putString("request_code", requestCode);
        fragment.setArguments(args);

        fragment.mFragmentSwitchListener = switchListener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }

    public Fragment createFragment(String preRequestCode, String requestCode,
            FragmentSwitchListener switchListener, StatusWatcher<Integer> statusWatcher) {
        // As above, both codes are written into a copy of the stored Bundle before it is attached.
        BaseFragment fragment = factory.getFragment();

        if (arguments == null) {
            arguments = new Bundle();
        }
        Bundle args = new Bundle(arguments);
        args.putString("request_code", requestCode);
        // Adds or overwrites "pre_request_code" in the same Bundle.
        args.putString("pre_request_code", preRequestCode);
        fragment.setArguments(args);

        fragment.mFragmentSwitchListener = switchListener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }


    /**
     * A page opens in the verification screen, which shows it for the request; the answer goes to
     * the caller registered under the request code.
     */
    @Override
    public void launch(int mode, String requestCode, FragmentActivity activity, int timeout,
            YodaResponseListener listener, StatusWatcher<Integer> statusWatcher) {
        YodaConfirmActivity.launch(activity, requestCode, factory.getTypeId());
    }
}
