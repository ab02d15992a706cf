/*
 * Lists the entrance groups as sections, where each row has a header and a nested grid filled by a
 * new AllEntranceGridViewAdapter over that group's entries. The header comes from the group's
 * first entry. A recent entry gets a small icon, gray text, a gray background and the title 最近使用
 * (recently used). A group named 待开通功能 gets a gray marker, and any other group gets an orange
 * marker with its GroupName. Rows are recycled, so each holder records its inflated title colors,
 * icon size and background, and resetRecentStyle restores them before every bind.
 */
package com.dianping.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.widget.MeasuredGridView;
import com.dianping.dppos.R;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.util.ViewUtils;
import com.meituan.android.paladin.b;

import java.util.LinkedList;
import java.util.List;

public class AllEntranceListViewAdapter extends BasicAdapter {

    private Context mContext;
    /**
     * Holds one list per section, and the header is taken from element 0 of each. It must not be
     * null, since getCount reads its size directly.
     */
    private LinkedList<List<CommonEntranceEntity>> linkedSortList;

    static {
        b.a("27f3242a27336e3ae1d970f2e4cf6779");
    }

    public AllEntranceListViewAdapter(Context context, LinkedList<List<CommonEntranceEntity>> linkedSortList) {
        super();
        this.mContext = context;
        this.linkedSortList = linkedSortList;
    }

    @Override
    public int getCount() {
        return linkedSortList.size();
    }

    @Override
    public Object getItem(int position) {
        return linkedSortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        try {
            if (convertView != null) {
                // The tag comes from the holder stored when this row was first inflated.
                holder = (CategoryViewHolder) convertView.getTag();
            } else {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(b.a(R.layout.item_sort_category), null);
                holder.categoryTitle = (TextView) convertView.findViewById(R.id.category_title);
                holder.titleImage = (ImageView) convertView.findViewById(R.id.title_image);
                holder.categoryGridView = (MeasuredGridView) convertView.findViewById(R.id.category_grid_view);
                holder.entranceLayout = (LinearLayout) convertView.findViewById(R.id.entrance_layout);
                // These defaults are captured once at inflation, before any bind alters them, so
                // resetRecentStyle can undo the recent-section styling.
                holder.defaultTitleColors = holder.categoryTitle.getTextColors();
                holder.defaultIconWidth = holder.titleImage.getLayoutParams().width;
                holder.defaultIconHeight = holder.titleImage.getLayoutParams().height;
                holder.defaultLayoutBackground = holder.entranceLayout.getBackground();

                convertView.setTag(holder);
            }
            // An empty group skips all binding, so a recycled row keeps whatever it showed before.
            if (null != linkedSortList && linkedSortList.size() > position && linkedSortList.get(position).size()
                    > 0) {
                // Resetting first keeps a row reused from the recent section from carrying its
                // small icon, gray text and background into other groups.
                resetRecentStyle(holder);
                if (linkedSortList.get(position).get(0).isRecent) {
                    ViewGroup.LayoutParams para = holder.titleImage.getLayoutParams();
                    // Both sides are set to 15dp in pixels, for example about 30px at density 2.
                    para.height = para.width = ViewUtils.dip2px(mContext, 15.0F);
                    holder.titleImage.setLayoutParams(para);
                    holder.titleImage.setBackgroundResource(b.a(R.drawable.recent));
                    holder.categoryTitle.setText("最近使用");
                    holder.categoryTitle.setTextColor(0xff999999);
                    holder.entranceLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_background));
                } else if (!TextUtils.isEmpty(linkedSortList.get(position).get(0).GroupName)
                        && linkedSortList.get(position).get(0).GroupName.equals("待开通功能")) {
                    holder.categoryTitle.setText("待开通功能");
                    holder.titleImage.setBackgroundColor(0xffcccccc);
                } else {
                    holder.titleImage.setBackgroundColor(0xffff6633);
                    holder.categoryTitle.setText(linkedSortList.get(position).get(0).GroupName);
                }
                if (holder.categoryGridView != null) {
                    // A fresh grid adapter is made on each bind, so a recycled row's grid shows
                    // the current group's entries.
                    AllEntranceGridViewAdapter gridAdapter = new AllEntranceGridViewAdapter(mContext, linkedSortList
                            .get(position));
                    holder.categoryGridView.setAdapter(gridAdapter);
                }
            }

        } catch (Exception e) {
            // Any failure is printed, and convertView is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Restores only the icon size, title color and layout background. Each branch in getView sets
     * the icon's background itself.
     */
    private void resetRecentStyle(CategoryViewHolder holder) {
        ViewGroup.LayoutParams para = holder.titleImage.getLayoutParams();
        para.width = holder.defaultIconWidth;
        para.height = holder.defaultIconHeight;
        holder.titleImage.setLayoutParams(para);
        holder.categoryTitle.setTextColor(holder.defaultTitleColors);
        holder.entranceLayout.setBackgroundDrawable(holder.defaultLayoutBackground);
    }

    class CategoryViewHolder {
        private ColorStateList defaultTitleColors;
        private int defaultIconWidth;
        private int defaultIconHeight;
        private Drawable defaultLayoutBackground;
        private TextView categoryTitle;
        private ImageView titleImage;
        private MeasuredGridView categoryGridView;
        private LinearLayout entranceLayout;

    }
}
