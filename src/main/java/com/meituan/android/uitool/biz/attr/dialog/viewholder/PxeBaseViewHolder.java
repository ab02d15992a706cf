/*
 * Base RecyclerView holder for attribute-dialog rows; subclasses fix the key and value types and
 * fill their views in bind.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;

public abstract class PxeBaseViewHolder<K, V> extends RecyclerView.ViewHolder{

    public PxeBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(PxeBaseAttr<K,V> data);

}
