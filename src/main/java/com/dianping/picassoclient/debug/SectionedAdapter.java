/*
 * Joins several adapters into one list, with each section preceded by a header row that names it.
 * Positions are flat: a section takes one header row plus its adapter's rows, in the order the
 * sections were added. getItem, getItemViewType and getView each walk the sections, subtracting
 * these sizes to find the row. Headers use view type 0 and are disabled, so they cannot be
 * clicked.
 */
package com.dianping.picassoclient.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.dianping.dppos.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {

    /**
     * LinkedHashMap keeps insertion order, which must match the order of header names in
     * headerAdapter for the headers to line up.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headerAdapter;

    static {
        com.meituan.android.paladin.b.a("fd96eb31ec29f5e2afc7a8effd379f62");
    }

    public SectionedAdapter(Context context) {
        headerAdapter = new ArrayAdapter<String>(context, com.meituan.android.paladin.b.a(R.layout.list_section_header));
    }

    /**
     * Section names should be unique: a repeated name replaces the map entry but adds a second
     * header label.
     */
    public void addSection(String section, Adapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        // Example with sections of 2, 0 and 1 items: positions 0 to 2 are the first header and its
        // items, 3 is the second header, 4 is the third header and 5 is its item; for position 5
        // the walk subtracts 3 and 1, leaving 1, which maps to item 0 of the third adapter.
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return 0;
            }
            if (position < size) {
                // Item types are shifted past type 0 and past all types of earlier sections; with
                // one type per section they come out as 1, 2, 3 and so on.
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headerAdapter.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
