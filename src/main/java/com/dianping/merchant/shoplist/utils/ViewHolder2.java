/*
 * Binds a holder to an inflated list row by storing it as the row's tag, so a recycled row view
 * gives back the same holder. It also caches child views by id in a SparseArray to avoid repeated
 * findViewById lookups. get either inflates a new row or reuses the tagged holder and updates its
 * position; setText2 returns the holder so calls can be chained.
 */
package com.dianping.merchant.shoplist.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder2 {

    private View rootView;
    private SparseArray<View> views;
    private Context context;
    private int position;

    static {
        com.meituan.android.paladin.b.a("aeed2729f1dd498484539e9ea46b3686");
    }

    private ViewHolder2(Context context, ViewGroup parent, int layoutId, int position) {
        this.rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.context = context;
        this.position = position;
        // Storing the holder in the tag is what lets get recover it from a recycled convertView.
        this.rootView.setTag(this);
        this.views = new SparseArray<>();
    }

    /**
     * A non-null view must be one inflated by this class, because its tag is cast straight to
     * ViewHolder2.
     */
    public static ViewHolder2 get(Context context, View view, ViewGroup parent, int layoutId, int position) {
        if (view == null) {
            return new ViewHolder2(context, parent, layoutId, position);
        } else {
            ViewHolder2 holder = (ViewHolder2) view.getTag();
            holder.position = position;
            return holder;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Each id is looked up in the row only once; if findViewById returns null, null is cached
        // and the lookup runs again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * The id must refer to a TextView, because the generic result is assigned to TextView and a
     * different view type fails the cast.
     */
    public ViewHolder2 setText2(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    public View getRootView() {
        return rootView;
    }

}
