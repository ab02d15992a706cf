package com.dianping.quakerbird.controller.task;

import android.content.Context;

import com.dianping.jscore.Value;

import org.json.JSONObject;

/**
 * 可以加载和运行quakerbird的容器
 * <p>
 */
public interface QBHost {
    /**
     * 当需要host进行onLoad的时候，调用此方法
     */
    void onLoad();

    /**
     * set the id of this QBTaskHost
     */
    void setHostId(String id);

    /**
     * return the id of this QBTaskHost
     */
    String getHostId();

    /**
     * return the context hold by this QBTaskHost
     */
    Context getContext();

    /**
     * invoke a method defined in the picassoController
     */
    void callControllerMethod(String methodName, Object... args);

    /**
     * callback to js
     */
    Value callback(String methodName, JSONObject params, JSONObject options);


    int[] getLogType();

    /**
     * QBHostWrapper forwards only module and logLevel from these arguments, to the controller's
     * onLoganLog.
     */
    void writeLog(String module, boolean isWriteLog, long currentTime, String file, long localSize, long wifiSize,
                  int logLevel, String[] uploadTypes);


}
