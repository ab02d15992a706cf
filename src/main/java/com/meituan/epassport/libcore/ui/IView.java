package com.meituan.epassport.libcore.ui;

import android.support.v4.app.FragmentActivity;

/**
 * What a sign-in presenter needs of its screen: the activity it runs in, and a loading state it
 * can show and hide around a request.
 */
public interface IView {

    FragmentActivity getFragmentActivity();

    void showLoading();

    void hideLoading();
}
