package com.dianping.picassocontroller.vc;

import android.content.Context;

import org.json.JSONObject;

/**
 * 在整个Picasso处理环节中，都将宿主抽象为PCSHost;
 */

public interface PCSHost {
    /**
     * @return PicassoVC的context
     */
    public Context getContext();

    /**
     * PicassoVC需要调用宿主预加载
     *
     * @param uri
     */
    public void onPreLoad(JSONObject uri);

    /**
     * PicassoVC需要触发宿主做onLoad流程
     */
    public void onLoad();

    /**
     * host的ID唯一
     */
    public String getHostId();

    /**
     * 调用Host的Controller的对外方法
     *
     * @param methodName
     * @param args
     */
    public void callControllerMethod(String methodName, Object... args);

    /**
     * Api调用
     *
     * @param moduleClass
     */
    public Object moduleInstanceForClass(Class moduleClass);
}
