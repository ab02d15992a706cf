/*
 * A ready-made MenuController that holds a default-show flag, a switch flag and a menu. changeMenu
 * replaces these values and notifies the listener the panel registered. Item clicks go to an
 * optional Callback.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.MenuController;
import com.sankuai.xm.chatkit.widget.MenuLayout;

public class DefaultMenuController extends MenuController {
    private MenuChangedListener mMenuChangedListener;
    private boolean mDefaultShow;
    /**
     * Switching is allowed by default. With the one-argument constructor, mDefaultShow is false
     * and mMenu is null.
     */
    private boolean mSwitchEnable = true;
    private MenuLayout.Menu mMenu;
    private Callback mCallback;

    public DefaultMenuController(Context context) {
        super(context);
    }

    public DefaultMenuController(Context context, boolean defaultShow, boolean switchEnable, MenuLayout.Menu menu) {
        super(context);
        mDefaultShow = defaultShow;
        mSwitchEnable = switchEnable;
        mMenu = menu;
    }

    @Override
    protected void setMenuChangedListener(MenuChangedListener listener) {
        this.mMenuChangedListener = listener;
    }

    public DefaultMenuController setCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    public void changeMenu(boolean defaultShow, boolean switchEnable, MenuLayout.Menu menu) {
        mDefaultShow = defaultShow;
        mSwitchEnable = switchEnable;
        mMenu = menu;

        // Before the panel registers a listener, changes are only stored and nobody is notified.
        if (mMenuChangedListener != null) {
            mMenuChangedListener.onMenuChanged(this);
        }
    }

    public void changeMenu(MenuLayout.Menu menu) {
        // Keeps the current flags and swaps only the menu.
        changeMenu(mDefaultShow, mSwitchEnable, menu);
    }

    @Override
    public boolean defaultShow() {
        return mDefaultShow;
    }

    @Override
    public boolean switchEnable() {
        return mSwitchEnable;
    }

    @Override
    public MenuLayout.Menu getMenu() {
        return mMenu;
    }

    @Override
    public void onMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem item) {
        if (mCallback != null) {
            mCallback.onMenuItemClicked(this, item);
        }
    }

    @Override
    public boolean onSubMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem parentItem,
            MenuLayout.Menu.MenuItem subMenuItem) {
        // Without a callback, sub-menu clicks return false.
        return mCallback != null ? mCallback.onSubMenuItemClicked(this, parentItem, subMenuItem) : false;
    }

    public interface Callback {
        void onMenuItemClicked(DefaultMenuController sender, MenuLayout.Menu.MenuItem item);

        boolean onSubMenuItemClicked(DefaultMenuController sender, MenuLayout.Menu.MenuItem parentItem,
                MenuLayout.Menu.MenuItem subMenuItem);
    }
}
