package com.sankuai.xm.ui.messagefragment;

import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.ui.adapter.UIMessage;

/**
 * Renders one UIMessage row. An implementation may reuse convertView instead of building a new
 * view.
 */
public interface MessageInterface {
    /**
     * Create and populate a view to show message.
     *
     * @param adapter 真实使用的adapter
     * @param convertView 可复用的view
     * @param position 当前要显示的listview的position
     * @param message 要显示的message
     * @return 生成的view
     */
    View getContentView(BaseAdapter adapter, View convertView, int position, UIMessage message);
}
