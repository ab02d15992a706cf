/*
 * Routes each setting and query for a scroll container to one strategy object, chosen by scroll
 * style: a normal horizontal list or a paged mode. setScrollStyle must be called first, because it
 * creates the strategy that every other method forwards to; before that call the strategy field is
 * null. Changing the style builds a fresh strategy over the same RecyclerView and context, and
 * this class does not re-send settings given to the old strategy.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener;
import com.meituan.android.paladin.b;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Picassobox滚动样式帮助类 Picassobox的滚动容器支持多种滚动样式，
 * 通过此类来管控滚动样式后的各种操作，并将针对某种滚动样式的操作分发到此滚动样式对应的ScrollStyleEventStrategy处理
 * 实际上相当于改动了外观模式
 */
public class ScrollStyleHelper {

    /**
     * 滚动容器的滚动样式，目前有两种，常规和分页型。常规型是普通的横向滚动
     */
    public enum ScrollStyle {
        NORMAL,
        PAGE,
    }

    private RecyclerView recyclerView;
    private Context context;
    private ScrollStyle currentScrollStyle;
    /**
     * Replaced only when the requested style differs from the current one, so repeated calls with
     * the same style keep one instance and the settings already given to it.
     */
    private ScrollStyleEventStrategy scrollStyleEventStrategy;

    static {
        b.a("67205c38283ce217cd71194db21253c7");
    }

    /**
     * Stores only the context and view; no strategy exists until setScrollStyle is called.
     */
    ScrollStyleHelper(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    void setScrollStyle(@NotNull ScrollStyle style, boolean isGallery, boolean isLoop, boolean isVertical) {
        if (style == ScrollStyle.NORMAL) {
            // currentScrollStyle starts as null, so the first NORMAL call also lands here and
            // installs a horizontal, non-reversed LinearLayoutManager along with the new strategy.
            if (currentScrollStyle != ScrollStyle.NORMAL) {
                scrollStyleEventStrategy = new NormalModeStrategy(context, recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }
        } else {
            // Unlike the NORMAL branch, this one sets no layout manager; it only swaps the
            // strategy.
            if (currentScrollStyle != ScrollStyle.PAGE) {
                scrollStyleEventStrategy = new PageModeStrategy(context, recyclerView);
            }
            // These three flags are pushed on every PAGE call, even when the strategy is reused;
            // in NORMAL mode they are ignored.
            scrollStyleEventStrategy.setVertical(isVertical);
            scrollStyleEventStrategy.setLoop(isLoop);
            scrollStyleEventStrategy.setGallery(isGallery);
        }
        // Recorded after the switch so the next call can compare against it; for example, NORMAL
        // then PAGE then PAGE creates two strategies, not three.
        currentScrollStyle = style;
    }

    void setLayoutConfig(int layoutType, int column) {
        scrollStyleEventStrategy.setLayoutConfig(layoutType, column);
    }

    void setScrollEnable(boolean scrollEnable) {
        scrollStyleEventStrategy.setScrollEnable(scrollEnable);
    }

    void setSelectedIndex(int index) {
        scrollStyleEventStrategy.setSelectedIndex(index);
    }

    void setGap(int horizontal, int vertical) {
        scrollStyleEventStrategy.setGap(horizontal, vertical);
    }

    void setGalleryGap(int gap) {
        scrollStyleEventStrategy.setGalleryGap(gap);
    }

    int getItemGap() {
        return scrollStyleEventStrategy.getItemGap();
    }

    void setPadding(int left, int top, int right, int bottom) {
        scrollStyleEventStrategy.setPadding(left, top, right, bottom);
    }

    Rect getPadding() {
        return scrollStyleEventStrategy.getPadding();
    }

    void setAutoPlay(boolean autoPlay, int interval) {
        scrollStyleEventStrategy.setAutoPlay(autoPlay, interval);
    }

    void setAdapter(ScrollView.ScrollAdapter adapter) {
        // The count is read once, here; the strategy receives the adapter before the count, and
        // this method does not forward later changes to the adapter's count.
        int itemCount = adapter.getCount();
        scrollStyleEventStrategy.setItemViewAdapter(adapter);
        scrollStyleEventStrategy.setItemCount(itemCount);
    }

    void setPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
        scrollStyleEventStrategy.setPageSelectedListener(pageSelectedListener);
    }

    void setAutoHeight(boolean autoHeight, @Nullable List<Integer> itemHeight) {
        scrollStyleEventStrategy.setAutoHeight(autoHeight, itemHeight);
    }

    void setItemClickListener(OnItemClickListener itemClickListener) {
        scrollStyleEventStrategy.setItemClickListener(itemClickListener);
    }

    View createItemView(int itemIndex) {
        return scrollStyleEventStrategy.createItemView(itemIndex);
    }

    void setHasAttachView(boolean hasAttachView) {
        scrollStyleEventStrategy.setHasAttachView(hasAttachView);
    }

    int getItemCount() {
        return scrollStyleEventStrategy.getItemCount();
    }

    int getElementChildCount() {
        return scrollStyleEventStrategy.getElementChildCount();
    }

    View getElementChildView(int index) {
        return scrollStyleEventStrategy.getElementChildView(index);
    }

}
