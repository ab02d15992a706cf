/*
 * Drives the country-code picker end to end under Robolectric. A phone layout is bound to a plain
 * activity and its code area is clicked, and the started intent must resolve to
 * ChooseCountryCodeActivity. That activity is then built from the same intent, and the main looper
 * is pumped until the server's code list fills the list view and the +852 row can be clicked.
 * tearDown unregisters the field from the default EventBus and empties PhoneNumberLayout's shared
 * config, so neither reaches the next test.
 */
package com.dianping.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone field's country code: tapping it opens dpmer://choosecountrycode, which lists the
 * server's dialling codes; picking one closes the list and the field then shows that code and
 * builds the international number with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryCodeTest {

    private MerchantApiServer server;
    /**
     * Kept as a field rather than a local, so tearDown can still unregister it when an assertion
     * fails partway through.
     */
    private PhoneNumberLayout field;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The app's requests during the test go to this server, which supplies the dialling-code
        // list the chooser shows.
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The interceptor and the debug flag are process-wide switches, so they are reset here
        // before the server stops.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        if (field != null) {
            EventBus.getDefault().unregister(field);
        }
        // getConfig is static, so its contents would otherwise outlive this test.
        PhoneNumberLayout.getConfig().clear();
    }

    @Test
    public void pickedCodeComesBackToThePhoneField() throws Exception {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        field = new PhoneNumberLayout(form);
        field.bindActivity(form);
        ((EditText) field.findViewById(R.id.phone_input)).setText("51234567");

        // The click must start an activity from the form; if it did not, getNextStartedActivity
        // returns null and the next line fails.
        field.findViewById(R.id.country_code_layout).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://choosecountrycode"), open.getData());
        // Resolving through the package manager checks the manifest's mapping of the URI to the
        // chooser, not just the URI in the intent.
        ResolveInfo screen = form.getPackageManager().resolveActivity(open, 0);
        assertEquals(ChooseCountryCodeActivity.class.getName(), screen.activityInfo.name);

        ChooseCountryCodeActivity chooser = Robolectric.buildActivity(ChooseCountryCodeActivity.class, open).setup().get();
        ListView list = ((com.dianping.widget.PullToRefreshListView) chooser.findViewById(R.id.list)).getRefreshableView();
        // row stays -1 until the list holds a +852 rule. Each pass waits 10 ms and idles the main
        // looper so the network answer can land, and the loop gives up after 20 s.
        int row = -1;
        long end = System.currentTimeMillis() + 20000;
        while (row < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // instanceof guards the cast against items of other types; if several rows match,
                // the last index wins.
                if (item instanceof com.dianping.model.InterCodeRule && "+852".equals(((com.dianping.model.InterCodeRule) item).interCode)) {
                    row = i;
                }
            }
        }
        assertTrue("no +852 row", row >= 0);

        // performItemClick takes a position and an id, and both are given the row index here.
        list.performItemClick(list, row, row);
        // Idling lets the chooser's result reach the field before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(chooser.isFinishing());
        // The label pairs the code with its region name in parentheses.
        assertEquals("+852(香港)", ((android.widget.TextView) field.findViewById(R.id.country_code)).getText().toString());
        // The international number is the chosen code followed by the digits typed earlier: "+852"
        // + "51234567".
        assertEquals("+85251234567", field.getInternationalPhoneNumber());
    }
}
