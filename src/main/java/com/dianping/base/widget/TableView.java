/*
 * Re-exposes the parent table's item clicks through a listener that receives this subclass instead
 * of the parent type.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The name some screens use for the table of com.dianping.widget; its listener hands over this
 * type.
 */
public class TableView extends com.dianping.widget.TableView {

    public interface OnItemClickListener {
        void onItemClick(TableView tableView, View view, int position, long id);
    }

    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener goes straight down and clears the parent's listener. Otherwise the
        // wrapper forwards each click with TableView.this in place of the parent's table argument.
        super.setOnItemClickListener(listener == null ? null : new com.dianping.widget.TableView.OnItemClickListener() {
            @Override
            public void onItemClick(com.dianping.widget.TableView tableView, View view, int position, long id) {
                listener.onItemClick(TableView.this, view, position, id);
            }
        });
    }
}
