/*
 * Draws a flat bar along the bottom edge of this view under the current tab title, sliding and
 * stretching toward the next title while the pager scrolls. The navigator hands in each title's
 * left and right edges through onPositionDataProvide, then reports page scrolls and selections;
 * every call stores its value and invalidates, and onDraw interpolates between the stored edges.
 */
package com.dianping.widget.indicator.navigator.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line under the current tab title, in the tab's colour (colours are given per tab; the last
 * one serves the tabs past the end).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> colors = new ArrayList<Integer>();
    private List<int[]> positions = new ArrayList<int[]>();
    private int position;
    private float offset;
    /**
     * Bar thickness in pixels, converted once from 3dp using the display density.
     */
    private final float lineHeight;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void addColor(int color) {
        colors.add(color);
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors.clear();
        this.colors.addAll(Arrays.asList(colors));
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<int[]> positions) {
        this.positions = positions;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before edges arrive or when the page index falls outside them.
        if (positions.isEmpty() || position < 0 || position >= positions.size()) {
            return;
        }
        int[] cur = positions.get(position);
        // On the last tab there is no next title, so the bar stays put. For example cur [100,200],
        // next [220,300] and offset 0.5 give left 160 and right 250.
        int[] next = position + 1 < positions.size() ? positions.get(position + 1) : cur;
        float left = cur[0] + (next[0] - cur[0]) * offset;
        float right = cur[1] + (next[1] - cur[1]) * offset;
        // With three colours, position 5 picks the third; with no colours a fixed default colour
        // is used.
        paint.setColor(colors.isEmpty() ? 0xFFFF6633 : colors.get(Math.min(position, colors.size() - 1)));
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
