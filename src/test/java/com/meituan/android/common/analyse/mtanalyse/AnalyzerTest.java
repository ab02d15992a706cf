/*
 * Checks that tapping submit on the SMS code page, once the pay analytics are configured, stores
 * exactly one event row. That row's JSON value must carry the page's cid and act strings, the
 * app's channel and the device id. The id of the last stored row is taken before the tap, so only
 * rows the tap adds are read back.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.Intent;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.pay.MTConfig;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCSMSVerifyActivity;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The pay SDK's analytics as the app sets them up (MTConfig.payConfig): a tap on a pay page is
 * kept in the event table with the app's channel and device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    @Test
    public void aTapOnTheCashiersCodeCheckIsKeptWithTheChannelAndDevice() throws Exception {
        AppStart.settle();
        DPApplication app = DPApplication.instance();
        // Analytics must be configured before the page opens, or its tap would not reach this
        // event table.
        MTConfig.payConfig(app);
        DbController events = new DbController(DbOpenHelper.getInstance(app, Analyzer.DB_NAME));
        // A null selection with no arguments and a limit of Integer.MAX_VALUE reads back every
        // stored row.
        List<Event> before = events.query(null, null, Integer.MAX_VALUE);
        // With an empty table, "0" is the bound; otherwise the last row's id is used, and it is
        // later passed as the only argument of DbController.WHERE.
        String lastId = before.isEmpty() ? "0" : String.valueOf(before.get(before.size() - 1).getId());

        Intent intent = new Intent(app, MTCSMSVerifyActivity.class)
                .putExtra("sendCodeImmediately", false).putExtra("phone", "138****1111");
        MTCSMSVerifyActivity page = Robolectric.buildActivity(MTCSMSVerifyActivity.class, intent).setup().get();
        ((TextView) page.findViewById(R.id.edit_cashier_verify_code)).setText("1234");
        page.findViewById(R.id.btn_cashier_submit).performClick();

        // The limit of 10 lets extra rows show up as a size mismatch instead of being cut off at
        // one.
        List<Event> added = events.query(DbController.WHERE, new String[]{lastId}, 10);
        assertEquals(1, added.size());
        assertEquals("MGE", added.get(0).getNm());
        // The event's value is a JSON string, and each field is read from it by name.
        JSONObject val = new JSONObject(added.get(0).getVal());
        assertEquals(app.getString(R.string.cashier__mge_cid_sms_verify), val.getString("cid"));
        assertEquals(app.getString(R.string.cashier__mge_act_click_verify), val.getString("act"));
        assertEquals(Environment.source(), val.getString("ch"));
        // opt returns null for a missing uuid, so the comparison fails instead of throwing.
        assertEquals(DeviceUtils.dpid(), val.opt("uuid"));
    }
}
