package com.meituan.doraemon.sdk.process.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.meituan.android.aurora.AppStart;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.MCProcessPool;
import com.meituan.doraemon.sdk.process.MCTransferUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IPC between the main process and the mini-app pool processes: a pool process binds the main
 * process's IPC service and asks it, over the binder, which pool page a mini-app it opens goes to.
 * The JVM runs one process: the test plays the pool process by its cached process answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniAppIpcTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Object savedMain;
    private Object savedMini;
    private Object savedName;
    private Object savedConnection;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        savedMain = ((AtomicInteger) field(MCProcessManager.class, "isMainProcess").get(null)).get();
        savedMini = ((AtomicInteger) field(MCProcessManager.class, "isMiniProcess").get(null)).get();
        savedName = ((AtomicReference<?>) field(MCProcessManager.class, "mProcessName").get(null)).get();
        savedConnection = field(MCProcessManager.class, "mMiniProcessConnection").get(MCProcessManager.getInstance());
        field(MCProcessManager.class, "mMiniProcessConnection").set(MCProcessManager.getInstance(), null);
        // the debug panel's process switch (MCDebugModule.setProcessMode), read at the next start
        MCEnviroment.forceProcessMode(2);
        field(MCProcessHorn.class, "instance").set(null, null);
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        ((AtomicInteger) field(MCProcessManager.class, "isMainProcess").get(null)).set((Integer) savedMain);
        ((AtomicInteger) field(MCProcessManager.class, "isMiniProcess").get(null)).set((Integer) savedMini);
        ((AtomicReference<Object>) field(MCProcessManager.class, "mProcessName").get(null)).set(savedName);
        field(MCProcessManager.class, "mMiniProcessConnection").set(MCProcessManager.getInstance(), savedConnection);
        MCEnviroment.forceProcessMode(-1);
        field(MCProcessHorn.class, "instance").set(null, null);
    }

    @Test
    public void poolProcessAsksTheMainProcessWhichPageAMiniAppGoesTo() throws Exception {
        // the main process's IPC service, made there, as the pool processes bind it
        Intent bind = new Intent(app, MCIPCBaseService.MCIPCService.class);
        IBinder binder = Robolectric.buildService(MCIPCBaseService.MCIPCService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        String mainAnswer = MCProcessManager.getInstance().obtainTargetPageForMiniProcess("shopcard");

        // now in a pool process: its connection to the main process is made as it starts
        ((AtomicInteger) field(MCProcessManager.class, "isMainProcess").get(null)).set(1);
        ((AtomicInteger) field(MCProcessManager.class, "isMiniProcess").get(null)).set(0);
        MCProcessManager.getInstance().getMainProcessConnetion();
        shadowOf(Looper.getMainLooper()).idle();

        Activity screen = Robolectric.buildActivity(MCTransferUI.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=shopcard"))).setup().get();
        Intent forwarded = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the pool process got no page from the main process", forwarded);
        assertEquals(MCProcessPool.getInstance().findUIByProcessName(mainAnswer).getName(),
                forwarded.getComponent().getClassName());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
