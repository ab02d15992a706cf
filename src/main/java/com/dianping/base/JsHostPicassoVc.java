/*
 * A Picasso view controller that keeps the BaseJsHost passed at construction and hands it out
 * through getJsHost. Its onCreateView inflates a fixed layout into the container, finds the
 * PicassoView inside it, turns off resizing, and registers that view with the controller through
 * setPicassoView.
 */
package com.dianping.base;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoViewController;

import org.json.JSONObject;

public class JsHostPicassoVc extends PicassoViewController {
    static {
        com.meituan.android.paladin.b.a("dc287785441dcc5c29be165e82aea130");
    }

    public com.dianping.bridge.jshost.BaseJsHost getJsHost() {
        return jsHost;
    }

    com.dianping.bridge.jshost.BaseJsHost jsHost;

    /**
     * Package-private, so only code in this package can create it; the other arguments go to the
     * superclass unchanged, and the host is stored as given with no check.
     */
    JsHostPicassoVc(Context context, String name, Point size, JSONObject jsonObject, com.dianping.bridge.jshost.BaseJsHost jsHost) {
        super(context, name, size, jsonObject);
        this.jsHost = jsHost;
    }
    @Override
    public View onCreateView(ViewGroup container) {
        View view = LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.layout_picasso_cnb), container);
        PicassoView picassoView = (PicassoView) view.findViewById(R.id.picasso_view);
        picassoView.setAllowResize(false);
        setPicassoView(picassoView);
        return view;
    }
}
