package com.dianping.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.standin.merchantapi.MainTabAnswers;
import com.dianping.standin.merchantapi.PicassoAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.utils.DPObjectCacheUtils;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Map;

/**
 * A Picasso page (dpmer://mtapicasso) that opens dpmer://home: the screen first fetches the home
 * tab list, keeps it for the home screen, and only then opens home (as its source 1) and closes; a
 * page whose script failed asks the server again on a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoActivityTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @After
    public void tearDown() {
        DPObjectCacheUtils.getInstance(RuntimeEnvironment.getApplication()).put((DPObject) null, "MainTabCache");
    }

    @Test
    public void homeOpenedFromAPicassoPageReloadsTheTabListFirst() throws Exception {
        Map<Integer, String[][]> tabs = merchant.server.answers(MainTabAnswers.class);
        tabs.put(merchant.demo.shopAccountId, new String[][]{{"dpmer://chatuserlist", "客户沟通"}});
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).edit()
                .putBoolean("hasshowguidepage", true).commit();
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mtapicasso?url="
                + Uri.encode("key://MTAPicassoJS/src/merchantSettleIn-bundle.js")));
        assertEquals(PicassoActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        PicassoActivity picasso = Robolectric.buildActivity(PicassoActivity.class, page).setup().get();
        while (shadowOf(picasso).getNextStartedActivity() != null) {
            // what the page opened on its own
        }

        picasso.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home")));
        assertNull(shadowOf(picasso).getNextStartedActivity());
        AppStart.idleUntil(picasso::isFinishing);

        Intent home = shadowOf(picasso).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://home"), home.getData());
        assertEquals(1, home.getIntExtra("source", 0));
        DPObject kept = DPObjectCacheUtils.getInstance(app).get("MainTabCache");
        assertEquals("dpmer://chatuserlist", kept.getArray("BottomTabList")[0].getString("Url"));
        assertEquals(1, merchant.server.hits("/merchant/index/loadappindextab.mp"));
    }

    @Test
    public void aRetryAfterTheScriptFailedAsksTheServerAgain() throws Exception {
        // the shop accounts' shop options page; the stand-in's script is unsigned, so the page refuses it
        String key = "MTAParrotPicassoJS/src/citysearch/MerchantCommonSelectShop-bundle.js";
        merchant.server.<PicassoAnswers>answers(PicassoAnswers.class).putJs(key, "1", "PCS.render({});");
        PicassoActivity picasso = Robolectric.buildActivity(PicassoActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mtapicasso?url=" + URLEncoder.encode("key://" + key + "?notitlebar=1", "UTF-8")))).setup().get();
        AppStart.idleUntil(() -> retryMask(picasso) != null);

        retryMask(picasso).performClick();
        AppStart.idleUntil(() -> merchant.server.hits("/mapi/picasso/queryjs.bin") == 2 && retryMask(picasso) != null);
    }

    /** The page's error mask, which retries on a tap; null while none shows. */
    private static View retryMask(PicassoActivity picasso) {
        View mask = picasso.getWindow().getDecorView().findViewWithTag("PicassoMask");
        return mask != null && mask.hasOnClickListeners() ? mask : null;
    }
}
