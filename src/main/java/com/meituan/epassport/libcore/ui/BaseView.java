package com.meituan.epassport.libcore.ui;

/**
 * The screen side of the v2 sign-in modules: the same contract as IView, under the name those
 * modules use.
 */
public interface BaseView extends IView {
}
