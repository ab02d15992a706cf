package com.meituan.android.uitool;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugActivity;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.uitool.plugin.PxeDraggingRectView;
import com.meituan.android.uitool.plugin.PxeMeasureChangeView;
import com.meituan.android.uitool.plugin.PxeMenu;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI inspector: the debug page's onion button opens the tool's screen by its
 * foodapp:// link; the tool turns on only once the app may draw over other apps, and asks for that first;
 * running, its menu opens its functions over the app's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UiToolTest {

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @After
    public void tearDown() {
        stopTool();
    }

    /** The app started, and a user signed in (the debug page is for a signed-in user). */
    public static void signedIn() throws InterruptedException {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    /** The tool stopped, the overlay no longer allowed, the user signed out. */
    public static void stopTool() {
        if (UiTool.isRunning()) {
            UiTool.stop();
        }
        ShadowSettings.setCanDrawOverlays(false);
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theOnionButtonOpensTheToolWhichAsksToDrawOverTheAppFirst() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.onionButton).performClick();

        Intent next = shadowOf(debug).getNextStartedActivity();
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(PxeFunctionActivity.class.getName(), screen.activityInfo.name);
        PxeFunctionActivity tool = Robolectric.buildActivity(PxeFunctionActivity.class, next).setup().get();

        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), ask.getDataString());
        assertEquals("请开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertFalse(UiTool.isRunning());
        assertTrue(tool.isFinishing());
    }

    @Test
    public void onceAllowedTheToolsMenuPicksColoursOnTheAppsScreen() {
        DebugActivity debug = runningTool();
        assertTrue(UiTool.getMenu().isAttachedToWindow());

        PxeFunctionActivity picker = openFromMenu(debug, PxeMenu.FUNCTYPE_COLOR);

        TextView info = (TextView) picker.findViewById(R.id.pxe_view_info);
        assertEquals("四角颜色测量器 / " + DebugActivity.class.getName(), info.getText().toString());
    }

    @Test
    public void theMeasuringBarTakesTheSizeTypedInItsPanel() {
        PxeFunctionActivity measure = openFromMenu(runningTool(), PxeMenu.FUNCTYPE_MEASURE);
        ViewGroup bars = (ViewGroup) measure.findViewById(R.id.measureContainer);
        assertEquals(1, bars.getChildCount());
        PxeDraggingRectView bar = (PxeDraggingRectView) bars.getChildAt(0);

        bar.findViewById(R.id.dragView).performClick();
        PxeMeasureChangeView panel = (PxeMeasureChangeView) measure.findViewById(R.id.measureChangedView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.getChildAt(0)).setText("100");
        ((EditText) panel.getChildAt(1)).setText("20");
        panel.getChildAt(3).performClick();

        assertEquals("100", bar.getDragWidth());
        assertEquals(DisplayUtils.dpToPx(20), bar.findViewById(R.id.dragView).getLayoutParams().height);
    }

    @Test
    public void markingClosesTheOpenFunctionOnTheScreenTheToolFoundAtItsStart() {
        ActivityUtils2.setTopActivity(null); // a fresh run: the tool has followed no screen yet
        ShadowSettings.setCanDrawOverlays(true);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.onionButton).performClick();
        Robolectric.buildActivity(PxeFunctionActivity.class, shadowOf(debug).getNextStartedActivity()).setup();
        openFromMenu(debug, PxeMenu.FUNCTYPE_MEASURE);

        UiTool.getMenu().findViewById(R.id.markUIView).performClick();

        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(debug).getNextStartedActivity()) != null; ) {
            opened.add(next.getDataString());
        }
        assertTrue(opened.toString(), opened.contains("imeituan://www.meituan.com/food/pxe?functionType=" + PxeMenu.FUNCTYPE_MEASURE));
    }

    /** The debug page, with the tool turned on over it by its onion button (the overlay allowed). */
    public static DebugActivity runningTool() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DebugActivity> page = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup();
        DebugActivity debug = page.get();
        debug.findViewById(R.id.onionButton).performClick();
        Robolectric.buildActivity(PxeFunctionActivity.class, shadowOf(debug).getNextStartedActivity()).setup();
        assertTrue(UiTool.isRunning());
        // the tool's screen ends: the debug page is the front screen again, which the tool follows
        page.pause().resume();
        return debug;
    }

    /** Taps the menu's item of the function; the tool's screen that its link opens. */
    private static PxeFunctionActivity openFromMenu(DebugActivity debug, int function) {
        ViewGroup items = (ViewGroup) UiTool.getMenu().findViewById(R.id.menuItemContainer);
        // the items in the order of their functions, a spacer between each two
        items.getChildAt(2 * function).performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        assertEquals("imeituan://www.meituan.com/food/pxe?functionType=" + function, next.getDataString());
        return Robolectric.buildActivity(PxeFunctionActivity.class, next).setup().get();
    }
}
