/*
 * Moves each page vertically by its position times its own height, so position 1 sits one full
 * page below and -0.5 sits half a page above.
 */
package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

import com.meituan.android.paladin.PaladinResources;

public class VerticalPagerTransformer extends
        com.dianping.picassomodule.widget.scroll.transformer.BaseTransformer {
    static {
        PaladinResources.record("e070b0dc00ec4f4f032e1eaf8fefc256");
    }

    @Override
    protected void onTransform(View page, float position) {
        float yPosition = position * page.getHeight();
        page.setTranslationY(yPosition);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

}
