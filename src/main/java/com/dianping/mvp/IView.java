/*
 * Lets a view be given one or more presenters of one IPresenter type through a varargs setter.
 */
package com.dianping.mvp;

public interface IView<PRESENTER extends IPresenter>{
    void setPresenter(PRESENTER... presenter);
}
