/*
 * Callbacks for clicks on the left button, right button and title of a title bar.
 */
package com.dianping.titans.ui;

public interface TitleBarActions {

    void onLeftClick();

    void onRightClick();

    void onTitleClick();

}
