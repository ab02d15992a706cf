/*
 * Drives MRNPageRouter directly on a ReactApplicationContext whose current activity is a plain
 * Activity, with no React host. One test checks that openUrl starts the address from that activity
 * with the params map added to its query. The other checks that openUrlWithResult with an empty
 * address answers with the code EMPTY_URL.
 */
package com.meituan.android.mrn.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AppStart;
import com.meituan.doraemon.sdk.process.MiniAppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's JS opens another page by its address through the page router module. */
@RunWith(RobolectricTestRunner.class)
public class MRNPageRouterTest {

    @Test
    public void openUrlStartsThePageOfTheAddressWithItsParams() throws Exception {
        AppStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        // the page whose JS calls the router is the context's current activity
        Activity page = Robolectric.setupActivity(Activity.class);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // onHostResume makes page the context's current activity, and the started intent is read
        // from that activity's shadow below.
        context.onHostResume(page);
        MRNPageRouter router = new MRNPageRouter(context);

        router.openUrl("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage", JavaOnlyMap.of("shopId", "1001"));

        // The start may be posted to the main looper, so the looper is run before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("ShopPage", started.getData().getQueryParameter("mrn_component"));
        assertEquals("1001", started.getData().getQueryParameter("shopId"));
    }

    @Test
    public void openUrlWithResultOfAnEmptyAddressRejectsThePromise() throws Exception {
        AppStart.settle();
        Activity page = Robolectric.setupActivity(Activity.class);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(page);
        // answer.code holds the code the promise is rejected with.
        MiniAppPage.Answer answer = new MiniAppPage.Answer();

        new MRNPageRouter(context).openUrlWithResult("", null, answer);

        assertEquals("EMPTY_URL", answer.code);
    }
}
