package com.dianping.picassomodule.widget.scroll.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A pager's page transformer: each page's offset from the current one goes to onTransform. A
 * transformer whose paging is off holds the pages where the pager's own scroll would move them,
 * so that onTransform alone places them (as a vertical one does).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {
    /** The width of the page being transformed. */
    protected float pageWidth;

    @Override
    public void transformPage(View page, float position) {
        pageWidth = page.getWidth();
        page.setTranslationX(isPagingEnabled() ? 0f : -pageWidth * position);
        onTransform(page, position);
    }

    protected abstract void onTransform(View page, float position);

    protected boolean isPagingEnabled() {
        return true;
    }
}
