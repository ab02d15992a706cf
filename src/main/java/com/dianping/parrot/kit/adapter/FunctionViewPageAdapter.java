/*
 * Splits a list of function entries into pages of eight, each shown as a four-column GridView
 * backed by a FunctionAdapter that starts at page index times eight. The page count is fixed at
 * construction from the list size, and at least one page is reported, so an empty list still shows
 * a blank page. Each grid's tag holds its page number. The shared click listener uses that number
 * to turn a grid position back into a list index, logs a click event and hides the cell's new
 * badge. It then passes the item and a weak reference to the hosting Activity to the item's
 * listener.
 */
package com.dianping.parrot.kit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionViewPageAdapter extends PagerAdapter {

    private int mEmotionLayoutWidth;
    private int mEmotionLayoutHeight;
    int mPageCount = 0;
    List<IFunction> functionItems;
    Context context;

    static {
        b.a("2df0f1ad437d2434a307d6467f7079cf");
    }

    public FunctionViewPageAdapter(int mEmotionLayoutWidth, int mEmotionLayoutHeight, List<IFunction> items) {
        this.functionItems = items;
        this.mEmotionLayoutWidth = mEmotionLayoutWidth;
        this.mEmotionLayoutHeight = mEmotionLayoutHeight;
        // The page count rounds up: 9 items give ceil(1.125) = 2 pages, and 0 items give 0. items
        // must be non-null here.
        this.mPageCount = (int) Math.ceil(items.size() / 8f);
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, whose adapter reports zero cells.
        return mPageCount == 0 ? 1 : mPageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
        // instead of keeping existing ones.
        return PagerAdapter.POSITION_NONE;
    }

    /***
     * 创建grid的一项
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context is kept for the click listener's page key; a click can only come from an
        // instantiated page, so it is set by then.
        context = container.getContext();
        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER);
        GridView gview = new GridView(context);
        gview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        gview.setLayoutParams(lp);
        gview.setGravity(Gravity.CENTER);
        // The page index is read back by functionListener to rebuild the absolute list index.
        gview.setTag(position);
        gview.setOnItemClickListener(functionListener);

        FunctionAdapter adapter = new FunctionAdapter(context, functionItems,
                mEmotionLayoutWidth, mEmotionLayoutHeight, position * 8);
        gview.setAdapter(adapter);
        gview.setNumColumns(4);

        layout.addView(gview);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself, so an identity check matches a view to
        // its page.
        return arg0 == arg1;
    }

    /**
     * grid中点击监听
     */
    private AdapterView.OnItemClickListener functionListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = parent.getTag();
            int pos = position;
            if (tag instanceof Integer) {
                // Position 2 on page 1 maps to list index 10.
                pos = position + (Integer) tag * 8;
            }
            IFunction item = functionItems.get(pos);
            // Items without a listener are ignored, with no event logged. The grid's context is
            // cast to Activity for the callback, so the pager must be hosted in one.
            if (null != item && null != item.getListener()) {

                /********MCLog********/

                try {

                    // A failure in logging or badge hiding is printed and does not stop the
                    // listener call that follows.
                    Map<String, Object> valLab = new HashMap<>();
                    valLab.put("biz_id", item.getType());
                    valLab.put("account_id", BellKit.getInstance().getAccountId());
                    valLab.put("shop_id", item.getShopId());
                    valLab.put("userid", item.getUserId());
                    valLab.put("messagetype", item.getUserId());
                    String bid = AppUtil.generatePageInfoKey(context);
                    Statistics.getChannel("cbg").writeModelClick(bid, "b_nicl6hd4",
                            valLab, "c_klntexcw");
                    //清除小红点提示
                    ImageView tagImage = (ImageView) view.findViewById(R.id.function_tag);
                    // The badge is looked up inside the clicked cell and set to GONE, but a later
                    // rebind shows it again while isShowNew still returns true.
                    if (null != tagImage) {
                        tagImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /********MCLog********/

                item.getListener().onFunctionSelected(item, new WeakReference<>((Activity) parent.getContext()));
            }
        }
    };
}
