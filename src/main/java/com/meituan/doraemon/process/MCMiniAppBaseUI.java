/*
 * Base activity for mini-app pages. It hands each activity callback to a container delegate and,
 * inside a mini-app process, ties the page to a companion foreground service and reports when the
 * page becomes visible or hidden over the process connection. onCreate reads the miniappid query
 * parameter, records a page start time keyed by this activity's toString, starts the service named
 * by getMiniService, and in debug mode applies network and statistics mock settings read from the
 * default cache. onResume and onPause send show and hide messages carrying miniAppId, and
 * onDestroy drops the start-time entry. The six final nested variants differ only in their service
 * class and debug activity.
 */
package com.meituan.doraemon.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.container.IDefaultBackHandler;
import com.meituan.doraemon.container.IMimiAppPage;
import com.meituan.doraemon.container.MCContainerDelegate;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.debug.MCDebugActivity;
import com.meituan.doraemon.debug.MCDebugActivity1;
import com.meituan.doraemon.debug.MCDebugActivity2;
import com.meituan.doraemon.debug.MCDebugActivity3;
import com.meituan.doraemon.debug.MCDebugActivity4;
import com.meituan.doraemon.debug.MCDebugActivity5;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.storage.cache.MCCacheManager;

public abstract class MCMiniAppBaseUI extends AppCompatActivity implements IDefaultBackHandler {

    /**
     * Built at field initialization around this activity; lifecycle, result, key, back, permission
     * and launch handling below all go through it, and where it returns true the event counts as
     * consumed.
     */
    private IMimiAppPage pageDelegate = new MCContainerDelegate(this);

    /**
     * Names the service that onCreate starts in the foreground when the page runs in a mini-app
     * process; returning null means no service is started.
     */
    protected abstract Class getMiniService();

    /**
     * Taken from the miniappid query parameter of the launching intent's data URI; it stays null
     * when the intent has no data and is then passed along as null.
     */
    protected String miniAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCLog.i("MCMiniAppBaseUI","activity onCreate");
        pageDelegate.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            miniAppId = getIntent().getData().getQueryParameter("miniappid");
            MCLog.logan("MCMiniAppBaseUI","uri: " + getIntent().getData().toString());
        }
        // A missing extra gives 0, so the check below keeps it only if the device has been up for
        // at most 5 seconds.
        long processStartTime = getIntent().getLongExtra("processStartTime", 0L);
        // The launcher's start time is kept only on a fresh creation within 5000 ms of it: start
        // 100000 and now 103000 gives 3000, so 100000 is stored, while now 106000, or any restore
        // from saved state, stores the current time instead.
        if (savedInstanceState == null && SystemClock.elapsedRealtime() - processStartTime <= 5000L) {
            MCEnviroment.putStartPageTime(this.toString(), processStartTime);
        } else {
            MCEnviroment.putStartPageTime(this.toString(), SystemClock.elapsedRealtime());
        }
        // The service start and mock setup run only in a mini-app process; the service receives
        // miniAppId as its miniappid extra.
        if (MCProcessManager.isMiniAppProcess(this)) {
            if(getMiniService() != null) {
                Intent intent = new Intent(this, getMiniService());
                intent.putExtra("miniappid", miniAppId);
                // ContextCompat calls startForegroundService or plain startService depending on
                // the platform version.
                ContextCompat.startForegroundService(this, intent);
            }
            if (MCDebug.isDebug()) {
                // Both mock settings are re-read from the default cache storage each time a page
                // is created in debug mode.
                setMock();
                setStatisticsMock();
            }
        }
    }

    /**
     * An empty or missing statisticsMockUrl turns statistics mocking off; otherwise mocking is
     * enabled and pointed at the parsed URI.
     */
    private void setStatisticsMock() {
        String mockUrl = MCCacheManager.getDefaultInstance().getStorage("statisticsMockUrl", "");
        if(TextUtils.isEmpty(mockUrl)){
            Statistics.disableMock();
        }else{
            Statistics.enableMock();
            Statistics.setMockUri(Uri.parse(mockUrl));
        }
    }

    /**
     * With no mockUrl, network debug and mocking are switched off at once; otherwise they are
     * switched on only when registration reports success, and a failure turns mocking off but
     * leaves the debug flag unchanged.
     */
    private void setMock() {
        String mockUrl = MCCacheManager.getDefaultInstance().getStorage("mockUrl", "");
        if (TextUtils.isEmpty(mockUrl)) {
            NVGlobal.setDebug(false);
            NVAppMockManager.instance().mock(false);
        } else {
            NVAppMockManager.instance().registerMock(mockUrl, new NVAppMockManager.RegisterCallback() {
                @Override
                public void success() {
                    NVGlobal.setDebug(true);
                    NVAppMockManager.instance().mock(true);
                }

                @Override
                public void failed(String message) {
                    NVAppMockManager.instance().mock(false);
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        pageDelegate.onResume();
        if (MCProcessManager.isMiniAppProcess(this)) {
            // Each resume sends a process-show message with miniAppId and no payload; onPause
            // sends the matching hide message.
            MCProcessManager.getInstance().getMiniProcessConnetion().send("app:process_show", miniAppId, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageDelegate.onPause();
        if (MCProcessManager.isMiniAppProcess(this)) {
            MCProcessManager.getInstance().getMiniProcessConnetion().send("app:process_hide", miniAppId, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageDelegate.onDestroy();
        // Removes the entry added in onCreate under the same toString key, so the start-time map
        // does not keep destroyed pages.
        MCEnviroment.removeStartPageTime(this.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The default handling runs only when the delegate did not consume the new intent.
        if (!pageDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key goes to the delegate first; the superclass sees it only if the delegate returns
        // false.
        return pageDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The stock back behaviour runs only when the delegate returns false.
        if (!pageDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Lets the delegate trigger the stock back behaviour directly; calling onBackPressed
        // instead would route back into the delegate.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        pageDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        // Outgoing intents are rewritten by the delegate before the launch reaches the superclass.
        super.startActivityForResult(pageDelegate.preHandleStartActivityIntent(intent), requestCode, options);
    }

    /**
     * Maps each of the six page variants to its paired debug activity by exact class identity; any
     * other class, or null, yields null.
     */
    public static Class<? extends Activity> getDebugActivityClass(Class<? extends Activity> activityClass) {
        if (activityClass == MCMiniAppUI.class)
            return MCDebugActivity.class;
        else if (activityClass == MCMiniAppUI1.class)
            return MCDebugActivity1.class;
        else if (activityClass == MCMiniAppUI2.class)
            return MCDebugActivity2.class;
        else if (activityClass == MCMiniAppUI3.class)
            return MCDebugActivity3.class;
        else if (activityClass == MCMiniAppUI4.class)
            return MCDebugActivity4.class;
        else if (activityClass == MCMiniAppUI5.class)
            return MCDebugActivity5.class;
        return null;
    }

    /**
     * Each variant opens its own debug activity; a non-null debug value becomes the host rn_mc_
     * plus that value, so "8081" gives rn_mc_8081, while null passes null.
     */
    public abstract void startDebugActivity(String debug);

    /**
     * Variant with no companion service, so onCreate starts none even in a mini-app process.
     */
    public final static class MCMiniAppUI extends MCMiniAppBaseUI {
        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity.class, mrnServerHost);
        }
		
		@Override
        protected Class getMiniService() {
            return null;
        }
    }

    /**
     * Variants 1 to 5 each start the IPC service and open the debug activity with the same number.
     */
    public final static class MCMiniAppUI1 extends MCMiniAppBaseUI {
		
        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity1.class, mrnServerHost);
        }

        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService1.class;
        }
    }

    public final static class MCMiniAppUI2 extends MCMiniAppBaseUI {
		
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService2.class;
        }

        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity2.class, mrnServerHost);
        }
    }

    public final static class MCMiniAppUI3 extends MCMiniAppBaseUI {
		
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService3.class;
        }

        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity3.class, mrnServerHost);
        }
    }

    public final static class MCMiniAppUI4 extends MCMiniAppBaseUI {
		
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService4.class;
        }

        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity4.class, mrnServerHost);
        }
    }

    public final static class MCMiniAppUI5 extends MCMiniAppBaseUI {
		
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService5.class;
        }

        @Override
        public void startDebugActivity(String debug) {
            String mrnServerHost = null;
            if (debug != null) {
                mrnServerHost = "rn_mc_" + debug;
            }
            MRNDebugUtils.startDebugPageWithGivenContainer(this, MCDebugActivity5.class, mrnServerHost);
        }
    }
}
