/*
 * Lets a view receive its presenter of type T.
 */
package com.sankuai.xm.imui.base;


public interface BaseView<T> {


    void setPresenter(T presenter);

}
