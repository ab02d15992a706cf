/*
 * Forwards popup dismissal to PopupListWindow.onDismiss, keeping that package-private callback off
 * the window's public API.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.widget.PopupWindow;

/*default*/ final class DismissListener implements PopupWindow.OnDismissListener {

    private final PopupListWindow owner;

    private DismissListener(PopupListWindow owner) {
        this.owner = owner;
    }

    public static PopupWindow.OnDismissListener create(PopupListWindow owner) {
        return new DismissListener(owner);
    }

    @Override
    public void onDismiss() {
        owner.onDismiss();
    }
}
