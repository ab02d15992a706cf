package com.dianping.picassocommonmodules.views;

import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;
import com.dianping.picassocontroller.debug.JsonBinaryEncoder;
import com.dianping.picassocontroller.vc.PicassoViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's waterfall list as the JS engine hands its model over (the binary form): its wrapper
 * keeps the list as the page's view of that id, lists the model's items, refreshes while the page
 * says it is loading, and lets the user pull to refresh once the page binds its pull-down action.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallViewWrapperTest {

    private Object savedContext;
    private PicassoViewController page;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        savedContext = swapStatic(PicassoEnvironment.class, "globalContext", RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new PicassoViewController(activity, "var pcsWaterfall = 1;", new JSONObject(), new JSONObject(), "waterfall");
    }

    @After
    public void tearDown() throws Exception {
        page.destroy2();
        swapStatic(PicassoEnvironment.class, "globalContext", savedContext);
    }

    private WaterfallModel model(String refreshStatus) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 3; i++) {
            items.put(new JSONObject().put("viewId", "item" + i).put("width", 150).put("height", 100));
        }
        JSONObject json = new JSONObject().put("viewId", "fall").put("hostId", page.getHostId())
                .put("width", 300).put("height", 500).put("columnCount", 2).put("items", items).put("itemCount", 3)
                .put("refreshStatus", refreshStatus).put("refreshView", new JSONObject().put("height", 50));
        return new JsonBinaryEncoder(json).encode().getUnarchived().readObject(WaterfallModel.PICASSO_DECODER);
    }

    @Test
    public void aWaterfallFromTheEngineListsItsItemsAndRefreshesWhileItsPageLoads() throws Exception {
        WaterfallViewWrapper wrapper = new WaterfallViewWrapper();
        PicassoWaterfallView list = wrapper.createView(activity);
        WaterfallModel loading = model("loading");
        wrapper.updateView(list, null, loading, null);

        assertSame(list, page.getViewById("fall"));
        // the items with the list's head row
        assertEquals(4, list.getInnerView().getAdapter().getItemCount());
        assertTrue(list.isRefreshing());

        // pulling to refresh is on only while the page listens for it
        assertFalse(list.isRefreshEnable());
        wrapper.bindAction(list, loading, "onPullDown");
        assertTrue(list.isRefreshEnable());

        // the page is done loading: the refresh ends, on the same adapter
        WaterfallModel done = model("done");
        wrapper.updateView(list, null, done, loading);
        assertSame(loading.adapter, done.adapter);
        assertTrue(list.isStoppingRefresh());

        wrapper.unbindActions(list, done);
        assertFalse(list.isRefreshEnable());
    }

    @Test
    public void aLoadThatEndsBeforeTheHeaderHasOpenedStartsNoFurtherRefresh() throws Exception {
        WaterfallViewWrapper wrapper = new WaterfallViewWrapper();
        PicassoWaterfallView list = wrapper.createView(activity);
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PCSSwipeLayout.OnRefreshListener() {
            @Override
            public void onPullingDown(float offset, int type, float percent) {
            }

            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        WaterfallModel loading = model("loading");
        wrapper.updateView(list, null, loading, null);
        // the page is done before the header's opening animation ends
        wrapper.updateView(list, null, model("done"), loading);
        assertTrue(list.isStoppingRefresh());
        assertEquals(0, refreshes[0]);
    }
}
