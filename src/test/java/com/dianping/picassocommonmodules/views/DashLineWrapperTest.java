/*
 * Tests a dashed-line view model decoded from the engine's binary form and drawn by its wrapper.
 * read encodes a JSON object with JsonBinaryEncoder and decodes it with the model's decoder, the
 * same route an engine update takes. setUp points the environment's global context at the app so
 * pixel sizes use its display, and tearDown restores the previous context.
 */
package com.dianping.picassocommonmodules.views;

import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocommonmodules.model.DashLineModel;
import com.dianping.picassocontroller.debug.JsonBinaryEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A dashed line's view model as the JS engine hands it over (its binary form) is read into the
 * model, and its wrapper draws the line in the model's colour, direction and dash pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class DashLineWrapperTest {

    private Object savedContext;

    @Before
    public void setUp() throws Exception {
        // the params work out pixels with the app's display
        savedContext = swapStatic(PicassoEnvironment.class, "globalContext", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        swapStatic(PicassoEnvironment.class, "globalContext", savedContext);
    }

    /**
     * A round trip through the binary form: JSON to bytes, then the model's decoder reads the
     * fields back.
     */
    private static DashLineModel read(JSONObject json) throws Exception {
        Unarchived in = new JsonBinaryEncoder(json).encode().getUnarchived();
        return in.readObject(DashLineModel.PICASSO_DECODER);
    }

    @Test
    public void aModelFromTheEngineDrawsItsLine() throws Exception {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The "unknown" key has no model field; the read still succeeds and fills the known ones.
        DashLineModel model = read(new JSONObject().put("viewId", "7").put("lineColor", "#FF0000")
                .put("orientation", 1).put("effectParams", new JSONArray().put(4).put(2)).put("width", 100)
                .put("unknown", new JSONObject().put("a", 1)));

        DashLineWrapper wrapper = new DashLineWrapper();
        DashLineView view = wrapper.createView(RuntimeEnvironment.getApplication());
        // Only the view and the new model are given; the other arguments are null.
        wrapper.updateView(view, null, model, null);

        assertEquals("7", model.viewId);
        // "#FF0000" parses to Color.RED.
        assertEquals(Color.RED, view.dashColor);
        assertEquals(1, view.orientation);
        assertArrayEquals(new double[]{4, 2}, model.effectParams, 0);
        // Width 100 in the model becomes 100 * density + 0.5, truncated: at density 1.5 that is
        // 150.5, so 150; a difference of 1 is allowed.
        assertEquals((int) (100 * density + 0.5f), model.getViewParams().width, 1);
    }

    @Test
    public void aColourTheAppCannotReadDrawsBlack() throws Exception {
        // A colour string that does not parse as a colour.
        DashLineModel model = read(new JSONObject().put("lineColor", "red-ish"));

        DashLineWrapper wrapper = new DashLineWrapper();
        DashLineView view = wrapper.createView(RuntimeEnvironment.getApplication());
        wrapper.updateView(view, null, model, null);

        assertEquals(Color.BLACK, view.dashColor);
    }
}
