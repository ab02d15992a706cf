package com.dianping.merchant.t.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;

/**
 * One list row of a CommonAdapter: the row is inflated once from the item layout and kept with
 * its holder (as its tag), and each view is looked up by id once and remembered.
 */
public class CommonViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The holder of a recycled row, or a new row's holder when there is none to reuse. */
    public static CommonViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
            return (CommonViewHolder) convertView.getTag();
        }
        return new CommonViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** Shown, or gone (taking no space). */
    public CommonViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The value of a bill detail row (a ShanhuiBillDetailItem). */
    public CommonViewHolder setTextShanhui(int viewId, String text) {
        ((ShanhuiBillDetailItem) getView(viewId)).setValue(text);
        return this;
    }

    /** The title of a bill detail row (a ShanhuiBillDetailItem). */
    public CommonViewHolder setTextShanhuiTitle(int viewId, String title) {
        ((ShanhuiBillDetailItem) getView(viewId)).setTitle(title);
        return this;
    }
}
