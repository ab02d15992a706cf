package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.SwitchView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Print settings (dpmer://printsettings, from the settings screen): printing is on until the
 * switch turns it off, which hides the copies, the printer row and the test print; with no printer
 * chosen, a test print only says that none is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @After
    public void tearDown() {
        // Turning printing back on keeps this test's switch tap from carrying into later tests.
        PrinterUtils.setPermitPrint(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void opensByItsUrlAndItsSwitchTurnsPrintingOff() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://printsettings"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PrintSettingsActivity.class.getName(), screen.activityInfo.name);
        PrintSettingsActivity settings = Robolectric.buildActivity(PrintSettingsActivity.class, intent).setup().get();

        SwitchView printSwitch = ((SingleTitleItemWithSwitch) settings.findViewById(R.id.print_switch_item)).getSwitchView();
        View testPrint = settings.findViewById(R.id.printTestButton);
        assertTrue(printSwitch.isOpened());
        assertEquals(View.VISIBLE, testPrint.getVisibility());

        testPrint.performClick();
        // No printer was chosen, so the test print produces only this toast.
        assertEquals("打印机未连接，请打开手机蓝牙，检测是否打开打印机再尝试连接打印机", ShadowToast.getTextOfLatestToast());

        printSwitch.performClick();
        assertFalse(PrinterUtils.ifPrintSwitcherOn());
        assertFalse(printSwitch.isOpened());
        assertEquals(View.GONE, testPrint.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.printConfigLayout).getVisibility());
        // isShown, not visibility, is checked here. It is false when the view or any ancestor is
        // not visible, so these pass whether the views are hidden themselves or sit in a hidden
        // parent.
        assertFalse(settings.findViewById(R.id.printNumOperator).isShown());
        assertFalse(settings.findViewById(R.id.print_device_item).isShown());
    }
}
