/*
 * List adapter that renders Item2 entries as a name row with a check mark visible only for
 * selected entries, using a configurable left padding and row layout. The list is held by
 * reference, and setItems and setPaddingLeft redraw only on a real change. createItems builds
 * entries from strings, optionally preselecting those matching the current international code
 * label, and getSelectedCode turns the first selected entry back into a code string, falling back
 * to that label.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.theme.ThemeHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PopupListAdapter<T> extends BaseAdapter {
    private int paddingLeft;
    private final Context context;
    private List<Item2<T>> items;
    @LayoutRes
    private int itemLayout;

    static {
        com.meituan.android.paladin.b.a("6ce19deed6a349461df5f449bdc79a8a");
    }

    public PopupListAdapter(Context context, List<Item2<T>> items) {
        this(context, items, com.meituan.android.paladin.b.a(R.layout.epassport_popup_list_item));
    }

    public PopupListAdapter(Context context, List<Item2<T>> items, @LayoutRes int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    /**
     * Null is ignored and the current list kept; the same instance returns without a redraw, so
     * in-place edits need notifyDataSetChanged called separately.
     */
    public void setItems(List<Item2<T>> items) {
        if (items != null) {
            //判空
            if (items == this.items) {
                return;
            }
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public List<Item2<T>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        View view;
        // A new row inflates the layout once, caches its three child views in a holder stored as
        // the tag, and applies the themed check drawable; recycled rows reuse that holder.
        if (null == convertView) {
            holder = new ViewHolder2();
            view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder.rootView = (ViewGroup) view.findViewById(R.id.rootView);
            holder.nameView = (TextView) view.findViewById(R.id.biz_list_item_country_tv);
            holder.checkView = (ImageView) view.findViewById(R.id.biz_list_item_selected_iv);
            holder.checkView.setBackgroundResource(ThemeHolder.theme.getListSelectedIcon());
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder2) view.getTag();
        }
        final Item2<T> item = items.get(position);
        holder.nameView.setText(item.getText());
        // Only the left padding is replaced. Visibility below is set on every bind because
        // recycled rows keep the previous item's state.
        holder.rootView.setPadding(paddingLeft, holder.rootView.getPaddingTop(),
                holder.rootView.getPaddingRight(), holder.rootView.getPaddingBottom());
        holder.checkView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Returns null, not an empty list, for null or empty input. When selectCurrentCountryCode is
     * true, every text equal to the current label is marked selected, so duplicates are selected
     * together.
     */
    public static List<Item2> createItems(List<String> texts, boolean selectCurrentCountryCode) {
        if (null == texts || texts.size() == 0) {
            return null;
        }
        List<Item2> items = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            Item2 item = new Item2();
            item.setText(texts.get(i));
            if (selectCurrentCountryCode &&
                    InterCodeHelper.getCurrentInterCodeLabel().equals(texts.get(i))) {
                item.setSelected(true);
            }
            items.add(item);
        }
        return items;
    }


    /**
     * Pairs display text with an optional typed value and a selection flag; the adapter reads only
     * text, value and selected.
     */
    public static class Item2<T> {

        private String text;
        private String code;
        private T value;
        private boolean selected;

        public Item2() {
        }

        public Item2(String text, String code, T value) {
            this.text = text;
            this.code = code;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public T getValue() {
            return value;
        }
    }

    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder2 {
        ViewGroup rootView;
        TextView nameView;
        ImageView checkView;
    }

    /**
     * 获取选中项的code，无选中项则返回默认
     */
    public String getSelectedCode() {
        // The first selected item decides: a positive Integer value gets a leading plus, e.g. 44
        // gives "+44"; zero, negative or non-Integer values give the item's text. No items or none
        // selected returns the current label.
        if (items == null || items.isEmpty()) {
            return InterCodeHelper.getCurrentInterCodeLabel();
        }
        for (Item2<T> item : items) {
            if (item.selected) {
                if (item.getValue() instanceof Integer && ((Integer) item.getValue()).intValue() > 0) {
                    return String.format(Locale.getDefault(), "+%d", (Integer) item.getValue());
                }
                return item.getText();
            }
        }
        return InterCodeHelper.getCurrentInterCodeLabel();
    }
}
