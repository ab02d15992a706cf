package com.dianping.push.hui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.push.PushSender;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.utils.RedDotManager;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A quick-pay push (module 11 of a type-1 link) reaches the merchant through the push service's
 * pass-through broadcast while the app is in the background: the "闪惠收银" entry of "团购/闪惠" gets its red dot and the payment sound plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ShangPushMessageReceiverTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the push sender keeps the context it was first made with
        ReflectionHelpers.setStaticField(PushSender.class, "instance", null);
        server = new MerchantApiServer().start().useAsAppMockServer();
        // the red dots' first fetch would replace every dot when answered: dropped, its answer is ignored
        ReflectionHelpers.setField(RedDotManager.getInstance(), "request", null);
    }

    @After
    public void tearDown() {
        RedDotManager.getInstance().removeDependency("团购/闪惠", "闪惠收银");
        ReflectionHelpers.setStaticField(PushSender.class, "instance", null);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aQuickPayPushMarksTheCashierAndPlaysThePaymentSound() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Application app = RuntimeEnvironment.getApplication();
        // in the background the push goes to the push handler (in front, to the screen's banner)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", new JSONObject().put("title", "闪惠收银").put("content", "收到一笔闪惠付款 68.00元")
                .put("url", "dpmer://shanhui?t=1&m=11").toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        DPObject dot = RedDotManager.getInstance().getUnreadModule("闪惠收银");
        assertNotNull(dot);
        assertEquals(3, dot.getInt("Type"));
        assertNotNull(RedDotManager.getInstance().getUnreadModule("团购/闪惠"));
        assertEquals(1, players.size());
        assertEquals(R.raw.pay, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
