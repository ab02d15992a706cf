/*
 * Each test sends the vendor's broadcast with app.sendBroadcast and idles the main looper so the
 * manifest's receivers run. It then reads what they posted from the NotificationManager shadow, or
 * from the activity they started. A notification is looked up by the hashCode of its message's
 * pushmsgid.
 */
package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the vendor push services hand the app: a Meizu push message (broadcast to the manifest's
 * receiver) shows its notification once; Huawei's token is kept for its channel and its message
 * shown; an OPPO notification click opens the message's page.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
    }

    @Test
    public void aMeizuMessageShowsItsNotificationOnce() throws Exception {
        // A nanoTime suffix makes the message id new, so no id from another test counts as a
        // repeat.
        String id = "mz-" + System.nanoTime();
        Intent push = new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", new JSONObject()
                .put("pushmsgid", id).put("title", "新订单").put("content", "您有一笔新订单")
                .put("url", "dpmer://home").toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so nothing is posted until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the pushmsgid's hashCode.
        Notification shown = shadowOf(manager).getNotification(id.hashCode());
        assertEquals("新订单", shadowOf(shown).getContentTitle().toString());

        // the user dismisses it; the same message delivered again is not shown again
        manager.cancel(id.hashCode());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // A null here shows that a repeated pushmsgid is not posted again, even though the earlier
        // notification is gone.
        assertNull(shadowOf(manager).getNotification(id.hashCode()));
    }

    @Test
    public void huaweiKeepsTheDevicesTokenAndShowsAMessage() throws Exception {
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The token is read back under channel number 4, the number this receiver stores it under.
        assertEquals("hw-token-1", ThirdPartyTokenManager.getThirdToken(app, 4));

        String id = "hw-" + System.nanoTime();
        // Huawei's payload arrives as UTF-8 bytes of the JSON, not as a string extra.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", new JSONObject()
                .put("pushmsgid", id).put("title", "退款申请").put("content", "顾客申请退款").toString().getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("退款申请", shadowOf(shadowOf(manager).getNotification(id.hashCode())).getContentTitle().toString());
    }

    @Test
    public void anOppoNotificationClickOpensTheMessagesPage() throws Exception {
        Intent click = new Intent("dpmtpush.action.oppopush").putExtra("detail", new JSONObject()
                .put("url", "dpmer://keepalive").put("pushmsgid", "op-1").put("pushchannel", 8).toString());
        // Resolving the action through the package manager checks that the manifest routes OPPO
        // clicks to HWPushDetailActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(click, 0);
        assertEquals(HWPushDetailActivity.class.getName(), target.activityInfo.name);

        Activity detail = Robolectric.buildActivity(HWPushDetailActivity.class, click).setup().get();

        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://keepalive"), opened.getData());
        // The forwarded intent is limited to the app's own package, so only this app resolves it.
        assertEquals(app.getPackageName(), opened.getPackage());
        // The detail screen only forwards the click and then finishes.
        assertTrue(detail.isFinishing());
    }
}
