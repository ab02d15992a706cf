/*
 * Renders one page of up to eight function entries from a shared list, starting at startIndex, as
 * grid cells sized from the enclosing panel's dimensions. The constructor derives the cell width
 * (a quarter of the panel width), the cell height (half the panel height, set only for a non-null
 * list) and the icon box from them. getView inflates and sizes a cell once and caches its child
 * views in a FunctionViewHolder through the view tag. It then binds the icon, new badge and label,
 * and writes an exposure event for the item. Item ids are absolute list indices, so the page
 * offset is carried by every position.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionAdapter extends BaseAdapter {

    private Context mContext;
    private List<IFunction> functionItemList;

    private int startIndex;
    private float mPerWidth;
    private float mPerHeight;
    private float mIvSize;
    private int mEmotionLayoutWidth;
    private int mEmotionLayoutHeight;

    static {
        b.a("a5462b8e7bc69dfcc8328605a557ad43");
    }

    public FunctionAdapter(Context mContext, List<IFunction> functionItemList,
                           int mEmotionLayoutWidth, int mEmotionLayoutHeight, int startIndex) {
        this.mContext = mContext;
        this.functionItemList = functionItemList;
        this.startIndex = startIndex;
        this.mEmotionLayoutWidth = mEmotionLayoutWidth;
        this.mEmotionLayoutHeight = mEmotionLayoutHeight;
        // The layout is four columns by two rows; a 400x200 panel gives 100x100 cells.
        this.mPerWidth = mEmotionLayoutWidth * 1.0f / 4.0f;
        // With a null list mPerHeight stays 0, which makes mIvSize 0 as well.
        if (functionItemList != null) {
            this.mPerHeight = this.mEmotionLayoutHeight * 1.0F / 2.0F;
        }
        // The icon box is 90% of the smaller cell side; 100x100 cells give 90.
        this.mIvSize = Math.min(this.mPerWidth * 0.9F, this.mPerHeight * 0.9F);

    }

    @Override
    public int getCount() {
        // The count is capped at eight cells per page; 11 items with startIndex 8 give 3.
        return Math.min(functionItemList.size() - startIndex, 8);
    }

    @Override
    public Object getItem(int position) {
        // position is page-relative, and startIndex shifts it to the index in the shared list.
        return functionItemList.get(startIndex + position);
    }

    @Override
    public long getItemId(int position) {
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder holder;
        // Only newly inflated cells are sized here; recycled cells reuse the holder from their tag
        // and keep the sizes already set.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(b.a(R.layout.item_function_parrot), null);
            holder = new FunctionViewHolder();
            holder.function_item = (LinearLayout) convertView.findViewById(R.id.function_item);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.function_image);
            holder.mTage = (ImageView) convertView.findViewById(R.id.function_tag);
            holder.mTextView = (TextView) convertView.findViewById(R.id.function_text);
            // A list of more than eight items spans several pages, and each cell is then made 14dp
            // shorter than its half-height share.
            if (null != functionItemList && functionItemList.size() > 8) {
                holder.function_item.getLayoutParams().height = (int) (mPerHeight - BellEmotionKit.dip2px(14.f));
            } else {
                holder.function_item.getLayoutParams().height = (int) (this.mPerHeight);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
            // The image is a square two-thirds of the icon box; a 90px box gives 60px.
            layoutParams.height = (int) (this.mIvSize / 3.0F * 2.0F);
            layoutParams.width = (int) (this.mIvSize / 3.0F * 2.0F);
            convertView.setTag(holder);
        } else {
            holder = (FunctionViewHolder) convertView.getTag();
        }

        final int itemIndex = startIndex + position;
        // Positions past the end of the list return the cell without binding, so a recycled view
        // keeps its earlier content.
        if (itemIndex >= functionItemList.size()) {
            return convertView;
        }
        IFunction item = functionItemList.get(itemIndex);
        if (item == null) {
            return convertView;
        }

        // A remote icon loads with the default resource as placeholder; otherwise the default
        // resource is shown directly.
        if (item.getRemoteIcon() != null) {
            BellKit.getInstance().getImageLoader().loadImageWithPlaceholder(mContext, holder.mImageView,
                    item.getRemoteIcon(), item.getDefIconId());
        } else {
            holder.mImageView.setImageResource(item.getDefIconId());
        }
        if (item.isShowNew()) {
            holder.mTage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's layout space, so the icon and label don't shift between
            // items.
            holder.mTage.setVisibility(View.INVISIBLE);
        }
        holder.mTextView.setText(item.getName());


        /********MCLog********/
        try {

            // The exposure event is written on every getView call, including rebinds on scroll,
            // and any exception is printed and swallowed so the cell is still returned.
            Map<String, Object> valLab = new HashMap<>();
            valLab.put("biz_id", item.getType());
            valLab.put("account_id", BellKit.getInstance().getAccountId());
            valLab.put("shop_id", item.getShopId());
            valLab.put("userid", item.getUserId());
            valLab.put("messagetype", item.getUserId());
            String bid = AppUtil.generatePageInfoKey(mContext);
            Statistics.getChannel("cbg").writeModelView(bid, "b_ooaq8yfy",
                    valLab, "c_klntexcw");
        } catch (Exception e) {
            e.printStackTrace();
        }
        /********MCLog********/

        return convertView;
    }

    /**
     * Holds the four child views looked up once at inflation; it is stored as the cell view's tag.
     */
    class FunctionViewHolder {
        public ImageView mImageView;
        public TextView mTextView;
        public ImageView mTage;
        public LinearLayout function_item;
    }
}
