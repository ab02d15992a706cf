package com.sankuai.xm.imui.base;

/**
 * The presenter the IM screens' contracts (session list, session) extend.
 */
public interface BasePresenter extends Presenter {
}
