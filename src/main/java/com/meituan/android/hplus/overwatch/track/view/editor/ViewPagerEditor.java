/*
 * Passes each visited ViewPager to the shared RecordPageChangeListener through watchPager, leaving
 * the registration details to that singleton. All other views are ignored.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.meituan.android.hplus.overwatch.track.view.RecordPageChangeListener;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

public class ViewPagerEditor implements ViewVisitCallback {

    static {
        com.meituan.android.paladin.b.a("79fc3a9eecc03a79998818d46939b0a3");
    }

    @Override
    public void visit(View view) {
        if (view instanceof ViewPager) {
            final ViewPager viewPager = (ViewPager) view;
            RecordPageChangeListener.getInstance().watchPager(viewPager);
        }
    }
}
