package com.dianping.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.base.app.DPApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Weex page screen: the page address in its url parameter, and each parameter of that address,
 * reach the page it hosts; back goes back through the page, which here closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexScreenTest {

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pageGetsItsAddressAndParametersAndBackCloses() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        String page = "https://h5.merchant.example/weex/bill.js?shopid=501&from=home";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                new Uri.Builder().scheme("dpmer").authority("weex").appendQueryParameter("url", page).build());

        WeexActivity screen = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();

        Fragment weex = screen.getSupportFragmentManager().findFragmentByTag("weex_fragment");
        Bundle args = weex.getArguments();
        assertEquals(page, args.getString("url"));
        assertEquals("501", args.getString("shopid"));
        assertEquals("home", args.getString("from"));
        assertTrue(weex.getView().isShown());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
