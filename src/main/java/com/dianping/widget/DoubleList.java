/*
 * A two-column picker: the left list shows cities with one highlighted as selected, and the right
 * list shows the shops for that selection. Callers fill the cities with setCities. When a city is
 * tapped, they pass its shops and position to setShops, which moves the highlight, scrolls to the
 * city and replaces the shop list's contents. Both adapters read lists that this view owns, and
 * the caller's lists are copied into them.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleList extends LinearLayout {

    private Context context;
    private CityListAdapter cityListAdapter;
    private ArrayAdapter<String> shopListAdapter;
    private ListView shopListView;
    private ListView cityListView;
    private List<String> cities;
    private List<String> shops;

    public DoubleList(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
    }

    public DoubleList(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        inflateView(context);
    }

    /**
     * Both constructors call this. The backing lists exist before the adapters are created. The
     * ArrayAdapter is given the shops list itself, so clearing and refilling that list followed by
     * notifyDataSetChanged updates the right column.
     */
    protected void inflateView(Context context) {
        inflate(context, R.layout.doublelist_layout, this);
        cities = new ArrayList<String>();
        shops = new ArrayList<String>();
        cityListView = (ListView) findViewById(R.id.city_list);
        cityListAdapter = new CityListAdapter();
        cityListView.setAdapter(cityListAdapter);
        shopListView = (ListView) findViewById(R.id.shop_list);
        shopListAdapter = new ArrayAdapter<String>(context, R.layout.fragment_contacts_shop_city_item,
                R.id.type, shops);
        shopListView.setAdapter(shopListAdapter);
    }

    /**
     * position is not checked against the city count. The given shops are copied one by one into
     * the owned list.
     */
    public void setShops(List<String> list, int position) {
        cityListAdapter.setSelectedPosition(position);
        cityListView.setSelection(position);
        shops.clear();
        for (String shop : list) {
            shops.add(shop);
        }
        shopListAdapter.notifyDataSetChanged();
    }

    /**
     * The cities are copied into the view's own list, which CityListAdapter reads on each call.
     */
    public void setCities(List<String> citys) {
        cities.clear();
        cities.addAll(citys);
        cityListAdapter.notifyDataSetChanged();
    }

    public void setCityItemClickListener(AdapterView.OnItemClickListener click) {
        cityListView.setOnItemClickListener(click);
    }

    public void setShopItemClickListener(AdapterView.OnItemClickListener click) {
        shopListView.setOnItemClickListener(click);
    }

    /**
     * Reads the outer cities list directly. selectedPosition starts at 0, so the first city is
     * highlighted until setShops sets another.
     */
    private class CityListAdapter extends BaseAdapter {
        private int selectedPosition;

        public int getCount() {
            return cities.size();
        }

        public String getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Reuses the given row and its Holder when there is one. The arrow is always hidden. The
         * selected row gets its own text color and background, and the other rows use the gray
         * background color.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            CityListAdapter.Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_shop_city_item, null);
                holder = new CityListAdapter.Holder();
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_imageview);
                holder.shopLayout = (RelativeLayout) convertView.findViewById(R.id.shop_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (CityListAdapter.Holder) convertView.getTag();
            }
            holder.arrow.setVisibility(View.GONE);
            if (selectedPosition == position) {
                holder.type.setTextColor(-65536);
                holder.shopLayout.setBackgroundColor(-1);
            } else {
                holder.type.setTextColor(-16777216);
                holder.shopLayout.setBackgroundColor(getResources().getColor(R.color.gray_background));
            }
            holder.type.setText(cities.get(position));
            return convertView;
        }

        /**
         * Redraws the list at once so the highlight moves to the new row.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views so a reused row skips findViewById.
         */
        public class Holder {
            TextView type;
            ImageView arrow;
            RelativeLayout shopLayout;

            public Holder() {
            }
        }
    }
}
