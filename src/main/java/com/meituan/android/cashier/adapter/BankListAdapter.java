/*
 * Adapter for a sectioned list of payment cards: String items are section titles and every other
 * item is treated as a BankCard row. For each card the payment amount from setPayMoney is compared
 * with the card's limit. That result picks the tip text, its color, and whether the name and tip
 * look disabled. Card icons load through Picasso from the webp form of the card's enable URL, with
 * a default picture as placeholder, error image and fallback. For the pinned header,
 * getSectionForPosition finds the nearest title above a row, and getSectionHeaderView draws that
 * title.
 */
package com.meituan.android.cashier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.base.view.PinnedHeaderListView;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.squareup.picasso.Picasso;

/**
 * 支付银行卡 列表 Adapter
 *
 */
public class BankListAdapter extends PayBaseAdapter<Object> implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
    /* 列表项 类型：标题栏和 银行卡 */
    private static final int TITLE = 0;
    /**
     * These values double as view type ids, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int BANK = 1;

    /* 如果支付金额大于银行卡限额，页面需要展示 不足 */
    private double payMoney;

    public BankListAdapter(Context context) {
        super(context);
    }

    /**
     * Rows already on screen show the new amount only when they are next bound.
     */
    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    @Override public int getItemViewType(int position) {
        // A String item is a title and anything else is a card; getView casts card items to
        // BankCard on that basis.
        return (getItem(position) instanceof String) ? TITLE : BANK;
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override public View getView(int position, View convertView, final ViewGroup parent) {
        if (getItemViewType(position) == TITLE) {
            TitleHolder holder;
            // The list only passes back views of the same type, so a non-null convertView here
            // already holds a TitleHolder.
            if (convertView == null) {
                holder = new TitleHolder();
                convertView = getLayoutInflater().inflate(R.layout.cashier__bank_list_title_item, parent, false);

                holder.title = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            holder.title.setText((String) getItem(position));
        } else {
            BankHolder holder;

            if (convertView == null) {
                holder = new BankHolder();
                convertView = getLayoutInflater().inflate(R.layout.cashier__bank_list_item, null, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.bank_icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tips = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(holder);
            } else {
                holder = (BankHolder) convertView.getTag();
            }

            BankCard bank = ((BankCard) getItem(position));
            holder.name.setText(bank.getName());
            // Empty text hides the tips line completely, so a reused row keeps no old tip.
            String desc = getDesc(bank);
            if (!TextUtils.isEmpty(desc)) {
                holder.tips.setVisibility(View.VISIBLE);
                holder.tips.setText(desc);
                holder.tips.setTextColor(getPayTipsColor(bank, getContext()));
            } else {
                holder.tips.setVisibility(View.GONE);
            }

            // Both views are disabled when the status is an error or the limit is exceeded: paying
            // 500 on a card with a limit of 300 greys out name and tip.
            if (bank.isErrorStatus() || payMoney > bank.getAmount()) {
                //设置无效颜色   如果状态异常或超出限额
                holder.name.setEnabled(false);
                holder.tips.setEnabled(false);
            } else {
                holder.name.setEnabled(true);
                holder.tips.setEnabled(true);
            }

            String url = null;

            if (bank.getIcon() != null) {
                url = bank.getIcon().getEnable();
            }
            // The default picture stays in place while loading and also stands in if the load
            // fails.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).load(ImageTypeUtils.getWebpUrl(url)).error(R.drawable.cashier__bank_default_pic)
                        .placeholder(R.drawable.cashier__bank_default_pic).into(holder.icon);
            } else {
                // Cancelling any pending load on a reused row stops a late image from replacing
                // the default picture.
                Picasso.with(getContext()).cancelRequest(holder.icon);
                holder.icon.setImageResource(R.drawable.cashier__bank_default_pic);
            }
        }
        return convertView;
    }

    //获取支付提示文案字符串
    private String getDesc(BankCard bank) {
        // Being over the limit beats status text: paying 500 against 300 shows the exceed text
        // even if status text exists. The color order differs, because getPayTipsColor checks
        // error status first.
        if (payMoney > bank.getAmount()) {
            return bank.getExceedDesc();
        } else {
            return bank.getStatusInfo();
        }
    }

    //获取支付提示文案颜色
    private int getPayTipsColor(BankCard bank, Context context) {
        Resources res = context.getResources();
        // Checked in order: error status, then over the limit, then event status, then normal.
        if (bank.isErrorStatus()) {
            //如果状态异常
            return res.getColor(R.color.cashier__payment_desc_error);
        } else if (payMoney > bank.getAmount()) {
            //如果超出限额
            return res.getColor(R.color.cashier__payment_desc_beyond_amout);
        } else if (bank.isEventStatus()) {
            //如果是营销状态
            return res.getColor(R.color.cashier__payment_desc_event);
        }
        //如果是正常状态
        return res.getColor(R.color.cashier__payment_desc_normal);
    }

    /**
     * No row reports itself as a header.
     */
    @Override public boolean isSectionHeader(int position) {
        return false;
    }

    @Override public int getSectionForPosition(int position) {
        // Walks back to the nearest title and returns its position, not a section count: with
        // titles at 0 and 4, position 6 gives 4. The loop never checks 0, so any row above the
        // second title falls back to 0.
        for (int i = position; i > 0; i--) {
            if (getItemViewType(i) == TITLE) {
                return i;
            }
        }
        return 0;
    }

    @Override public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        // The section given is the title's list position from getSectionForPosition, so the item
        // is cast to String. An empty title returns convertView unchanged; otherwise a new view is
        // inflated every time.
        String title = (String) getItem(position);
        if (!TextUtils.isEmpty(title)) {
            convertView = getLayoutInflater().inflate(R.layout.cashier__bank_list_title_item, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.name);
            text.setText((String) getItem(position));
        }
        return convertView;

    }

    /**
     * Headers always use the title layout.
     */
    @Override public int getSectionHeaderViewType(int section) {
        return TITLE;
    }

    /**
     * Kept in each title row's tag so a reused row skips findViewById.
     */
    static class TitleHolder {
        TextView title;
    }

    /**
     * Kept in each card row's tag, holding the icon, name and tip views set again on every bind.
     */
    static class BankHolder {
        ImageView icon;
        TextView name;
        TextView tips;
    }
}
