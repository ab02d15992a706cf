/*
 * A PicassoVCHost that also keeps a CNBJsHost passed in at construction and builds its view from a
 * layout that holds the PicassoView.
 */
package com.dianping.base;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.bridge.jshost.CNBJsHost;
import com.dianping.dppos.R;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class PicassoCNBVCHost extends PicassoVCHost{
    CNBJsHost cnbJsHost;

    public CNBJsHost getCnbJsHost() {
        return cnbJsHost;
    }

    PicassoCNBVCHost(Context context, String identifier, Point panelSize, JSONObject vcParams, CNBJsHost cnbJsHost) {
        super(context, identifier, panelSize, vcParams);
        this.cnbJsHost = cnbJsHost;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // Inflating with a non-null parent attaches the layout to it and returns the parent
        // itself, so in that case the returned view is the parent.
        View view = LayoutInflater.from(getContext()).inflate(b.a(R.layout.layout_picasso_cnb), parent);
        PicassoView picassoView = view.findViewById(R.id.picasso_view);
        // Resizing is turned off, and the view is registered with the host before returning, so
        // later getPicassoView calls find it.
        picassoView.setAllowResize(false);
        setPicassoView(picassoView);
        return view;
    }

    static {
        b.a("dc287785441dcc5c29be165e82aea130");
    }
}
