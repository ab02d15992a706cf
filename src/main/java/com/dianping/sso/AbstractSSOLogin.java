/*
 * Holds the activity and listener that each login type needs. ssoLogin stores both and then calls
 * the subclass's sso, so sso and the provider callbacks can report through mListener.
 */
package com.dianping.sso;

import android.app.Activity;

/**
 * 第三方授权登录的抽象类，所有授权类型都继承自该基类
 */
public abstract class AbstractSSOLogin implements IThirdSSOLogin {

    private Activity mActivity;
    protected ILogininListener mListener;

    /**
     * 调起第三方授权
     * 
     * @param url
     *            url 第三方组合好的参数，不同的第三方，参数可能不一样
     * @param activity
     *            当前的activity
     * @param listener
     *            返回授权结果的listener
     */
    @Override
    public void ssoLogin(String url, Activity activity, ILogininListener listener) {
        setActivity(activity);
        // The listener is stored before sso runs, because a subclass may report a failure from
        // within sso itself.
        mListener = listener;
        sso(url, activity);
    }

    /**
     * 对应不同的第三方授权，需要子类各自去实现
     */
    public abstract void sso(String url, Activity activity);

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
}
