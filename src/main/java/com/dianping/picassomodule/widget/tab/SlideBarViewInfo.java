/*
 * Plain holder pairing a slide bar view with its height and width, set once by the constructor and
 * read through public fields.
 */
package com.dianping.picassomodule.widget.tab;

import android.view.View;

import com.meituan.android.paladin.b;

public class SlideBarViewInfo {
    public View slideBarView;
    public int height;
    public int width;

    static {
        b.a("bf4472a50dc5b380fab0ebb3af4f130e");
    }

    public SlideBarViewInfo(View slideBarView, int height, int width){
        this.slideBarView = slideBarView;
        this.height = height;
        this.width = width;
    }
}
