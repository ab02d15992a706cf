package com.dianping.bizcomponent.widgets.container.headview;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The arrow of a pager's pull header turns with the pull: the view takes the size of the turned
 * image, so nothing of it is cut off.
 */
@RunWith(RobolectricTestRunner.class)
public class BizPagerHeaderArrowTest {

    @Test
    public void turnedArrowTakesTheTurnedSize() {
        BizRotateImageView arrow = new BizRotateImageView(RuntimeEnvironment.getApplication());
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(100);
        image.setIntrinsicHeight(50);
        arrow.setImageDrawable(image);
        arrow.setAngle(90);

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        arrow.measure(unspecified, unspecified);

        assertEquals(50, arrow.getMeasuredWidth());
        assertEquals(100, arrow.getMeasuredHeight());
    }
}
