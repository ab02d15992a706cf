/*
 * Shows one group-buying voucher record as nine label/value lines in a single TextView. Each line
 * is built as an HTML fragment and appended in order. With no "data" extra only the labels are
 * shown; otherwise each value follows its label in grey (#ababab).
 */
package com.dianping.merchant.t.bill.newbill;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class TuanOrderDetailActivity extends MerchantActivity{
    /**
     * The single TextView that holds all nine lines.
     */
    private TextView tvContainer;

    static {
        b.a("d22cd430a62b7a786ed4388dbb579850");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_tuan_order_detail));
        init();
    }

    private void init() {
        tvContainer = (TextView) findViewById(R.id.tv_container);
        // The extra may be absent; setContent then shows labels only.
        setContent((DPObject) getIntent().getParcelableExtra("data"));
    }

    private void setContent(DPObject data) {
        if (data == null) {
            // &#8195; is an em space. Labels are padded so values line up: a 2-character label
            // gets three, a 3-character one two, and a 4-character one one.
            tvContainer.setText(Html.fromHtml("券号&#8195;&#8195;&#8195;<br>"));
            tvContainer.append(Html.fromHtml("验券门店&#8195;<br>"));
            tvContainer.append(Html.fromHtml("验券时间&#8195;<br>"));
            tvContainer.append(Html.fromHtml("团购ID&#8195;&#8195;<br>"));
            tvContainer.append(Html.fromHtml("套餐名&#8195;&#8195;<br>"));
            tvContainer.append(Html.fromHtml("售价&#8195;&#8195;&#8195;<br>"));
            tvContainer.append(Html.fromHtml("营销费用&#8195;<br>"));
            tvContainer.append(Html.fromHtml("佣金&#8195;&#8195;&#8195;<br>"));
            tvContainer.append(Html.fromHtml("结算价&#8195;&#8195;"));
        } else {
            // Each value is wrapped in a grey font tag and each line ends with <br>, except the
            // last, so no trailing blank line follows.
            String content1 = "券号&#8195;&#8195;&#8195;<font color=\"#ababab\">" + data.getString("ReceiptId") + "</font><br>";
            String content2 = "验券门店&#8195;<font color=\"#ababab\">" + data.getString("ShopName") + "</font><br>";
            String content3 = "验券时间&#8195;<font color=\"#ababab\">" + data.getString("ConsumeTimeStr") + "</font><br>";
            // The deal group id is read as an int; the other fields are read as strings.
            String content4 = "团购ID&#8195;&#8195;<font color=\"#ababab\">" + data.getInt("dealGroupId") + "</font><br>";
            String content5 = "套餐名&#8195;&#8195;<font color=\"#ababab\">" + data.getString("DealName") + "</font><br>";
            String content6 = "售价&#8195;&#8195;&#8195;<font color=\"#ababab\">" + data.getString("cost") + "</font><br>";
            String content7 = "营销费用&#8195;<font color=\"#ababab\">" + data.getString("merchantMktAmount") + "</font><br>";
            String content8 = "佣金&#8195;&#8195;&#8195;<font color=\"#ababab\">" + data.getString("commission") + "</font><br>";
            String content9 = "结算价&#8195;&#8195;<font color=\"#ababab\">" + data.getString("AmountStr");
            // setText with the first line replaces any earlier text, and the other eight lines are
            // appended after it.
            tvContainer.setText(Html.fromHtml(content1));
            tvContainer.append(Html.fromHtml(content2));
            tvContainer.append(Html.fromHtml(content3));
            tvContainer.append(Html.fromHtml(content4));
            tvContainer.append(Html.fromHtml(content5));
            tvContainer.append(Html.fromHtml(content6));
            tvContainer.append(Html.fromHtml(content7));
            tvContainer.append(Html.fromHtml(content8));
            tvContainer.append(Html.fromHtml(content9));
        }
    }
}
