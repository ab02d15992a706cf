/*
 * Chart marker that shows the highlighted entry's value in a bubble. Its background, size and
 * horizontal offset depend on where the entry sits on the x axis. refreshContent stores the
 * entry's x index in position, and getXOffset reads it later, so the offsets follow the most
 * recent refreshContent call. maxConut, set by the second constructor or by setMaxConut, tells the
 * code where the right-hand edge begins.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private RelativeLayout bg;
    private int position;
    /**
     * Number of x positions. With 0 or 1, the right-edge checks in refreshContent and getXOffset
     * never match.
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

    public MyMarkerView(Context context, int layoutResource, int mMaxConut) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        bg = (RelativeLayout) findViewById(R.id.background);
        maxConut = mMaxConut;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Candle entries show only their high value and leave the background, size and
            // position as they were.
            tvContent.setText("" + ce.getHigh());
        } else {
            position = e.getXIndex();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg
                    .getLayoutParams();


            // The last two indexes get the short marker3 background, so with maxConut 10 that is
            // indexes 8 and 9. Index 0 also gets it, other positive indexes get the taller
            // marker2, and negative indexes keep the previous size and background.
            if (maxConut > 1 && position >= maxConut - 2) {
                params.height = (int) Utils.convertDpToPixel(20f);
                bg.setBackgroundResource(R.drawable.marker3);
            } else {
                if (position > 0) {
                    params.height = (int) Utils.convertDpToPixel(25f);
                    bg.setBackgroundResource(R.drawable.marker2);
                } else if (position == 0) {
                    params.height = (int) Utils.convertDpToPixel(20f);
                    bg.setBackgroundResource(R.drawable.marker3);
                }
            }


            tvContent.setText("" + e.getData());
            // Text longer than six characters drops to 9sp so it fits the bubble.
            if (tvContent.getText().length() > 6) {
                tvContent.setTextSize(9f);
            } else {
                tvContent.setTextSize(12f);
            }
            // The bubble is 7 dp wide per character, so a five-character value gives 35 dp.
            params.width = (int) Utils.convertDpToPixel(tvContent.getText().length() * 7);
            bg.setLayoutParams(params);
        }
    }

    @Override
    public int getXOffset() {
        if (maxConut > 1 && position >= maxConut - 2) {
            // At the right edge the marker shifts one full width left so it ends at the point; at
            // index 0 it starts at the point; elsewhere it is centred. With maxConut 2, index 0
            // already counts as the right edge.
            return -getWidth();
        }
        if (position == 0) {
            return 0;
        }

        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {

        if (maxConut > 1 && position == maxConut - 1) {
            return -getHeight();
        }

        // Shifting up by the full height puts the marker's bottom edge at the highlighted point.
        return -getHeight();
    }
}
