/*
 * Singleton that answers the host-environment questions asked through Environment2, such as device
 * details, app identity, thread creation, storage location and Base64 coding, by delegating to
 * PhoneHelper, NetUtil, ThreadPoolFactory and Android APIs. Its context and app id are set once
 * through init, and every method that reads appContext depends on that call having happened first.
 * getStorageDir reads the Application from LifecycleService instead, so it depends on
 * LifecycleService.register having run. The version methods return fixed values and need no setup.
 */
package com.sankuai.xm.base.extendimpl;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.IntConstants;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.net.NetUtil;
import com.sankuai.xm.extend.Environment2;
import com.sankuai.xm.threadpool.ThreadPoolFactory;

import java.io.File;

public class ExtendImpl implements Environment2 {
    private volatile boolean initialized = false;  // 防止重复初始化

    private Context appContext;
    private short appId;

    static {
        b.a("c1a4567fc9059f5df1ef415b0f101ef0");
    }

    private ExtendImpl() {
    }

    /**
     * The holder class is loaded only when getInstance first touches it, and JVM class
     * initialization guarantees that one instance is created even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static ExtendImpl INSTANCE = new ExtendImpl();
    }

    public static ExtendImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The first call wins: later calls return at once and never replace the context or appId.
     * Calling a context-based method such as getAppKey before init dereferences a null appContext
     * and throws NullPointerException.
     */
    public void init(Context context, short appId) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.appContext = context;
        this.appId = appId;
    }

    @Override
    public String getDeviceInfo(boolean needMap) {
        return PhoneHelper.buildDeviceKey(appContext, appId, needMap);
    }

    @Override
    public String getDeviceId(){
        return PhoneHelper.getDeviceModel();
    }

    @Override
    public String getAppKey() {
        return appContext.getPackageName();
    }

    @Override
    public Thread newThread(String name, Runnable runnable) {
        return ThreadPoolFactory.newNamedThread(name, runnable);
    }

    @Override
    public void setThreadPriority(Thread thread, int priority) {
        // -19 即 android.os.Process.THREAD_PRIORITY_URGENT_AUDIO，作用于当前线程
        android.os.Process.setThreadPriority(-19);
    }

    @Override
    public int getAppVersionCode() {
        return IntConstants.code;
    }

    @Override
    public String getAppVersionName() {
        return PhoneHelper.getAppVersionName(appContext);
    }

    @Override
    public String getChannel() {
        return PhoneHelper.getOsVersion();
    }

    @Override
    public int getNetworkType() {
        return PhoneHelper.getIspType(appContext);
    }

    @Override
    public int getScreenDensity() {
        return NetUtil.getScreenDensity();
    }

    @Override
    public boolean isDebug() {
        return NetUtil.isDebug(appContext);
    }

    @Override
    public int getProcessId() {
        return NetUtil.getProcessId(appContext);
    }

    @Override
    public boolean isMainProcess() {
        return NetUtil.isMainProcess();
    }

    @Override
    public boolean isForeground() {
        return NetUtil.isForeground();
    }

    @Override
    public String getDeviceIdWith(boolean disableGzip) {
        return NetUtil.getDeviceIdWith(appContext, disableGzip);
    }

    @Override
    public String getUserAgent() {
        return NetUtil.getUserAgent();
    }

    @Override
    public void setCallback(Callback2 callback) {
        NetUtil.setCallback(callback);
    }

    @Override
    public String getStorageDir() {
        // Asks m.a for the location named "xm" for the Application held by LifecycleService. If
        // register never stored an Application, that argument is null.
        File dir = m.a(LifecycleService.getInstance().getApplication(), "xm", null);
        // This creates any missing directories. Its boolean result is ignored, so the path is
        // returned even when creation fails.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public String encodeBytes(byte[] val) {
        // Flag 0 is Base64.DEFAULT, which pads the output and inserts line breaks into long
        // output. For example, the three bytes {1,2,3} encode to "AQID" plus a trailing newline.
        return Base64.encodeToString(val, 0);
    }

    @Override
    public byte[] loadBytes(String val) {
        // DEFAULT decoding accepts the padded, line-wrapped form made by encodeBytes. It throws
        // IllegalArgumentException on malformed input.
        return Base64.decode(val, 0);
    }

    @Override
    public String getPackageName() {
        return "4.11.213";
    }

    @Override
    public short getMajorVersion() {
        return 1;
    }

    @Override
    public short getMinorVersion() {
        return 1;
    }
}
