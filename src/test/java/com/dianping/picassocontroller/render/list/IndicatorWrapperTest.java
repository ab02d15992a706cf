package com.dianping.picassocontroller.render.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.widget.ProgressBar;

import com.dianping.picassocontroller.debug.JsonBinaryEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A list's loading indicator as the JS engine hands its model over (the binary form): the
 * wrapper shows a bar of the model's style in the model's colour, and builds a new bar only when
 * the style changes.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorWrapperTest {

    private static IndicatorModel read(JSONObject json) throws Exception {
        return new JsonBinaryEncoder(json).encode().getUnarchived().readObject(IndicatorModel.DECODER);
    }

    /** The colour the view tints its bar with (null: the style's own). */
    private static Integer colour(IndicatorView view) throws Exception {
        java.lang.reflect.Field f = IndicatorView.class.getDeclaredField("mColor");
        f.setAccessible(true);
        return (Integer) f.get(view);
    }

    @Test
    public void aModelFromTheEngineShowsItsBarInItsColour() throws Exception {
        IndicatorWrapper wrapper = new IndicatorWrapper();
        IndicatorView view = wrapper.createView(RuntimeEnvironment.getApplication());
        IndicatorModel large = read(new JSONObject().put("viewId", "3").put("style", 1).put("color", "#FF0000"));
        wrapper.updateView(view, null, large, null);

        ProgressBar bar = (ProgressBar) view.getChildAt(0);
        assertEquals("3", large.viewId);
        assertEquals(1, view.getChildCount());
        assertEquals(Integer.valueOf(Color.RED), colour(view));

        // same style: the bar stays; a colour the app cannot read leaves the style's own colour
        IndicatorModel unreadable = read(new JSONObject().put("style", 1).put("color", "red-ish"));
        wrapper.updateView(view, null, unreadable, large);
        assertSame(bar, view.getChildAt(0));
        assertNull(colour(view));

        // another style: a new bar takes the old one's place
        wrapper.updateView(view, null, read(new JSONObject().put("style", 0)), unreadable);
        assertEquals(1, view.getChildCount());
        assertNotSame(bar, view.getChildAt(0));
    }
}
