/*
 * Resolves the dot colors of a ScrollPageViewModel into ARGB ints and keeps a list of RecyclerView
 * scroll listeners that starts empty.
 */
package com.dianping.picassocommonmodules.model;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dianping.picasso.model.params.PicassoModelParams;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class ScrollPageViewParams extends PicassoModelParams<ScrollPageViewModel> {

    static {
        b.a("67cfb5350a7b592054d9864705b954f9");
    }

    /**
     * Fallbacks: opaque gray for normal dots and opaque white for the selected dot.
     */
    private static int DEFAULT_NORMAL = 0xff888888;
    private static int DEFAULT_SELECT = 0xffffffff;

    public int dotColorNormalColor;
    public int dotColorSelectedColor;

    public List<RecyclerView.OnScrollListener> onScrollListeners;

    public ScrollPageViewParams() {
        this.onScrollListeners = new ArrayList();
    }

    @Override
    public void switchModel(ScrollPageViewModel scrollPageViewModel) {
        super.switchModel(scrollPageViewModel);
        // For a hidden model the colors are not assigned, so they keep their previous values (0 on
        // a new object).
        if (scrollPageViewModel.hidden) {
            return;
        }

        dotColorNormalColor = DEFAULT_NORMAL;
        // An empty string keeps the default. A string that Color.parseColor rejects throws, is
        // logged, and also keeps the default; for example "#FF0000" gives red, but "red1" stays
        // gray.
        if (!TextUtils.isEmpty(scrollPageViewModel.dotColorNormal)) {
            try {
                dotColorNormalColor = Color.parseColor(scrollPageViewModel.dotColorNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dotColorSelectedColor = DEFAULT_SELECT;
        if (!TextUtils.isEmpty(scrollPageViewModel.dotColorSelected)) {
            try {
                dotColorSelectedColor = Color.parseColor(scrollPageViewModel.dotColorSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
