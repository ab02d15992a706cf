/*
 * Builds a header that shows one deal's name, price, online time and consumed count. The DPObject
 * constructor inflates the layout, binds its four text views, fills them, and then adds the view
 * at full width and wrapped height. The AttributeSet constructor only inflates and adds the
 * layout, which leaves the text view fields null.
 */
package com.dianping.merchant.t.consumedetail.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ConsumeDetailShopListHeader extends LinearLayout {

    TextView title;
    TextView price;
    TextView time;
    TextView num;

    static {
        b.a("6a47066ebc4c41f98fff068d56048d41");
    }

    public ConsumeDetailShopListHeader(Context context, DPObject info) {
        super(context);
        View view = LayoutInflater.from(context).inflate(b.a(R.layout.consume_detail_shoplist_header), null);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        time = (TextView) view.findViewById(R.id.time);
        num = (TextView) view.findViewById(R.id.num);

        // This must follow the four lookups, because showDealInfo writes straight into those
        // fields.
        showDealInfo(info);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ConsumeDetailShopListHeader(Context context, AttributeSet attrs) {
        super(context);
        View view = LayoutInflater.from(context).inflate(b.a(R.layout.consume_detail_shoplist_header), null);
        addView(view);
    }

    private void showDealInfo(DPObject info) {
        title.setText(info.getString("DealName"));
        price.setText("￥" + info.getString("Price"));
        time.setText("上线时间：" + info.getString("OnlineTime"));
        // The font tag makes Html.fromHtml color only the count red: for example, a ConsumedNum of
        // 3 shows 共消费：3张 with the 3 in red.
        num.setText(Html.fromHtml("共消费：<font color=\"#ff0000\">" + info.getInt("ConsumedNum") + "</font>张"));
    }
}
