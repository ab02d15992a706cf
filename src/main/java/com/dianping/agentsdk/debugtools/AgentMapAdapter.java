/*
 * Shows AgentItem entries in a list, one row per item with its agent key and class name. Rows are
 * inflated by createItemView, which stores a ViewHolder2 as the view's tag, and getView reuses
 * recycled rows by reading that tag back.
 */
package com.dianping.agentsdk.debugtools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.List;

public class AgentMapAdapter extends BaseAdapter {

    private List<AgentItem> items = new ArrayList<AgentItem>();
    private Context context;

    public AgentMapAdapter(Context context, List<AgentItem> items) {
        // The caller's list is kept by reference, so clear() empties the caller's list too and
        // outside changes show up on the next getCount.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        // Does not notify observers; call notifyDataSetChanged afterwards so the list stops asking
        // for removed positions.
        items.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AgentItem item = (AgentItem) getItem(position);

        ViewHolder2 viewHolder = null;
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        // A recycled convertView must come from createItemView, or the tag is missing and the next
        // line throws NullPointerException.
        viewHolder = (ViewHolder2) convertView.getTag();

        viewHolder.keyView.setText(item.agentKey);
        viewHolder.classNameView.setText(item.className);

        return convertView;
    }

    private View createItemView(ViewGroup parent) {

        View convertView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.agentmap_list_item), parent, false);
        ViewHolder2 viewHolder = new ViewHolder2();
        viewHolder.keyView = (TextView) convertView.findViewById(R.id.agentmap_item_agentkey);
        viewHolder.classNameView = (TextView) convertView.findViewById(R.id.agentmap_item_agent_classname);
        convertView.setTag(viewHolder);

        return convertView;
    }

    // Use ViewHolder pattern
    class ViewHolder2 {
        TextView keyView;
        TextView classNameView;
    }
}
