package com.meituan.fd.xiaodai.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView adapter base that holds a context and an item list and acts as the click listener
 * for item views. onClick reads an ItemTag stored on the clicked view under that view's own id and
 * hands it to the registered listener. Views without such a tag, and clicks when no listener is
 * set, are ignored.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    protected Context context;
    protected List<T> items;
    private OnItemClickListener2 clickListener;

    public BaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // items must be non-null; a null list throws here.
        return items.size();
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag(v.getId());
        if (obj instanceof ItemTag) {
            ItemTag tag = (ItemTag) obj;
            if (null != clickListener) {
                clickListener.onItemClick(tag);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so long clicks are not consumed.
        return false;
    }

    public static class ItemTag {
        int type;
        int position;

        public ItemTag(int type, int position) {
            this.type = type;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }


    }

    public interface OnItemClickListener2 {
        void onItemClick(ItemTag tag);
    }

}
