/*
 * Base pager adapter that reports an exposure once for each page the pager settles on. An idle
 * event records the settled position, and the next setPrimaryItem call for that position reports
 * the page and keeps its view info. This happens only when a block id is set and the page view is
 * a GAViewDotter.
 */
package com.dianping.widget.view;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.judas.expose.ExposeViewInfo;
import com.dianping.judas.interfaces.GAViewDotter;

public abstract class NovaPagerAdapter extends PagerAdapter implements NovaViewPager.OnViewPagerIdleListener{
    private final int INVALID_POSITION = -1;
    /**
     * Position waiting to be reported. It starts at 0 so the first page can be reported before any
     * idle event.
     */
    private int mSelectedPosition = 0;
    private String mExposeBlockId = null;
    private ExposeViewInfo mCurExposeViewInfo;

    protected void setExposeBlockId(String exposeBlockId) {
        mExposeBlockId = exposeBlockId;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (!TextUtils.isEmpty(mExposeBlockId)
                && object instanceof GAViewDotter
                && object instanceof View
                && mSelectedPosition == position) {
            // Position is taken modulo getSize, so a looping pager at position 7 with 5 pages
            // reports index 2; getSize must not return zero.
            GAHelper.instance().showExposedViewImmediately(mExposeBlockId, (View) object, position % getSize());

            mCurExposeViewInfo = new ExposeViewInfo();
            mCurExposeViewInfo.setView((View) object);
            mCurExposeViewInfo.setRatio(mSelectedPosition);
            mCurExposeViewInfo.setDelay(mSelectedPosition);
            mCurExposeViewInfo.setArea(mSelectedPosition);
            // make sure not expose again
            mSelectedPosition = INVALID_POSITION;
        }
    }

    @Override
    public void onViewPagerIdle(int currentPostion) {
        // Re-arms reporting, so a page settled on again is reported again.
        mSelectedPosition = currentPostion;
    }

    public ExposeViewInfo getCurExposeView() {
        return mCurExposeViewInfo;
    }

    public abstract int getSize();

}
