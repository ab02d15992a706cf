/*
 * Contract for the debug-panel implementation that MCDebug creates by reflection and forwards each
 * of its calls to, only while the app is in debug state. It covers opening and closing the panel
 * on an MRN scene, host switching, swimlane and mock settings, the adapter holding host hooks, and
 * per-mini-app network cache and bundle records kept for inspection.
 */
package com.meituan.doraemon.sdk.debug;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.doraemon.sdk.launcher.MCBundle;

import java.util.List;
import java.util.Map;

public interface IMCDebugProxy {

    void addNetCacheInfo(String miniAppId, long appversion, Map cacheDownload, Map cacheExpired);

    void init();

    String getAppSwimlane();

    Class<? extends Activity> getDebugUIClass(Class<? extends Activity> defaultUIClass);

    List<ReactPackage> getDebugReactPackage();

    void openPanel(MRNSceneCompatDelegate mrnSceneCompatDelegate, String biz, boolean needCommonWeexUI);

    void closePanel(MRNSceneCompatDelegate mrnSceneCompatDelegate);

    void swithHost(boolean swithHost);

    void setAppSwimlane(String s);

    void enableMock(String mockHost);

    IMCDebugAdapter getDebugAdapter();

    void setDebugAdapter(IMCDebugAdapter adapter);

    List getNetCacheInfo(String miniAppId);

    void addBundleInfo(MCBundle bundle);

    MCBundle getBundleInfo(String bundleName);

    boolean getSwithHostValue();

    void disableRealMetric(String bundleName);

    /**
     * Maps a host for a transfer type; MCDebug defines 0 as upload and 1 as router.
     */
    String trasferHost(int transferType, String host);

}
