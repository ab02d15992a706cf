package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.PaymentProgressActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PayPlanAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pay plan of the bill (dpmer://shanhuicurrentbilldetail, opened from a bill row with the plan
 * and its product): the plan's amount and payee come from the server, and tapping the amount opens
 * its payment progress (dpmer://paymentprogress), one row a step.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentBillDetailTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        Map<Integer, PayPlanAnswers.PayPlan> plans = server.answers(PayPlanAnswers.class);
        PayPlanAnswers.PayPlan plan = new PayPlanAnswers.PayPlan("88", "¥1234.50", "演示商户", "6222****1234",
                "招商银行", "2026-12-10", "账单生成|2026-12-01", "打款中|2026-12-05", "已到账");
        plan.stepReached = 2;
        plans.put(17, plan);
        server.start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aPayPlanShowsItsDetailAndPaymentProgress() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuicurrentbilldetail"));
        intent.putExtra("PayPlanDo", new DPObject("PayPlanDo").edit().putString("AccountId", "88")
                .putInt("IsOld", 0).putInt("PayPlanId", 17).putString("SettleTimeRangeStr", "12月1日-12月7日").generate());
        intent.putExtra("type", 3);
        assertEquals(CurrentBillDetail.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        CurrentBillDetail detail = Robolectric.buildActivity(CurrentBillDetail.class, intent).setup().get();
        TextView amount = (TextView) detail.findViewById(R.id.payment);
        AppStart.idleUntil(() -> amount.getText().length() > 0);
        assertEquals("¥1234.50", amount.getText().toString());
        assertEquals("打款中", ((TextView) detail.findViewById(R.id.zhifu_textview)).getText().toString());

        detail.findViewById(R.id.payment_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentProgressActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        PaymentProgressActivity progress = Robolectric.buildActivity(PaymentProgressActivity.class, next).setup().get();
        View root = progress.findViewById(R.id.root_view);
        AppStart.idleUntil(() -> root.getVisibility() == View.VISIBLE);
        LinearLayout steps = (LinearLayout) progress.findViewById(R.id.content_layout);
        assertEquals(3, steps.getChildCount());
        assertEquals("打款中", ((TextView) steps.getChildAt(1).findViewById(R.id.progress_text)).getText().toString());
        assertEquals("", ((TextView) steps.getChildAt(2).findViewById(R.id.progress_time)).getText().toString());
    }
}
