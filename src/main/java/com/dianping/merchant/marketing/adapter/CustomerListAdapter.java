/*
 * Adapter for a list of customer groups, each row showing the group name, its approximate size and
 * a radio-style icon. selectedPos marks the one row whose icon is drawn pressed. setSelectedPos
 * and setData both call notifyDataSetChanged so the list redraws.
 */
package com.dianping.merchant.marketing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.market_dppos.R;
import com.dianping.utils.StringConvertUtils;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectedPos = -1;
    private List<DPObject> customerList;
    private Context context;

    public CustomerListAdapter(Context context, List<DPObject> customerList) {
        this.context = context;
        this.customerList = customerList;
    }

    @Override
    public int getCount() {
        // customerList must not be null; the constructor and setData store whatever list they are
        // given.
        return customerList.size();
    }

    @Override
    public DPObject getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
        notifyDataSetChanged();
    }

    public void setData(List<DPObject> customerList){
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CustomerHolder customerHolder;
        // A row is inflated and its holder stored as the tag only when no view is recycled;
        // recycled rows reuse the holder from their tag.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.quesion_category_item,null);
            customerHolder = new CustomerHolder();
            customerHolder.customer_push_name = (TextView)view.findViewById(R.id.customer_push_name);
            customerHolder.customer_push_amount = (TextView)view.findViewById(R.id.customer_push_amount);
            customerHolder.customer_push_icon = (ImageView)view.findViewById(R.id.customer_push_icon);
            view.setTag(customerHolder);
        }else{
            customerHolder = (CustomerHolder)view.getTag();
        }

        DPObject customer = getItem(position);
        customerHolder.customer_push_name.setText(customer.getString("UserGroupName"));
        // The group size, formatted by StringConvertUtils.setCount, is shown in brackets after the
        // prefix 约.
        customerHolder.customer_push_amount.setText("(约"+StringConvertUtils.setCount(customer.getInt("UserGroupSize"))+")");

        // The icon is reset to normal first because a recycled row may still show the pressed icon
        // of a row that was selected before.
        customerHolder.customer_push_icon.setImageResource(R.drawable.rad_normal);

        if(position == selectedPos) {
            customerHolder.customer_push_icon.setImageResource(R.drawable.rad_pressed);
        }

        return view;
    }

    private class CustomerHolder{
        private TextView customer_push_name;
        private TextView customer_push_amount;
        private ImageView customer_push_icon;
    }
}
