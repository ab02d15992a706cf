package com.sankuai.xm.imui.base;

/**
 * The presenter the IM screens' contracts (session list, session) extend.
 */
public interface BasePresenter extends Presenter {

    /** The screen's views are gone: the presenter lets go of what it holds for them. */
    default void onDetach() {
        release();
    }
}
