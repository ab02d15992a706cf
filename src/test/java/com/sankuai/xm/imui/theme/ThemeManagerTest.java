package com.sankuai.xm.imui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat pages take their look from the default page theme, which the IM set-up at the app's
 * start makes readable: a page of any channel gets it, and its colours land on the views.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void chatPageOfTheAppChannelIsPaintedWithTheDefaultTheme() {
        PageTheme theme = ThemeManager.getInstance().getPageTheme((short) 1011);
        assertNotNull(theme);
        assertSame(theme, ThemeManager.getInstance().getPageTheme((short) 7));
        assertEquals(17f * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity,
                theme.getTitleBarMiddleTextSize(), 0.01f);

        View page = new View(RuntimeEnvironment.getApplication());
        ThemeManager.applyBackground(theme.getPageBackgroundRes(), theme.getPageBackgroundColor(), page);
        assertEquals(0xFFF4F4F4, ((ColorDrawable) page.getBackground()).getColor());

        TextView title = new TextView(RuntimeEnvironment.getApplication());
        ThemeManager.applyTextColor(theme.getTitleBarTextColor(), title);
        assertEquals(0xFF333333, title.getCurrentTextColor());
    }
}
