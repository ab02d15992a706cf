/*
 * Opens the country-code chooser against a local server whose route pages through two answers,
 * polls until both rows are in the list, then taps one. The route keeps a page counter, so its
 * answers depend on call order: the first call returns +86 with IsEnd false, the second +852 with
 * IsEnd true. tearDown resets the network flags and stops the server.
 */
package com.dianping.base.activity;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dianping.activity.ChooseCountryCodeActivity;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list screen on the pull-to-refresh list base (choosing a country calling code): its rows come
 * page by page from the merchant API stand-in, the loading row at the end asking for the next page
 * until the server says the list has ended; tapping a row picks it and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePtrListActivityTest {

    private static final String PATH = "/mapi/getintermobile.mp";

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().route(PATH, new MerchantApiServer.Route() {
            // Counter shared by every call to this route; answer is synchronized so two calls
            // arriving together get different pages.
            private int page;

            @Override
            public synchronized Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                page++;
                // Page 1 gives +86 with IsEnd false and NextStartIndex 1; page 2 gives +852 with
                // IsEnd true and NextStartIndex 2, so the list asks exactly once more and then
                // stops.
                DPObject row = page == 1
                        ? new DPObject("PublicUtilDesc").edit().putString("InterCode", "+86").putString("Region", "中国").generate()
                        : new DPObject("PublicUtilDesc").edit().putString("InterCode", "+852").putString("Region", "香港").generate();
                return new DPObject("RuleListDo").edit().putArray("RuleList", new DPObject[]{row})
                        .putBoolean("IsEnd", page > 1).putInt("NextStartIndex", page).generate();
            }
        }).start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * Counts only adapter items that are DPObjects, skipping the refresh header and any other
     * non-data rows; a list without an adapter counts zero.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DPObject) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void rowsLoadPageByPageFromTheServerUntilTheEnd() throws Exception {
        ChooseCountryCodeActivity screen = Robolectric.buildActivity(ChooseCountryCodeActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();

        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, idling the main looper each round so the pages the server sends
        // back reach the adapter.
        while (rows(list) < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, rows(list));
        assertEquals(3, list.getAdapter().getCount()); // the refresh header row, then the two rows
        // Exactly two hits shows the list stopped asking once a page came back with IsEnd true.
        assertEquals(2, server.hits(PATH));
        assertEquals("+852", ((DPObject) list.getAdapter().getItem(2)).getString("InterCode"));

        // Position 1 is the first data row, after the refresh header at 0; picking it must finish
        // the screen.
        shadowOf(list).performItemClick(1);
        assertTrue(screen.isFinishing());
    }
}
