/*
 * Tracks bridge API calls that have started but not yet ended, in one list for JS-side calls and
 * one for native calls, and turns each finished call into one metric record. A start call records
 * the method name. The matching end call sends a record with the app key, app version, method
 * name, SDK version and message tags, plus a value of 1 for success or 0 for failure, and then
 * drops the name. report() sends a failure record with the noCall message for each name still
 * pending. Each record reads the app id and version when it is sent, so records sent before
 * setMiniAppInfo carry null for both.
 */
package com.meituan.doraemon.api.monitor;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

import java.util.ArrayList;
import java.util.List;

public class MCAPICallMetricMonitor {

    /**
     * Message tag value for a native call whose callback reported success; MCCommonModule's result
     * callback reads it too.
     */
    public static final String MC_API_CALL_MSG_SUCCESS = "success";
    /**
     * Message tag for calls that started but never ended before report() ran.
     */
    private static final String MC_API_CALL_MSG_NO_CALL = "noCall";

    /**
     * Metric names whose single value is 1 for success and 0 for failure, one name per call side.
     */
    private static final String MC_JS_API_CALL_SUCCESS = "MCJSAPICallSuccess";
    private static final String MC_NATIVE_API_CALL_SUCCESS = "MCNativeAPICallSuccess";

    /**
     * Tag keys added to every call record in addition to the bundle name and version tags.
     */
    private static final String MC_API_CALL_METHOD_NAME_TAG = "MCAPICallMethodName";
    private static final String MC_API_CALL_Msg_TAG = "MCAPICallMsg";
    private static final String MC_SDK_VERSION_TAG = "MCSDKVersion";

    private String miniAppId;
    private String miniAppVersion;

    /**
     * Duplicates are allowed, so two overlapping calls to the same method hold two entries, and
     * each end removes one of them.
     */
    private List<String> jsAPICallMethodNameList = new ArrayList<>();
    private List<String> nativeAPICallMethodNameList = new ArrayList<>();

    static {
        b.a("3892fcb2cb98c2343354f76ea9b434a7");
    }

    public MCAPICallMetricMonitor() {

    }

    /**
     * Later calls overwrite these values, and every record sent afterwards reads them at send
     * time.
     */
    public void setMiniAppInfo(String miniAppId, String miniAppVersion) {
        this.miniAppId = miniAppId;
        this.miniAppVersion = miniAppVersion;
    }

    //JS API调用，JS通知原生开始处理
    public synchronized void jsAPICallInvokeStart(String methodName) {
        // Null or empty names are never stored, so the matching end finds nothing and sends no
        // record.
        if (!TextUtils.isEmpty(methodName)) {
            jsAPICallMethodNameList.add(methodName);
        }
    }

    //JS API调用，JS通知原生处理结束
    public synchronized void jsAPICallInvokeEnd(String methodName, boolean success, String msg) {
        // An end with no matching start sends nothing, which covers both stray ends and names
        // rejected at start.
        if (jsAPICallMethodNameList.contains(methodName)) {
            MCMetricsData.obtain()
                    .setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                    .addTag(MC_API_CALL_METHOD_NAME_TAG, methodName)
                    .addTag(MC_SDK_VERSION_TAG, APIEnviroment.getInstance().getDoraemonVersion())
                    .addTag(MC_API_CALL_Msg_TAG, msg)
                    .addValue(MC_JS_API_CALL_SUCCESS, success ? 1 : 0)
                    .send();

            // remove(Object) drops only the first equal entry, which keeps one entry per
            // outstanding start.
            jsAPICallMethodNameList.remove(methodName);
        }
    }

    //原生API调用，原生开始处理
    public synchronized void nativeAPICallInvokeStart(String methodName) {
        // Same rule as the JS side: null or empty names are not tracked.
        if (!TextUtils.isEmpty(methodName)) {
            nativeAPICallMethodNameList.add(methodName);
        }
    }

    //原生API调用，原生处理结束
    public synchronized void nativeAPICallInvokeEnd(String methodName, boolean success, String msg) {
        // Reached from invoke's error path and from the result callback, and only the first end
        // per start finds an entry.
        if (nativeAPICallMethodNameList.contains(methodName)) {
            MCMetricsData.obtain()
                    .setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                    .addTag(MC_API_CALL_METHOD_NAME_TAG, methodName)
                    .addTag(MC_SDK_VERSION_TAG, APIEnviroment.getInstance().getDoraemonVersion())
                    .addTag(MC_API_CALL_Msg_TAG, msg)
                    .addValue(MC_NATIVE_API_CALL_SUCCESS, success ? 1 : 0)
                    .send();

            // Removing only one entry keeps the other overlapping calls to this method pending.
            nativeAPICallMethodNameList.remove(methodName);
        }
    }

    /**
     * Runs on app exit from onHostDestroy and goes through the synchronized helper, so it cannot
     * interleave with starts and ends.
     */
    public void report() {
        //小程序退出
        handleLastAPICall();
    }

   /**
    * Sends one noCall failure record per remaining entry, so a method started twice and never
    * ended yields two records.
    */
   private synchronized void handleLastAPICall() {
       //JS上报剩下的
       if (!jsAPICallMethodNameList.isEmpty()) {
           for (String methodName : jsAPICallMethodNameList) {
               MCMetricsData.obtain()
                       .setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                       .addTag(MC_API_CALL_METHOD_NAME_TAG, methodName)
                       .addTag(MC_SDK_VERSION_TAG, APIEnviroment.getInstance().getDoraemonVersion())
                       .addTag(MC_API_CALL_Msg_TAG, MC_API_CALL_MSG_NO_CALL)
                       .addValue(MC_JS_API_CALL_SUCCESS, 0)
                       .send();
           }
       }
       //原生上报剩下的
       if (!nativeAPICallMethodNameList.isEmpty()) {
           for (String methodName : nativeAPICallMethodNameList) {
               MCMetricsData.obtain()
                       .setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                       .addTag(MC_API_CALL_METHOD_NAME_TAG, methodName)
                       .addTag(MC_SDK_VERSION_TAG, APIEnviroment.getInstance().getDoraemonVersion())
                       .addTag(MC_API_CALL_Msg_TAG, MC_API_CALL_MSG_NO_CALL)
                       .addValue(MC_NATIVE_API_CALL_SUCCESS, 0)
                       .send();
           }
       }
   }


}
