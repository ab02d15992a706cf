/*
 * Fills one shop row of a list from a DPObject item. It shows the shop name, or an empty string
 * when it is null, and shows the "next" view according to HasDetail. It then builds a summary from
 * TotalAmountStr and OrderQuantity, worded by the type passed to the constructor and, for type 1,
 * by product_code.
 */
package com.dianping.merchant.t.bill.shanhui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.CommonAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;
import com.meituan.android.paladin.b;

public class ShanhuiShopAdapter extends CommonAdapter {
    /**
     * Chooses the summary wording: 1 income, 2 refund, 3 returned; for any other value convert
     * sets no summary text at all.
     */
    private int type;
    /**
     * Read only when type is 1; the four-argument constructor leaves it 0, which matches no code,
     * so the income prefix stays empty.
     */
    private int product_code;

    static {
        b.a("614d39aec5f8d8dca40cd1bc8a3ef1a8");
    }

    public ShanhuiShopAdapter(Context context, int viewItem, TuanCommonDataLoader loader, int type) {
        super(context, viewItem, loader);
        this.type = type;
    }
    public ShanhuiShopAdapter(Context context, int viewItem, TuanCommonDataLoader loader, int type, int product_code) {
        super(context, viewItem, loader);
        this.type = type;
        this.product_code = product_code;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o) {
        // Every item must be a DPObject, or this cast throws ClassCastException.
        DPObject object = (DPObject) o;

        holder.setText(R.id.shanhui_shopname, object.getString("ShopName") == null ? "" : object.getString("ShopName"));
        holder.setVisible(R.id.next, object.getBoolean("HasDetail"));
        // A null or empty amount takes priority over type, so the placeholder shows for every
        // type.
        if(TextUtils.isEmpty(object.getString("TotalAmountStr"))) {
            holder.setText(R.id.shanhui_shop_item, "暂无收入");
        }else if(type == 1) {
            String productStr = "";
            if (product_code == 3){  //闪惠
                productStr = "闪惠收入";
            }else if (product_code == 7){ //ktv
                productStr = "KTV 收入";
            }else if (product_code == 11){ //预定
                productStr = "预定收入";
            }else if(product_code == 8){  //支付
                productStr = "收入";
            }
            // Example: product_code 7, TotalAmountStr "120", OrderQuantity 4 gives "KTV
            // 收入120，订单数4张".
            holder.setText(R.id.shanhui_shop_item, productStr + object.getString("TotalAmountStr") + "，订单数" + object.getInt("OrderQuantity") + "张");
        }else if(type == 2){
            // Example: amount "30" and 2 orders give "退款30，订单数2张".
            holder.setText(R.id.shanhui_shop_item, "退款" + object.getString("TotalAmountStr") + "，订单数" + object.getInt("OrderQuantity") + "张");
        }else if(type == 3){
            holder.setText(R.id.shanhui_shop_item, "已归还" + object.getString("TotalAmountStr") + "，订单数" + object.getInt("OrderQuantity") + "张");
        }
    }
}
