package com.meituan.android.paybase.widgets.neterrorview;

import android.text.TextUtils;
import android.view.ViewGroup;

/** Lays a NetErrorView over a page's view (once) and takes it away again. */
public final class NetErrorViewUtils {

    private NetErrorViewUtils() {
    }

    /** The error text is the title (or, if it is empty, the message); the icon is left as it is for 0. */
    public static void show(ViewGroup parent, NetErrorView.RefreshListener refreshListener, String title, String message, int imageId) {
        if (parent == null) {
            return;
        }
        NetErrorView view = find(parent);
        if (view == null) {
            view = new NetErrorView(parent.getContext());
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setHintText(TextUtils.isEmpty(title) ? message : title);
        view.setIcon(imageId);
        view.setNetworkErrorRefresh(refreshListener);
        view.bringToFront();
    }

    public static void hide(ViewGroup parent) {
        NetErrorView view = parent == null ? null : find(parent);
        if (view != null) {
            parent.removeView(view);
        }
    }

    private static NetErrorView find(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof NetErrorView) {
                return (NetErrorView) parent.getChildAt(i);
            }
        }
        return null;
    }
}
