package com.soldedor.ad.view.webview;

import android.os.Bundle;

import com.soldedor.ad.view.AdViewDetachedListener;
import com.soldedor.ad.view.IAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad web view: with no ad for the slot it tells its host at once that it has nothing to show
 * and loads no page; with an ad it loads the ad's page sized to the screen width in dp.
 */
@RunWith(RobolectricTestRunner.class)
public class MidasWebViewTest {

    @Test
    public void noAdIsToldToTheHostAndAnAdLoadsItsPage() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final List<IAdView> detached = new ArrayList<>();
        MidasWebView view = new MidasWebView(screen);
        view.setListener(new AdViewDetachedListener() {
            @Override
            public void onViewDetached(IAdView v) {
                detached.add(v);
            }
        });

        Bundle noAd = new Bundle();
        noAd.putString("viewUrl", "https://ad.example/view");
        view.setParam(noAd, new Bundle(), null);
        assertEquals(1, detached.size());
        assertSame(view, detached.get(0));
        assertNull(shadowOf(view).getLastLoadedUrl());

        Bundle ad = new Bundle();
        ad.putString("adData", "{\"adId\":7}");
        ad.putString("viewUrl", "https://ad.example/view");
        view.setParam(ad, new Bundle(), null);
        int widthDp = (int) (view.getResources().getDisplayMetrics().widthPixels
                / view.getResources().getDisplayMetrics().density + 0.5);
        assertEquals("https://ad.example/view?width=" + widthDp, shadowOf(view).getLastLoadedUrl());
        assertEquals(1, detached.size());
    }
}
