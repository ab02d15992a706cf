/*
 * Builds the skeleton placeholder view for a container from its parameters. It falls back to the
 * container's own custom view when there are no parameters, no usable skeleton source, or any
 * error while reading them.
 */
package com.meituan.doraemonplugin.plugins.skeleton;

import android.text.TextUtils;
import android.view.View;

import com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerViewPlugins;

import org.json.JSONObject;

/**
 * 骨架屏插件
 */
public class MCSkeletonPlugin implements ContainerViewPlugins.ContainerViewProvider {

    static {
        PaladinResources.register("");
    }

    @Override
    public View createView(ContainerViewPlugins.ContainerViewParams params) {
        try {
            JSONObject jsonObject = params.getParameters();

            if (jsonObject == null) {
                return params.getCustomView();
            } else {

                // An inline non-empty "data" value takes precedence over "file". Loading defaults
                // to asynchronous when loadAsynchronous is absent.
                MrnSkeletonDrawerView view = new MrnSkeletonDrawerView(params.getContext());
                String fileName = "";
                if (jsonObject.has("data")) {
                    fileName = jsonObject.getString("data");
                }
                if (!TextUtils.isEmpty(fileName)) {
                    if (jsonObject.has("loadAsynchronous")) {
                        view.setData(fileName, jsonObject.getBoolean("loadAsynchronous"));
                    } else {
                        view.setData(fileName, true);
                    }
                } else {
                    // With no non-empty data and no "file" key, the new skeleton view is discarded
                    // and the custom view is returned instead.
                    if (!jsonObject.has("file")) {
                        return params.getCustomView();
                    }
                    if (jsonObject.has("loadAsynchronous")) {
                        view.setFileName(jsonObject.getString("file"), jsonObject.getBoolean("loadAsynchronous"));
                    } else {
                        view.setFileName(jsonObject.getString("file"), true);
                    }
                }
                // needAnim is applied only when present; otherwise the view keeps its own default.
                if (jsonObject.has("needAnim")) {
                    view.setOpenAnim(jsonObject.getBoolean("needAnim"));
                }
                return view;

            }
        } catch (Exception e) {
            // Any value getBoolean or getString cannot read ends up here, and the method then
            // returns the custom view like the other fallbacks.
            e.printStackTrace();
        }
        return params.getCustomView();
    }


}
