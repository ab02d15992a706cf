/*
 * Shows the function items from FunctionManager as pages in a ViewPager with a page indicator.
 * initView inflates the layout and fills the pager once. initListener then updates the indicator
 * on scroll; it uses mVpFunction, so initView must run first.
 */
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.adapter.FunctionViewPageAdapter;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.FunctionManager;
import com.dianping.parrot.kit.widget.EFLayout;
import com.meituan.android.paladin.b;

public class FunctionLayout extends EFLayout {

    static {
        b.a("90b780c248d346cddd3d171ffb032e70");
    }

    /**
     * Declared here, so it hides any inherited context field; assigned only after the super
     * constructor returns.
     */
    private Context mContext;
    private ViewPager mVpFunction;
    FunctionViewPageAdapter adapter;

    public FunctionLayout(Context context) {
        this(context, null);
    }

    public FunctionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(b.a(R.layout.layout_function), this);
        mVpFunction = (ViewPager) this.findViewById(R.id.bell_view_page);
        mLlPageNumber = (LinearLayout) findViewById(R.id.bell_ll_page_number);

        fillVpFunction();
    }

    private void fillVpFunction() {
        // 填充ViewPager的数据适配器
        adapter = new FunctionViewPageAdapter(
                mMeasuredWidth,
                mMeasuredHeight,
                FunctionManager.getInstance().getFunctionItems());
        mVpFunction.setAdapter(adapter);

        mLlPageNumber.removeAllViews();
    }

    /**
     * Relays to the adapter after the function items change; before initView builds the adapter it
     * does nothing.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        mVpFunction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setCurPageCommon(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Eight items per page, rounded up: 10 items give ceil(1.25) = 2 pages, 8 give exactly 1, and
     * 0 items give 0.
     */
    private void setCurPageCommon(int position) {
        setCurPage(position, (int) Math.ceil(FunctionManager.getInstance().getFunctionItems().size() / 8f));
    }

    /**
     * Fixed height, unrelated to the item count.
     */
    public int getLayoutHeight() {
        return BellEmotionKit.dip2px(220);
    }
}
