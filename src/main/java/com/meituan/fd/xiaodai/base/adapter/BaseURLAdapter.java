/*
 * Adapter that shows each string of the list in a TextView row and routes clicks through
 * BaseAdapter.onClick. Each holder is created with this adapter as its text view's click listener.
 * Binding stores an ItemTag of type 0 with the row position, so a click reports that position.
 */
package com.meituan.fd.xiaodai.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.List;

public class BaseURLAdapter extends BaseAdapter<String> {

    static {
        b.a("4b21a21d2c6e267e19c7420128c298a0");
    }

    /**
     * Takes a raw List whose elements must be Strings, or binding fails with a cast error.
     */
    public BaseURLAdapter(Context context, List items) {
        super(context, items);
    }


    class UrlViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public UrlViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.desc_txt);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUrlViewHolder(parent, viewType);
    }

    public UrlViewHolder createUrlViewHolder(ViewGroup parent, int viewType) {
        UrlViewHolder holder = new UrlViewHolder(LayoutInflater.from(context).inflate(b.a(R.layout.xiaodai_base_item_env_config), parent, false));
        holder.textView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UrlViewHolder urlViewHolder = (UrlViewHolder) holder;
        urlViewHolder.textView.setTag(urlViewHolder.textView.getId(), position);
        String url = items.get(position);
        urlViewHolder.textView.setText(url);
        // The text view was found by R.id.desc_txt, so this key matches the one used above. The
        // ItemTag replaces the Integer and is what onClick reads.
        urlViewHolder.textView.setTag(R.id.desc_txt, new ItemTag(0, position));
    }
}
