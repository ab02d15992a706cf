package com.dianping.shield.layoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A frame layout that draws its children by their z (a hover or top view over the list), children
 * of the same z in the order they were added.
 */
public class ZFrameLayout extends FrameLayout {

    public ZFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                View first = getChildAt(a);
                View second = getChildAt(b);
                return Float.compare(first == null ? 0 : first.getZ(), second == null ? 0 : second.getZ());
            }
        });
        return order.get(drawingPosition);
    }
}
