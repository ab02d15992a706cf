/*
 * Defines the item logic an adapter hands off to: the delegate creates holders, binds them by
 * position and reports the item count. This lets the same item code fill any adapter that drives
 * it.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface AdapterDelegate<H extends AdapterDelegate.ViewHolder> {
    /**
     * 创建ViewHolder
     */
    H createViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定ViewHolder
     */
    void bindViewHolder(H holder, int position);

    /**
     * 获取Item个数
     */
    int getItemCount();

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 带ImageView的ViewHolder
     */
    class ImageViewHolder extends ViewHolder {
        public View imageView;
        public ImageViewHolder(View itemView, int imageViewId) {
            super(itemView);
            // The image child is found once here, so binding code can reach it without searching
            // again. It is null when itemView has no child with imageViewId.
            imageView = itemView.findViewById(imageViewId);
        }
    }
}
