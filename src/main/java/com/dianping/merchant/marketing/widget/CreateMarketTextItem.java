/*
 * Builds a table row with a clickable title item and a text detail block beneath it. showDetail
 * sets the text and reveals the block, and hideDetail hides it again. The title and subtitle can
 * come from XML attributes.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.widget.TableView;
import com.dianping.market_dppos.R;
import com.dianping.widget.view.NovaBasicSingleItem;

public class CreateMarketTextItem extends TableView {

    NovaBasicSingleItem basicSingleItem;
    LinearLayout detailLinearLayout;
    TextView textView;

    public CreateMarketTextItem(Context context) {
        super(context);
        initView(context);
    }

    public CreateMarketTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first, so the inner item exists before the XML strings are applied.
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CreateMarketTextItem);
        String title = a.getString(R.styleable.CreateMarketTextItem_CreateMarketTextItemTitle);
        String subTitle = a.getString(R.styleable.CreateMarketTextItem_CreateMarketTextItemSubTitle);
        a.recycle();
        basicSingleItem.setTitle(title);
        basicSingleItem.setSubTitle(subTitle);
    }

    /**
     * A subclass can swap the layout here, provided it keeps the ids that initView looks up.
     */
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.create_market_text_item, this);
    }

    /**
     * Exposes the inner item, so callers can change it beyond its title and subtitle.
     */
    public NovaBasicSingleItem getBasicSingleItem(){
        return basicSingleItem;
    }

    void initView(Context context) {
        inflateLayout(context);
        basicSingleItem = (NovaBasicSingleItem) findViewById(R.id.item);
        detailLinearLayout = (LinearLayout) findViewById(R.id.detail);
        textView = (TextView) findViewById(R.id.text);
    }

    /**
     * Clicks are forwarded to the inner item only, not to the detail block.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        basicSingleItem.setOnClickListener(l);
    }

    /**
     * The text is set before the block becomes visible, so it never shows stale text.
     */
    public void showDetail(String text) {
        textView.setText(text);
        detailLinearLayout.setVisibility(VISIBLE);
    }

    public void hideDetail() {
        detailLinearLayout.setVisibility(GONE);
    }
}
