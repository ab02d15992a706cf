/*
 * Opens the order form without the SignedInMerchant rule. setUp settles the app start and sets the
 * account's edper directly, and tearDown logs out so the next test starts signed out. The extras
 * are built by hand under the shop list's key prefix, the same way the shop list passes them.
 */
package com.dianping.merchant.membercard.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The member-card order form (dpmer://createwelifeorder), opened as the shop list opens it: with
 * the order the server started and the shops picked, it shows their count and fills in the
 * contact the order carries.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateWeLifeOrderActivityTest {

    /**
     * The extra keys are the shop list's class name plus a dot. Under any other prefix, the form
     * would get neither the order nor the shops.
     */
    private static final String EXTRA = "com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.";

    @Before
    public void setUp() throws Exception {
        // The app start is settled before the account service is used.
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theFormShowsThePickedShopsAndTheOrdersContact() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://createwelifeorder"));
        intent.putExtra(EXTRA + "order.info", new DPObject("WeLifeOrderInfo").edit()
                .putString("Name", "王店长").putString("MobileNo", "13800000000").putString("Qq", "").generate());
        // Two shop ids must read as the count in shop_list_textview, 2家门店.
        intent.putExtra(EXTRA + "selected.shops", new int[]{1001, 1002});
        assertEquals(CreateWeLifeOrderActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        CreateWeLifeOrderActivity form = Robolectric.buildActivity(CreateWeLifeOrderActivity.class, intent).setup().get();

        assertFalse(form.isFinishing());
        assertEquals("2家门店", ((TextView) form.findViewById(R.id.shop_list_textview)).getText().toString());
        assertEquals("王店长", ((TextView) form.findViewById(R.id.contact)).getText().toString());
        assertEquals("13800000000", ((TextView) form.findViewById(R.id.phone)).getText().toString());
        // The order's empty Qq must leave the qq field empty.
        assertEquals("", ((TextView) form.findViewById(R.id.qq)).getText().toString());
    }
}
