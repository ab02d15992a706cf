package com.dianping.base.picasso;

import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.dianping.picassocommonmodules.widget.PCSSrollPageViewAdapter;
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
 * A page's scroll page view as the JS engine hands its model over (the binary form): its wrapper
 * keeps the pager as the page's view of that id, pages through the model's pages from the page
 * the model names and shows a dot per page, the current one in the selected colour.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollPageViewWrapperTest {

    private Object savedContext;
    private PicassoViewController page;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the model works out its dots' frame in pixels with the app's display
        savedContext = swapStatic(PicassoEnvironment.class, "globalContext", RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new PicassoViewController(activity, "var pcsScrollPage = 1;", new JSONObject(), new JSONObject(), "scrollpage");
    }

    @After
    public void tearDown() throws Exception {
        page.destroy2();
        swapStatic(PicassoEnvironment.class, "globalContext", savedContext);
    }

    private ScrollPageViewModel model(String hostId, int pages, int pageWidth) throws Exception {
        JSONArray views = new JSONArray();
        for (int i = 0; i < pages; i++) {
            views.put(new JSONObject().put("viewId", "page" + i).put("width", pageWidth).put("height", 100));
        }
        JSONObject json = new JSONObject().put("viewId", "pager").put("hostId", hostId)
                .put("width", 300).put("height", 100).put("pageIndex", 1).put("pageViews", views)
                .put("showPageControl", true).put("dotColorNormal", "#000000").put("dotColorSelected", "#FF0000");
        return new JsonBinaryEncoder(json).encode().getUnarchived().readObject(ScrollPageViewModel.PICASSO_DECODER);
    }

    private static int dotColour(LazyViewPager pager, int index) {
        return ((GradientDrawable) pager.getNaviDot().getChildAt(index).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aPagersModelFromTheEngineShowsItsPagesAndDots() throws Exception {
        ScrollPageViewWrapper wrapper = new ScrollPageViewWrapper();
        LazyViewPager pager = wrapper.createView(activity);
        ScrollPageViewModel three = model(page.getHostId(), 3, 300);
        wrapper.updateView(pager, null, three, null);

        assertSame(pager, page.getViewById("pager"));
        // pages as wide as the pager fill it: a leading spacer and the three pages
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pager.getNaviDot().getVisibility());
        assertEquals(3, pager.getNaviDot().getChildCount());
        assertEquals(Color.RED, dotColour(pager, 1));
        assertEquals(Color.BLACK, dotColour(pager, 0));

        // the page drops a page: the same adapter takes the new model and the dots follow
        ScrollPageViewModel two = model(page.getHostId(), 2, 300);
        wrapper.updateView(pager, null, two, three);
        assertSame(three.adapter, two.adapter);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(2, pager.getNaviDot().getChildCount());
    }

    @Test
    public void pagesNarrowerThanThePagerEndOnASpacerOfTheirGap() throws Exception {
        ScrollPageViewWrapper wrapper = new ScrollPageViewWrapper();
        LazyViewPager pager = wrapper.createView(activity);
        wrapper.updateView(pager, null, model(page.getHostId(), 3, 200), null);

        // a leading spacer, the three pages and a trailing spacer that centres the last page
        PCSSrollPageViewAdapter adapter = (PCSSrollPageViewAdapter) pager.getAdapter();
        assertEquals(5, adapter.getItemCount());
        PCSSrollPageViewAdapter.BasicViewHolder last = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(4));
        last.listItemView.addView(new View(activity));
        adapter.bindViewHolder(last, 4);
        assertEquals(0, last.listItemView.getChildCount());
        assertTrue(adapter.getItemGap()[2] > 0);
        assertEquals(adapter.getItemGap()[2], last.listItemView.getLayoutParams().width);
    }

    @Test
    public void aModelOfNoLivePageLeavesThePagerEmpty() throws Exception {
        ScrollPageViewWrapper wrapper = new ScrollPageViewWrapper();
        LazyViewPager pager = wrapper.createView(activity);
        wrapper.updateView(pager, null, model("host_none", 3, 300), null);

        assertNull(pager.getAdapter());
        assertEquals(View.GONE, pager.getNaviDot().getVisibility());
    }
}
