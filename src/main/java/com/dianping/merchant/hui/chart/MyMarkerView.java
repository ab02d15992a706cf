/*
 * Shows the highlighted chart entry's data as text inside a background whose drawable, height and
 * width depend on the entry's x index and text length. The first point, middle points and the
 * final two points each get their own look and horizontal anchoring. refreshContent stores the x
 * index in postion, and getXOffset and getYOffset read it, so they rely on refreshContent having
 * run for the current highlight. maxConut, set by the constructor or the setter, marks where the
 * end region starts.
 */
package com.dianping.merchant.hui.chart;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.merchant.hui.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * 自定义马克点
 */
public class MyMarkerView extends MarkerView {
    private TextView tvContent;
    private RelativeLayout bg;

    /**
     * X index of the last refreshed non-candle entry, read later by the offset methods.
     */
    private int postion;

    /**
     * A value of 1 or less turns off the end-region handling.
     */
    private int maxConut;

    public void setMaxConut(int maxConut) {
        this.maxConut = maxConut;
    }

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
        bg = (RelativeLayout) findViewById(R.id.background);
    }

    public MyMarkerView(Context context, int layoutResource, int maxConut) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
        bg = (RelativeLayout) findViewById(R.id.background);
        this.maxConut = maxConut;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Candle entries only show their high value and leave the background size and drawable
            // as they were.
            tvContent.setText("" + ce.getHigh());
        } else {
            postion = e.getXIndex();

            //最后一个，换背景
            RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) bg.getLayoutParams();
            // The last two indices count as the end: with maxConut 10, indices 8 and 9 get the 20
            // dp marker3. Index 0 gets the same, and every other positive index gets the 25 dp
            // marker2. A negative index matches none of these and keeps the previous height and
            // drawable.
            if (maxConut > 1 && postion >= maxConut - 2) {
                params11.height = (int) Utils.convertDpToPixel(20f);
                bg.setBackgroundResource(R.drawable.marker3);
            } else if (postion > 0) {
                //中间的点
                params11.height = (int) Utils.convertDpToPixel(25f);
                bg.setBackgroundResource(R.drawable.marker2);
            } else if (postion == 0) {
                //第一个点
                params11.height = (int) Utils.convertDpToPixel(20f);
                bg.setBackgroundResource(R.drawable.marker3);
            }

            // The data is shown through string concatenation, so null data prints as "null".
            tvContent.setText("" + e.getData());
            // Text longer than six characters is shrunk from 12 to 9 so it fits.
            if (tvContent.getText().length() > 6) {
                tvContent.setTextSize(9f);
            } else {
                tvContent.setTextSize(12f);
            }
            // Width grows 7 dp per character, so "12345" gives 35 dp converted to pixels, with the
            // text size already chosen above.
            params11.width = (int) Utils.convertDpToPixel(tvContent.getText().length() * 7);
            bg.setLayoutParams(params11);

        }
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        if (maxConut > 1 && postion >= maxConut - 2) {
            return -(getWidth());
        } else if (postion == 0) {
            return 0;
        } else {
            return -(getWidth() / 2);
        }
    }

    @Override
    public int getYOffset() {

        // this will cause the marker-view to be above the selected value
        if (maxConut > 1 && postion == maxConut - 1) {
            return -getHeight();
        }
        return -getHeight();
    }
}
