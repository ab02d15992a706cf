/*
 * Fills one bill-detail row from a DPObject order record; `type` picks between two row layouts and
 * `product_code` picks which fields fill them. When `type` is 1, the row shows the arrow and the
 * paid and settled amount rows, and hides the single amount. Any other `type` shows the single
 * amount instead, hides the paid and settled rows, and retitles the time row. Product codes 11 and
 * 8 use `UnifiedOrderId` as the order number, and all other codes use `SerialNumber`.
 */
package com.dianping.merchant.t.bill.shanhui.adapter;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.CommonAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;
import com.meituan.android.paladin.b;

public class ShanhuiDetailAdapter extends CommonAdapter {
    /**
     * Both values are fixed in the constructor and read for every row, so all rows of one adapter
     * take the same branch.
     */
    private int type, product_code;

    static {
        b.a("319a5d08749f91ff3bf17fa2445c5567");
    }

    public ShanhuiDetailAdapter(Context context, int item, TuanCommonDataLoader iface, int type, int product_code) {
        super(context, item, iface);
        this.type = type;
        this.product_code = product_code;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item) {
        // Every item supplied by the data loader must be a DPObject, or this cast throws
        // ClassCastException.
        DPObject orderInfo = (DPObject) item;
        if (1 == type) {
            holder.setVisible(R.id.arrow, true);
            holder.setVisible(R.id.amount, false);
            if (product_code == 11) {
                holder.setText(R.id.dingdan, orderInfo.getString("UnifiedOrderId"));
                holder.setTextShanhui(R.id.shop, orderInfo.getString("ShopName"));
            } else if (product_code == 8) {
                holder.setText(R.id.dingdan, orderInfo.getString("UnifiedOrderId"));
                // For product code 8 the shop row gets a different title and shows the order
                // description instead of the shop name.
                holder.setTextShanhuiTitle(R.id.shop, "消费内容");
                holder.setTextShanhui(R.id.shop, orderInfo.getString("OrderDesc"));
            } else {
                holder.setText(R.id.dingdan, orderInfo.getString("SerialNumber"));
                holder.setTextShanhui(R.id.shop, orderInfo.getString("ShopName"));
            }
            holder.setTextShanhui(R.id.shifu, orderInfo.getString("UserPayAmountStr"));
            holder.setTextShanhui(R.id.yingshou, orderInfo.getString("SettleAmountStr"));
            holder.setTextShanhui(R.id.consume_time, orderInfo.getString("TradeTimeStr"));
        } else {
            // Visibility is set explicitly in both branches, so each row sets the state of arrow,
            // amount, paid and settled views itself.
            holder.setVisible(R.id.arrow, false);
            holder.setVisible(R.id.amount, true);
            holder.setVisible(R.id.shifu, false);
            holder.setVisible(R.id.yingshou, false);

            if (product_code == 11) {
                holder.setText(R.id.amount, orderInfo.getString("AmountComment"));
                holder.setText(R.id.dingdan, orderInfo.getString("UnifiedOrderId"));
            } else if (product_code == 8) {
                // Product code 8 shows the settled amount string in the amount view, while the
                // other codes show the amount comment.
                holder.setText(R.id.amount, orderInfo.getString("SettleAmountStr"));
                holder.setText(R.id.dingdan, orderInfo.getString("UnifiedOrderId"));
            } else {
                holder.setText(R.id.amount, orderInfo.getString("AmountComment"));
                holder.setText(R.id.dingdan, orderInfo.getString("SerialNumber"));
            }

            holder.setTextShanhui(R.id.shop, orderInfo.getString("ShopName"));
            // Only this branch replaces the time row's title; the time value still comes from
            // `TradeTimeStr`.
            holder.setTextShanhuiTitle(R.id.consume_time, "退款时间");
            holder.setTextShanhui(R.id.consume_time, orderInfo.getString("TradeTimeStr"));
        }
    }
}
