package com.dianping.tuan.activity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a verification: dpmer://quickverifyresult counts the coupons the server verified and leads
 * on to the records (dpmer://verifyrecord); dpmer://quickverifyresulterror shows why it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickVerifyResultTest {

    @Before
    public void setUp() throws Exception {
        // App start must settle before the account service is used; the update then signs in
        // account 5001 with the fields given here.
        AppStart.settle();
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopAccountId", 5001).putString("Edper", "e1").generate());
    }

    @After
    public void tearDown() {
        // Undoes the sign-in made in setUp.
        DPApplication.instance().accountService().logout();
    }

    /**
     * Builds the view intent for a dpmer host; the resolve call's result is discarded here, and
     * tests that need it check the resolved class themselves.
     */
    private static Intent open(String host) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://" + host));
        DPApplication.instance().getPackageManager().resolveActivity(intent, 0);
        return intent;
    }

    @Test
    public void theVerifiedCouponsAreCountedAndLeadToTheRecords() throws Exception {
        Intent intent = open("quickverifyresult");
        assertEquals(QuickVerifyResultActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The description counts the serials, so two of them give the count of 2 checked below;
        // the total travels with them.
        intent.putExtra("superverifyresponse", new DPObject("SuperVerifyResponse").edit()
                .putStringArray("SuccessSerialNumberList", new String[]{"1111222233", "1111222244"})
                .putString("totalAmount", "198").generate());
        intent.putExtra("dealid", "41");
        QuickVerifyResultActivity result = Robolectric.buildActivity(QuickVerifyResultActivity.class, intent).setup().get();
        TextView desc = (TextView) result.findViewById(R.id.result_desc);
        // The text is filled after setup, so the test waits for it instead of reading it at once.
        AppStart.idleUntil(() -> desc.getText().length() > 0);
        assertEquals("共 2 张券消费成功", desc.getText().toString());
        // Spaces are stripped before matching, since the shown code may be grouped with spaces.
        assertTrue(((TextView) result.findViewById(R.id.result_code)).getText().toString().replace(" ", "").contains("1111222244"));

        result.findViewById(R.id.see_consume).performClick();
        assertEquals(Uri.parse("dpmer://verifyrecord"), shadowOf(result).getNextStartedActivity().getData());
        // Leading on to the records also finishes the result screen.
        assertTrue(result.isFinishing());
    }

    @Test
    public void aLinkedResultLeadsToTheRecordsAddressItCarries() throws Exception {
        // The jumpUrl value is percent-encoded so that its own query stays inside one parameter;
        // the started intent must carry it decoded, with its shopid and date parameters.
        Intent intent = open("quickverifyresult?fromSource=1&successSerialNumberList=1111222233"
                + "&jumpUrl=dpmer%3A%2F%2Fverifyrecord%3Fshopid%3D5%26date%3D2026-12-18");
        QuickVerifyResultActivity result = Robolectric.buildActivity(QuickVerifyResultActivity.class, intent).setup().get();
        TextView desc = (TextView) result.findViewById(R.id.result_desc);
        AppStart.idleUntil(() -> desc.getText().length() > 0);
        // When the serials come from the link rather than a response, the description carries no
        // count.
        assertEquals("券消费成功", desc.getText().toString());

        result.findViewById(R.id.see_consume).performClick();
        // The address comes from jumpUrl, not from the default records link used by the first
        // test.
        assertEquals(Uri.parse("dpmer://verifyrecord?shopid=5&date=2026-12-18"), shadowOf(result).getNextStartedActivity().getData());
    }

    @Test
    public void aFailedVerificationShowsTheServersReason() throws Exception {
        Intent intent = open("quickverifyresulterror");
        assertEquals(QuickVerifyResultErrorActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The error extra must be shown exactly as given.
        intent.putExtra("error", "该券已使用");
        QuickVerifyResultErrorActivity error = Robolectric.buildActivity(QuickVerifyResultErrorActivity.class, intent).setup().get();
        assertEquals("该券已使用", ((TextView) error.findViewById(R.id.result_desc)).getText().toString());
        // The button back to verifying closes this screen.
        error.findViewById(R.id.go_verify).performClick();
        assertTrue(error.isFinishing());
    }
}
